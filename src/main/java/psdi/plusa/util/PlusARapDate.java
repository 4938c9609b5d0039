package psdi.plusa.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Date steps in days, weeks, months or years.
 */
public class PlusARapDate {

	/**
	 * Adds n units to the date: 'D' days, 'W' weeks, 'M' months, 'Y' years; any other unit counts
	 * as days.
	 */
	public static Date add(Date date, char unit, int n) {
		// Uses the default time zone, so day and month steps follow local time.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		switch (Character.toUpperCase(unit)) {
		case 'W':
			c.add(Calendar.DATE, 7 * n);
			break;
		case 'M':
			// Months keep the day where possible and clamp it otherwise, e.g. one month after day
			// 31 lands on a shorter month's last day.
			c.add(Calendar.MONTH, n);
			break;
		case 'Y':
			c.add(Calendar.YEAR, n);
			break;
		default:
			c.add(Calendar.DATE, n);
		}
		return c.getTime();
	}

	/**
	 * Whole days from "from" to "to", negative when "to" is earlier.
	 */
	public static int differenceDays(Date to, Date from) {
		// Integer division truncates toward zero: 36 hours gives 1 and -36 hours gives -1; a
		// 23-hour local day counts as 0.
		return (int) ((to.getTime() - from.getTime()) / 86400000L);
	}
}
