/* Stand-in for the host framework's type of the same name; see README. */
package psdi.mbo;

import java.rmi.RemoteException;

import psdi.util.MXException;

/**
 * One attribute of one business object, with the field class registered for it.
 */
public class MboValue
{
    private final Mbo mbo;
    private final String name;
    MboValueAdapter field;

    MboValue(Mbo mbo, String name)
    {
        this.mbo = mbo;
        this.name = name;
    }

    public Mbo getMbo()
    {
        return mbo;
    }

    public boolean isNull() throws MXException, RemoteException
    {
        return mbo.isNull(name);
    }

    public void setValue(String value, long flags) throws MXException, RemoteException
    {
        mbo.setValue(name, value, flags);
    }

    public MboValueData getInitialValue()
    {
        return new MboValueData(mbo.initial.get(name));
    }

    public void validate() throws MXException, RemoteException
    {
        if (field != null)
            field.validate();
    }

    /**
     * The field class's lookup list, as the host asks for it.
     */
    public MboSetRemote getList() throws MXException, RemoteException
    {
        return field == null ? null : field.getList();
    }
}
