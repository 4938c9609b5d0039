/* Stand-in for the host framework's type of the same name; see README. */
package psdi.mbo;

import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import psdi.util.MXException;

/**
 * A where clause whose ":1".. ":n" parameters and ":attr" values of a business object are
 * written into it as escaped SQL literals (":yes" and ":no" are 1 and 0).
 */
public class SqlFormat
{
    private final MboRemote mbo;
    private final String where;
    private final Map<Integer, Object> params = new HashMap<Integer, Object>();

    public SqlFormat(MboRemote mbo, String where)
    {
        this.mbo = mbo;
        this.where = where;
    }

    public SqlFormat(String where)
    {
        this(null, where);
    }

    public void setLong(int index, long value)
    {
        params.put(index, value);
    }

    /**
     * The object and attribute names are ignored here, so the value is always written as quoted
     * text; the host formats it by that attribute's type.
     */
    public void setObject(int index, String objectName, String attr, String value)
    {
        params.put(index, value);
    }

    public void setTimestamp(int index, Date value)
    {
        params.put(index, value);
    }

    public String format() throws MXException, RemoteException
    {
        List<String> parts = split(where);
        StringBuilder sql = new StringBuilder(parts.get(0));
        for (int i = 1; i < parts.size(); i += 2)
        {
            String name = parts.get(i);
            if (Character.isDigit(name.charAt(0)))
                sql.append(literal(params.get(Integer.valueOf(name))));
            else if (mbo == null)
                sql.append(':').append(name);
            else
                sql.append(literal(bindValue(mbo, name)));
            sql.append(parts.get(i + 1));
        }
        return sql.toString();
    }

    private static String literal(Object value)
    {
        if (value == null)
            return "null";
        if (value instanceof Number)
            return value.toString();
        if (value instanceof Date)
            return "TIMESTAMP '" + new Timestamp(((Date) value).getTime()) + "'";
        return "'" + value.toString().replace("'", "''") + "'";
    }

    /**
     * The value a ":name" bind stands for: 1 or 0 for yes and no, else the attribute of the
     * business object.
     */
    static Object bindValue(MboRemote mbo, String name) throws MXException, RemoteException
    {
        if (name.equalsIgnoreCase("yes"))
            return 1;
        if (name.equalsIgnoreCase("no"))
            return 0;
        return mbo == null ? null : ((Mbo) mbo).getValue(name);
    }

    /**
     * Splits SQL into text and bind names, alternately: text, name, text, ... Quoted text keeps
     * its colons.
     */
    static List<String> split(String sql)
    {
        List<String> parts = new ArrayList<String>();
        StringBuilder text = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < sql.length(); i++)
        {
            char c = sql.charAt(i);
            if (c == '\'')
                quoted = !quoted;
            if (!quoted && c == ':' && i + 1 < sql.length() && Character.isLetterOrDigit(sql.charAt(i + 1)))
            {
                int end = i + 1;
                while (end < sql.length() && (Character.isLetterOrDigit(sql.charAt(end)) || sql.charAt(end) == '_'))
                    end++;
                parts.add(text.toString());
                parts.add(sql.substring(i + 1, end));
                text.setLength(0);
                i = end - 1;
            }
            else
                text.append(c);
        }
        parts.add(text.toString());
        return parts;
    }
}
