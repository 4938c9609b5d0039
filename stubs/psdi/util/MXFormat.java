/* Stand-in for the host framework's type of the same name; see README. */
package psdi.util;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats values for display in the client's locale and time zone.
 */
public class MXFormat
{
    public static String dateTimeToString(Date date, Locale locale, TimeZone zone)
    {
        if (date == null)
            return "";
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale);
        format.setTimeZone(zone);
        return format.format(date);
    }
}
