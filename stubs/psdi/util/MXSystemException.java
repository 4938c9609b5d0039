/* Stand-in for the host framework's type of the same name; see README. */
package psdi.util;

/**
 * An error of the system underneath, such as a failed SQL statement.
 */
public class MXSystemException extends MXException
{
    public MXSystemException(String group, String key, Object[] params, Throwable cause)
    {
        super(group, key, params, cause);
    }
}
