/* Stand-in for the host framework's type of the same name; see README. */
package psdi.util;

/**
 * An error the application reports to its user.
 */
public class MXApplicationException extends MXException
{
    public MXApplicationException(String group, String key)
    {
        this(group, key, null);
    }

    public MXApplicationException(String group, String key, Object[] params)
    {
        super(group, key, params, null);
    }
}
