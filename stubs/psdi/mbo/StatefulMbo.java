/* Stand-in for the host framework's type of the same name; see README. */
package psdi.mbo;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.util.MXException;

/**
 * A business object with a status in the status column, kept in the list OBJECT + "STATUS".
 */
public class StatefulMbo extends Mbo implements StatefulMboRemote
{
    public StatefulMbo(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    public String getStatusListName()
    {
        return getThisSet().getName() + "STATUS";
    }

    public String getInternalStatus() throws MXException, RemoteException
    {
        return getTranslator().toInternalString(getStatusListName(), getString("status"), this);
    }

    /**
     * The memo is ignored in this stub.
     */
    public void changeMaxStatus(String status, Date date, String memo) throws MXException, RemoteException
    {
        setValue("status", status, 11L);
        setValue("statusdate", date, 11L);
    }
}
