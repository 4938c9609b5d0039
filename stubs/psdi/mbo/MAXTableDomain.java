/* Stand-in for the host framework's type of the same name; see README. */
package psdi.mbo;

import java.rmi.RemoteException;

import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * A field whose value must match a row of another object, with a lookup list of that object.
 */
public class MAXTableDomain extends MboValueAdapter
{
    private String objectName;
    private String listCriteria;

    public MAXTableDomain(MboValue mbv)
    {
        super(mbv);
    }

    /**
     * Makes the where the relationship named after the object on this value's business object.
     */
    public void setRelationship(String objectName, String where)
    {
        this.objectName = objectName;
        getMboValue().getMbo().addRelationship(objectName, objectName, where);
    }

    public void setListCriteria(String listCriteria)
    {
        this.listCriteria = listCriteria;
    }

    /**
     * The host's lookup dialog copies each source attribute of the chosen row into the target
     * attribute in the same place; the stand-in has no dialog, so nothing reads the map.
     */
    public void setLookupKeyMapInOrder(String[] targets, String[] sources)
    {
    }

    public void validate() throws MXException, RemoteException
    {
        if (objectName == null || getMboValue().isNull())
            return;
        MboSetRemote set = getMboValue().getMbo().getMboSet(objectName);
        set.reset();
        if (set.isEmpty())
            throw new MXApplicationException("system", "notvalid");
    }

    public MboSetRemote getList() throws MXException, RemoteException
    {
        Mbo mbo = getMboValue().getMbo();
        MboSetRemote list = MXServer.getMXServer().getMboSet(objectName, mbo.getUserInfo());
        list.setOwner(mbo);
        list.setRelationship(listCriteria);
        return list;
    }
}
