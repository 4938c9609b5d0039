/* Stand-in for the host framework's type of the same name; see README. */
package psdi.app.pm;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.StatefulMbo;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * A preventive maintenance record that generates work orders.
 */
public class PM extends StatefulMbo implements PMRemote
{
    public PM(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }

    /**
     * Adds and saves one work order for this PM, in the PM's work order status, starting today.
     */
    public void generateWork(boolean useFreqCrit, int leadTime) throws RemoteException, MXException
    {
        // Both arguments are ignored here; the host's PM schedules by them.
        MboSetRemote woSet = MXServer.getMXServer().getMboSet("WORKORDER", getUserInfo());
        MboRemote wo = woSet.add();
        wo.setValue("pmnum", getString("pmnum"), 11L);
        wo.setValue("siteid", getString("siteid"), 11L);
        wo.setValue("orgid", getString("orgid"), 11L);
        wo.setValue("assetnum", getString("assetnum"), 11L);
        wo.setValue("status", getString("wostatus"), 11L);
        wo.setValue("targstartdate", MXServer.getMXServer().getDate(), 11L);
        woSet.save();
    }

    public void updateUponCompletion(MboRemote completedWO) throws MXException, RemoteException
    {
        setValue("lastcompdate", MXServer.getMXServer().getDate(), 11L);
    }
}
