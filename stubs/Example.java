/* The start: does the host's part (boots the stand-in server, puts data in, opens sets, saves). */
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;

/**
 * Opens an asset's install on/off record, prints its meter's counts, enters a reading under the
 * record and prints the deployed meter's life to date.
 */
public class Example
{
    private static final long DAY = 86400000L;

    private static void sql(Connection conn, String sql, Object... params) throws Exception
    {
        try (PreparedStatement statement = conn.prepareStatement(sql))
        {
            for (int i = 0; i < params.length; i++)
                statement.setObject(i + 1, params[i]);
            statement.executeUpdate();
        }
    }

    private static Timestamp daysAgo(int days)
    {
        return new Timestamp(System.currentTimeMillis() - days * DAY);
    }

    public static void main(String[] args) throws Exception
    {
        MXServer server = MXServer.getMXServer();
        Connection conn = server.getDBManager().getSystemConnection();
        sql(conn, "insert into asset (assetid, assetnum, siteid, orgid, moved) values (?, ?, ?, ?, ?)", 1, "A100", "S1", "O1", 0);
        sql(conn, "insert into meter (meterid, metername, description) values (?, ?, ?)", 1, "HOURS", "Operating hours");
        sql(conn, "insert into assetmeter (assetmeterid, assetid, assetnum, siteid, metername, lifetodate, plusaisdefault, plusaanchorcount) values (?, ?, ?, ?, ?, ?, ?, ?)",
            1, 1, "A100", "S1", "HOURS", 30.0, 1, 0.0);
        sql(conn, "insert into meterreading (meterreadingid, assetid, assetnum, siteid, metername, readingdate, delta) values (?, ?, ?, ?, ?, ?, ?)",
            1, 1, "A100", "S1", "HOURS", daysAgo(20), 10.0);
        sql(conn, "insert into meterreading (meterreadingid, assetid, assetnum, siteid, metername, readingdate, delta) values (?, ?, ?, ?, ?, ?, ?)",
            2, 1, "A100", "S1", "HOURS", daysAgo(10), 20.0);
        sql(conn, "insert into plusasaonoff (plusasaonoffid, assetid, topassetid, siteid, ontime, transactiondate, asofdate) values (?, ?, ?, ?, ?, ?, ?)",
            1, 1, 1, "S1", daysAgo(15), daysAgo(15), daysAgo(0));

        MboSetRemote assetSet = server.getMboSet("ASSET", server.getSystemUserInfo());
        SqlFormat assetWhere = new SqlFormat("assetnum = :1");
        assetWhere.setObject(1, "ASSET", "ASSETNUM", "A100");
        assetSet.setWhere(assetWhere.format());
        MboRemote onOff = assetSet.getMbo(0).getMboSet("PLUSASAONOFF").getMbo(0);
        MboSetRemote meters = onOff.getMboSet("INSTALLTOPASSETMETER");
        for (MboRemote meter = meters.moveFirst(); meter != null; meter = meters.moveNext())
            System.out.println("meter " + meter.getString("metername") + ": system " + meter.getDouble("plusasystemcount")
                + ", actual " + meter.getDouble("plusaactualcount") + ", current " + meter.getDouble("plusacurrent")
                + ", since " + meter.getDouble("plusasince"));

        MboSetRemote readings = onOff.getMboSet("METERREADING");
        MboRemote reading = readings.add();
        reading.setValue("metername", "HOURS");
        reading.setValue("readingdate", server.getDate());
        reading.setValue("delta", 5.0);
        readings.save();

        MboSetRemote deployed = server.getMboSet("ASSETMETER", server.getSystemUserInfo());
        SqlFormat meterWhere = new SqlFormat("assetid = :1 and metername = :2");
        meterWhere.setLong(1, 1);
        meterWhere.setObject(2, "ASSETMETER", "METERNAME", "HOURS");
        deployed.setWhere(meterWhere.format());
        System.out.println("after a reading of delta 5: lifetodate " + deployed.getMbo(0).getDouble("lifetodate"));
    }
}
