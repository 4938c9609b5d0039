/* Stand-in for the host framework's type of the same name; see README. */
package psdi.security;

/**
 * The user a set is opened for.
 */
public class UserInfo
{
    private final String personId;

    public UserInfo(String personId)
    {
        this.personId = personId;
    }

    public String getConnectionKey()
    {
        return personId;
    }

    public String getPersonId()
    {
        return personId;
    }
}
