/* Stand-in for the host framework's logger; see README. */
package psdi.util;

/**
 * Logger that writes errors to standard error.
 */
public class MXLogger
{
    /**
     * Always true here, whatever the log level.
     */
    public boolean isErrorEnabled()
    {
        return true;
    }

    public void error(Object message)
    {
        System.err.println(message);
    }
}
