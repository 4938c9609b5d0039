/* Stand-in for the host framework's type of the same name; see README. */
package psdi.app.common;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * Walks the objects of a set by index.
 */
public class MboSetEnumeration
{
    private final MboSetRemote set;
    private int index;

    public MboSetEnumeration(MboSetRemote set)
    {
        this.set = set;
    }

    public boolean hasMoreElements() throws MXException, RemoteException
    {
        return set.getMbo(index) != null;
    }

    public MboRemote nextMbo() throws MXException, RemoteException
    {
        return set.getMbo(index++);
    }
}
