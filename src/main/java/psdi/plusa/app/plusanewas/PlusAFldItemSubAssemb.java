/*
 * Supplies the value list for an item field on a sub-assembly record, backed by PLUSACACAT rows.
 * Candidates are limited to categories cross-referenced to the build item of the record's buildid.
 * On load, the field shows the item of the category in catid. Emptying the field clears catid.
 * When the owner is based on PLUSANEWASSET, the list is also filtered by an applicability check.
 */
package psdi.plusa.app.plusanewas;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.plusa.app.plusasa.PlusASAServiceRemote;
import psdi.plusa.util.PlusACMApplicabilityJudge;
import psdi.server.MXServer;
import psdi.util.MXException;

public class PlusAFldItemSubAssemb extends MAXTableDomain {

  public PlusAFldItemSubAssemb(MboValue mbv) {
    super(mbv);
    setRelationship("PLUSACACAT", "plusacacatid = :catid");
    setListCriteria("plusacacatid in (select catid from plusacmxcat where builditemid = (select builditemid from plusacmbuild where plusacmbuildid = :buildid))");
    String[] source = {"PLUSACACATID", "ITEM"};
    String[] target = {"CATID", "ITEM"};
    // The target array comes before the source array. Picking a list entry copies its PLUSACACATID
    // into CATID and its ITEM into ITEM.
    setLookupKeyMapInOrder(target, source);
  }
  
  public void initValue() throws MXException, RemoteException {
    
    super.initValue();
    
    MboRemote newSub = getMboValue().getMbo();
    
    if (!newSub.isNull("catid")) {
      MboRemote plusACACat = newSub.getMboSet("PLUSACACAT").getMbo(0);
      // getMbo(0) yields null when catid matches no category, and in that case the field is left
      // as initialised.
      if (plusACACat != null)
        getMboValue().setValue(plusACACat.getString("item"), 11L);
    }
    
  }
  
  public void action() throws MXException, RemoteException {
    
    super.action();
    
    // Clearing catid keeps it from pointing at a category that is no longer shown. Otherwise a
    // later initValue would bring back that category's item.
    if (getMboValue().isNull())
      getMboValue().getMbo().setValueNull("catid");
     
  }
  
  public MboSetRemote getList() throws MXException, RemoteException {
    
    MboSetRemote cmXCatSet = super.getList();
    
    MboRemote newSub = getMboValue().getMbo();
    MboRemote newAsset = newSub.getOwner();
    
    // Sub-assemblies whose owner is missing or not based on PLUSANEWASSET get the unfiltered list.
    if (newAsset != null && newAsset.isBasedOn("PLUSANEWASSET")) {
      MboRemote cmXCat;
      int count = 0;
      cmXCat = cmXCatSet.getMbo(count);
      int revision;
      while (cmXCat != null) { 
        PlusACMApplicabilityJudge judge = new PlusACMApplicabilityJudge(newSub.getUserInfo());
        revision = 0;

        PlusASAServiceRemote saService = (PlusASAServiceRemote) MXServer.getMXServer().lookup("PLUSASA");
        MboRemote cmRevision = saService.getRevision(newSub.getLong("buildid"), newSub.getUserInfo());

        // When the service returns no revision for the build, the check uses revision 0.
        if (cmRevision != null)
            revision = cmRevision.getInt("revision");
              
        // Keep applicable entries; after a removal the same index holds the next entry
        if (judge.CheckHO(revision, newAsset.getLong("configid"),newSub.getLong("buildid"), cmXCat.getLong("plusacacatid")))
          count++;
        else
          cmXCatSet.remove(cmXCat);
        
        // Example with entries A, B, C where B fails: A is kept and count becomes 1. B at index 1
        // is removed, so C is read from index 1. The loop ends when getMbo returns null past the
        // end.
        cmXCat = cmXCatSet.getMbo(count);
      }
    }
    
    return cmXCatSet;
  }

}
