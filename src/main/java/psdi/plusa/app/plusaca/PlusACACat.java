/*
 * Business object that keeps an item text in step with part and revision, guards and cascades
 * deletion, and copies its children on duplicate. It also rechecks serial-number expressions when
 * serialformat changes, can add a matching rotating ITEM record, and can tell whether it is used
 * by an end-item build. Deletion is a two-step rule: canDelete refuses while linked ASSET or
 * PLUSACMCONFIG rows exist, and delete then removes the dependent PLUSACMXCAT, PLUSACACATSR,
 * PLUSACAXMASTERPM and PLUSACMAPPLE rows.
 */
package psdi.plusa.app.plusaca;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class PlusACACat extends Mbo implements PlusACACatRemote {
    public PlusACACat(MboSet ms)
        throws RemoteException
    {
        super(ms);
    }
    /**
     * Only a record with no owner that is already saved is checked: when a PLUSACMCONFIG row
     * refers to it by catid, flags 7L are set on part.
     */
    public void init() throws MXException {
        super.init();
        if (getOwner() != null)
            return;
        if (toBeAdded())
            return;
        try {
            MboSetRemote plusacmconfigs = getMboSet("$PLUSACMCONFIG", "PLUSACMCONFIG", "catid = :plusacacatid");
            MboRemote plusacmconfig = plusacmconfigs.getMbo(0);
            if (plusacmconfig!=null)
              setFieldFlag("part", 7L, true);
        }
        catch(RemoteException e) {
            e.printStackTrace();
            // The RemoteException is wrapped so that callers only handle MXException.
            throw new MXApplicationException("system", "remoteexception");
        }
    }
    /**
     * Rebuilds item from part, adding " [rev]" when rev is set; for example, part A100 with rev 2
     * gives "A100 [2]". A failure while setting it is printed and swallowed so that the inherited
     * validation still runs.
     */
    public Hashtable validateAttributes() throws RemoteException {
      try
      {
        String item = getString("part");
        if (!isNull("rev")) item += (" ["+getString("rev")+"]");
        setValue("item", item, 11L);
      }
      catch (MXException e)
      {
         e.printStackTrace();
      }
      return super.validateAttributes();
    }
    public void canDelete() throws MXException, RemoteException {
        super.canDelete();
        // An ASSET row that refers to this record always blocks deletion.
        MboSetRemote assets = getMboSet("$ASSET", "ASSET", "plusacatid = :plusacacatid");
        MboRemote asset = assets.getMbo(0);
        if (asset != null)
            throw new MXApplicationException("plusaca", "assetExists");
        MboRemote owner = getOwner();
        // The PLUSACMCONFIG check is skipped when the owner is a PLUSACMCONFIG record, so a delete
        // driven from a configuration is not refused because of that same configuration.
        if (owner == null || !owner.isBasedOn("PLUSACMCONFIG")) {
            MboSetRemote plusacmconfigs = getMboSet("$PLUSACMCONFIG", "PLUSACMCONFIG", "catid = :plusacacatid");
            MboRemote plusacmconfig = plusacmconfigs.getMbo(0);
            if (plusacmconfig != null)
                throw new MXApplicationException("plusaca", "cmConfigExists");
        }
    }
    public void delete(long accessModifier) throws MXException, RemoteException {
        super.delete(accessModifier);
        MboRemote owner = getOwner();
        String sWhere = "catid = :plusacacatid";
        // When the owning configuration's PLUSACMBUILD is itself marked for deletion, PLUSACMXCAT
        // rows whose build item belongs to that build's model are excluded; for modelid 42 the
        // clause gains "and builditemid not in (select ... where modelid = 42)".
        if (owner != null && owner.isBasedOn("PLUSACMCONFIG")) {
            MboRemote cmBuild = owner.getOwner();
            if (cmBuild != null && cmBuild.isBasedOn("PLUSACMBUILD") && cmBuild.toBeDeleted())
                sWhere += (" and builditemid not in (select plusacmbuilditemid from plusacmbuilditem where modelid = " +
                    cmBuild.getLong("modelid") +")");
        }
        getMboSet("$PLUSACMXCAT", "PLUSACMXCAT", sWhere).deleteAll(2L | accessModifier);
        getMboSet("PLUSACACATSR").deleteAll(2L | accessModifier);
        getMboSet("PLUSACAXMASTERPM").deleteAll(2L | accessModifier);
        // PLUSACMAPPLE rows are removed when their type is H2 or H3 and either rx2 or ry2 matches
        // this record, or when their type is H1, HO, HN, C1, C2 or C3 and ry2 matches; the eight
        // types are bound as parameters 1 to 8.
        SqlFormat sqf = new SqlFormat(this, "(appletype in (:1,:2) and (rx2 = :plusacacatid or ry2 = :plusacacatid)) or (appletype in (:3,:4,:5,:6,:7,:8) and ry2 = :plusacacatid)");
        sqf.setObject(1, "PLUSACMAPPLE", "APPLETYPE", "H2");
        sqf.setObject(2, "PLUSACMAPPLE", "APPLETYPE", "H3");
        sqf.setObject(3, "PLUSACMAPPLE", "APPLETYPE", "H1");
        sqf.setObject(4, "PLUSACMAPPLE", "APPLETYPE", "HO");
        sqf.setObject(5, "PLUSACMAPPLE", "APPLETYPE", "HN");
        sqf.setObject(6, "PLUSACMAPPLE", "APPLETYPE", "C1");
        sqf.setObject(7, "PLUSACMAPPLE", "APPLETYPE", "C2");
        sqf.setObject(8, "PLUSACMAPPLE", "APPLETYPE", "C3");
        getMboSet("$PLUSACMAPPLE", "PLUSACMAPPLE", sqf.format()).deleteAll(2L | accessModifier);
    }
    /**
     * Only the PLUSACACATSR and PLUSACAXMASTERPM children are copied onto the new record;
     * PLUSACMXCAT and PLUSACMAPPLE links are not.
     */
    public MboRemote duplicate() throws MXException, RemoteException {
        MboRemote newMbo = copy();
        MboSetRemote caCatSrSet = getMboSet("PLUSACACATSR");
        caCatSrSet.copy(newMbo.getMboSet("PLUSACACATSR"));
        MboSetRemote caCatXMasterPMSet = getMboSet("PLUSACAXMASTERPM");
        caCatXMasterPMSet.copy(newMbo.getMboSet("PLUSACAXMASTERPM"));
        return newMbo;
    }
    /**
     * After the inherited save, a change to serialformat reruns validateSRExpression on every
     * PLUSACACATSR child not marked for deletion.
     */
    protected void save() throws MXException, RemoteException {
        super.save();
        if(isModified("serialformat")) {
            MboSetRemote caCatSrSet = getMboSet("PLUSACACATSR");
            for(MboRemote caCatSr = caCatSrSet.moveFirst(); caCatSr != null; caCatSr = caCatSrSet.moveNext())
                if(!caCatSr.toBeDeleted())
                    ((PlusACACatSRRemote)caCatSr).validateSRExpression();

        }
    }
    public void addToItemMaster() throws RemoteException, MXException
    {
      // Refuse to add an item that already exists in the item master.
      MboSetRemote iSet = getMboSet("$EXISTING_ITEM", "ITEM", "itemnum = :part and itemsetid = :itemsetid");
      MboRemote existingItem = iSet.getMbo(0);
      if (existingItem != null)
         throw new MXApplicationException("plusaca","duplicateItem");

      // The new ITEM gets itemnum from part, the same description and rotating set to true, and
      // its itemid is stored back on this record.
      iSet = getMboSet("ITEM");
      MboRemote item = iSet.add();
      item.setValue("itemnum", getString("part"), 11L);
      item.setValue("description", getString("description"), 11L);
      item.setValue("rotating", true, 11L);
      setValue("itemid", item.getLong("itemid"), 11L);
    }
    /**
     * Returns true when any PLUSACMXCAT row for this record has a build item whose PLUSACMBUILD
     * row has indicator 'E'. SQL errors are logged and rethrown with the error code and the record
     * identifier.
     */
    public boolean isEndItem() throws RemoteException, MXException
    {
      boolean retVal = false;
      ResultSet rs = null;
      PreparedStatement pstmt = null;
      Connection con = null;
      try 
      {
        con = MXServer.getMXServer().getDBManager().getSystemConnection();
        // Runs on the system connection; the finally block closes the statement and result set
        // and frees the connection, also when the query throws.
        pstmt = con.prepareStatement("select 1 from plusacmxcat a where a.catid = " + getLong("plusacacatid") + " and exists (select 1 from plusacmbuild where builditemid = a.builditemid and indicator = 'E')");
        rs = pstmt.executeQuery();
        if (rs.next()) 
          retVal = true;
      } 
      catch(SQLException e) 
      {
        if(getSqlLogger().isErrorEnabled())
            getSqlLogger().error(e);
        Object params[] = {
            String.valueOf(e.getErrorCode()), getRecordIdentifer()
        };
        throw new MXSystemException("system", "sqlWithIdentifier", params, e);
      }
      finally
      {
        try
        {
          if (rs != null) rs.close();
          if (pstmt != null) pstmt.close();
        }
        catch(SQLException e) {}
        if (con != null)
          MXServer.getMXServer().getDBManager().freeSystemConnection(con);
      }
      return retVal;
    }

}
