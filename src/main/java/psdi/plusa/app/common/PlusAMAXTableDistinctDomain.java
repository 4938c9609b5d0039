/*
 * Reduces a table-domain lookup list to one record per value of the attribute that a subclass
 * returns from getDistinctAttribute. getList loads the inherited list and removes each record
 * whose value was already seen. It collects the unique ids of the records it keeps, then restricts
 * the set's where clause to those ids and resets the set, so the returned list holds only the
 * first record for each value.
 */
package psdi.plusa.app.common;

import java.rmi.RemoteException;
import java.util.ArrayList;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.server.MXServer;
import psdi.util.MXException;

public abstract class PlusAMAXTableDistinctDomain extends MAXTableDomain{
	
    public PlusAMAXTableDistinctDomain(MboValue mbv)
    {
       super(mbv);
    }
    abstract public String getDistinctAttribute();
    public MboSetRemote getList() throws MXException, RemoteException {
      MboSetRemote mboSet = super.getList();
      StringBuffer list = new StringBuffer(",");
      String distinctAttribute = getDistinctAttribute();
      ArrayList distinctAttributes = new ArrayList();
      MboRemote mbo = null;
      String value = null;
      int i = 0;
      // Keep only the first record for each distinct value, collecting the unique ids of the kept records
      for (mbo = mboSet.getMbo(i); mbo != null; mbo = mboSet.getMbo(i) ) {
        value = mbo.getString(distinctAttribute);
        // Only a kept record advances i, so after a removal the loop reads index i again.
        if (distinctAttributes.contains(value))
           mboSet.remove(mbo);
        else
        {
          distinctAttributes.add(value);
          list.append(mbo.getUniqueIDValue()+",");
          i++;
        }
      }
      // A where clause of 1=2 keeps the set empty; both branches below read getMbo(0) for the id
      // column name.
      if (mboSet.isEmpty())
        mboSet.setRelationship("1=2");
      else
      {
        String dBType = MXServer.getMXServer().getDatabaseProductName();
        dBType = dBType.toUpperCase();
        // With kept ids 5 and 9 the buffer is ",5,9,", and a row matches when ",<id>," occurs
        // inside it.
        if (dBType.indexOf("ORACLE") >= 0) 
          mboSet.setRelationship("INSTR('" + list.toString() + "',',' || " + mboSet.getMbo(0).getUniqueIDName() + "|| ',') > 0");
        else
        {
          // Drops the trailing comma and turns the opening comma into the opening parenthesis.
          list.deleteCharAt(list.length()-1);
          list.setCharAt(0, '(');
          list.append(")");
          // For example, ",5,9," has become "(5,9)", giving "<id column> in (5,9)".
          mboSet.setRelationship(mboSet.getMbo(0).getUniqueIDName() + " in " + list.toString());
        }
      }  
      mboSet.reset();
      return mboSet;
    }

}
