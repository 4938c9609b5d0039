/* Stand-in for the host framework's type of the same name; see README. */
package psdi.mbo;

/**
 * A value as it was read from the database.
 */
public class MboValueData
{
    private final Object value;

    MboValueData(Object value)
    {
        this.value = value;
    }

    public double asDouble()
    {
        return Mbo.toDouble(value);
    }
}
