/* Stand-in for the host framework's type of the same name; see README. */
package psdi.mbo;

/**
 * What the data dictionary says of an attribute: here its title, the attribute's name.
 */
public class MboValueInfoStatic
{
    private final String title;

    public MboValueInfoStatic(String title)
    {
        this.title = title;
    }

    public String getTitle()
    {
        return title;
    }
}
