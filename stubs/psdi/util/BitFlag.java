/* Stand-in for the host framework's type of the same name; see README. */
package psdi.util;

/**
 * A set of flag bits.
 */
public class BitFlag
{
    private final long flags;

    public BitFlag(long flags)
    {
        this.flags = flags;
    }

    public boolean isFlagSet(long flag)
    {
        return (flags & flag) == flag;
    }
}
