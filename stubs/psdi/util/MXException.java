/* Stand-in for the host framework's type of the same name; see README. */
package psdi.util;

/**
 * Base of the host's errors: a message group, a key inside it and optional parameters.
 */
public class MXException extends Exception
{
    private final String group;
    private final String key;
    private final Object[] params;

    public MXException(String group, String key, Object[] params, Throwable cause)
    {
        // The message here is group#key plus parameters, not the host's catalog text.
        super(group + "#" + key + (params == null ? "" : " " + java.util.Arrays.toString(params)), cause);
        this.group = group;
        this.key = key;
        this.params = params;
    }

    public String getErrorGroup()
    {
        return group;
    }

    public String getErrorKey()
    {
        return key;
    }

    public Object[] getParameters()
    {
        return params;
    }
}
