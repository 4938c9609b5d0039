/* Stand-in for the host framework's type of the same name; see README. */
package psdi.mbo;

/**
 * Translates between the internal and external values of a value list; here both are the same.
 */
public class Translate
{
    /**
     * The list and business object are ignored here and values pass through unchanged; the host
     * maps them through the named list.
     */
    public String toExternalDefaultValue(String list, String internal, MboRemote mbo)
    {
        return internal;
    }

    public String toInternalString(String list, String external, MboRemote mbo)
    {
        return external;
    }

    /**
     * The external values as a quoted SQL list, e.g. "'ACTIVE'".
     */
    public String toExternalList(String list, String internal)
    {
        return "'" + internal.replace("'", "''") + "'";
    }
}
