/*
 * Fills in the tsinstall value when the field is initialized, but only when the record has an
 * owner. It looks through the owner's PLUSAASSETMETER set for the first meter flagged
 * plusaisdefault. If there is one, it passes the meter, the owner's assetid and siteid and a date
 * to RapCall.calcLife and stores the result. If there is none, it stores 0.0.
 */
package psdi.plusa.app.plusasa;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.Date;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.plusa.orapiranha.RapCall;
import psdi.util.MXException;

public class PlusAFldSAOnOffTSInstall extends MboValueAdapter {

    /**
     *	Constructor
     */
	public PlusAFldSAOnOffTSInstall(MboValue mbv) {
        super(mbv);
    }

   	/**
     *	Initialize the value for current object
   	 */
    public void initValue() throws MXException, RemoteException {
        // The same access flags are passed to every setValue call below.
        long flags = 11L;
        MboRemote mbo = getMboValue().getMbo();
    	MboRemote owner = mbo.getOwner();
        Connection m_dbConn = null;
        
        if( owner != null ) {
	        String meterName = null;
	        
	        MboSetRemote assetMeterSet = owner.getMboSet("PLUSAASSETMETER");
			// Walks the set by index until getMbo returns null, so only the first meter marked as
			// default is used.
			int i = 0;
			MboRemote assetMeter = assetMeterSet.getMbo(i);
			
			while( assetMeter != null ) {
				if( assetMeter.getBoolean("plusaisdefault") ) {
					meterName = assetMeter.getString("metername");
					break;
				}
				i++;
				assetMeter = assetMeterSet.getMbo(i);
			}
	
	        if( meterName != null ) {
	        	// Uses the earlier of asofdate and offtime. For example, an asofdate of the 10th
	        	// and an offtime of the 5th gives the 5th.
	        	Date date = mbo.getDate("asofdate");
	        	if( !mbo.isNull("offtime") ) {
	        		if( date.after(mbo.getDate("offtime")) )
	        			date = mbo.getDate("offtime");
	        	}
	        	
	        	try {
	            	// The connection is taken with the user's connection key, and the finally
	            	// block frees it only if it was obtained.
	            	m_dbConn = ((Mbo)mbo).getMboServer().getDBConnection(
	            					mbo.getUserInfo().getConnectionKey());
	        		mbo.setValue("tsinstall", RapCall.calcLife(m_dbConn, owner.getLong("assetid"), meterName,
	        						date, owner.getString("siteid")), flags);
	        	} catch (Exception e) {
	        		// Any failure is printed and not rethrown, so tsinstall keeps whatever value
	        		// it already had.
	        		e.printStackTrace();
	        	} finally {
	        		if(m_dbConn != null) ((Mbo)mbo).getMboServer().freeDBConnection(mbo.getUserInfo().getConnectionKey());
	        	}
	        } else {
	        	mbo.setValue("tsinstall", 0.0, flags);
	        }
        }
    }
}
