/* Stand-in for the host framework's type of the same name; see README. */
package psdi.mbo;

import java.rmi.RemoteException;

import psdi.util.MXException;

/**
 * Base of field classes: the host builds one per registered attribute and calls its hooks.
 */
public class MboValueAdapter
{
    private final MboValue mbv;

    public MboValueAdapter(MboValue mbv)
    {
        this.mbv = mbv;
        mbv.field = this;
    }

    public MboValue getMboValue()
    {
        return mbv;
    }

    public Translate getTranslator()
    {
        return mbv.getMbo().getTranslator();
    }

    public void initValue() throws MXException, RemoteException
    {
    }

    public void validate() throws MXException, RemoteException
    {
    }

    public void action() throws MXException, RemoteException
    {
    }

    public MboSetRemote getList() throws MXException, RemoteException
    {
        return null;
    }
}
