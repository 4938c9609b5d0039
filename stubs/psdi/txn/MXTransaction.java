/* Stand-in for the host framework's type of the same name; see README. */
package psdi.txn;

import java.util.ArrayList;
import java.util.List;

/**
 * The sets that are saved together, in the order they joined.
 */
public class MXTransaction
{
    private final List<Object> sets = new ArrayList<Object>();

    public void add(Object set)
    {
        if (!sets.contains(set))
            sets.add(set);
    }

    public List<Object> getSets()
    {
        return sets;
    }
}
