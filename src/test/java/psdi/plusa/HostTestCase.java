/*
 * Base class for database-backed tests. Before each test it takes the server, clears the
 * plusa.lifeoffsets system property and deletes every row in every table of schema PUBLIC, so each
 * test seeds only its own rows. Subclasses then insert rows with sql, read a single value back
 * with value, and open object sets with open. All of these go through the server's system
 * connection and system user.
 */
package psdi.plusa;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;

import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;

/**
 * Starts each test on the host stand-in with empty tables; data goes in with SQL.
 */
public abstract class HostTestCase {
    /**
     * Milliseconds in one day, 24 × 60 × 60 × 1000; days() and date arithmetic in the tests use
     * it.
     */
    protected static final long DAY = 86400000L;
    /**
     * Set again before every test, then used by open to get sets and the system user.
     */
    protected MXServer server;

    @Before
    public void emptyTables() throws Exception {
        server = MXServer.getMXServer();
        // Tests switch life offsets on with System.setProperty; clearing it here stops that
        // setting from carrying over into the next test.
        System.clearProperty("plusa.lifeoffsets");
        List<String> tables = new ArrayList<String>();
        // The names are collected into a list first, so the metadata result set is read to its end
        // before any table is emptied.
        ResultSet rs = conn().createStatement().executeQuery("select table_name from information_schema.tables where table_schema = 'PUBLIC'");
        while (rs.next())
            tables.add(rs.getString(1));
        for (String table : tables)
            conn().createStatement().executeUpdate("delete from " + table);
    }

    protected Connection conn() throws Exception {
        // sql, value and emptyTables all go through this system connection rather than through the
        // object layer, so seeded rows bypass every object rule.
        return MXServer.getMXServer().getDBManager().getSystemConnection();
    }

    protected void sql(String sql, Object... params) throws Exception {
        try (PreparedStatement ps = conn().prepareStatement(sql)) {
            // JDBC parameters are 1-based, so params[0] fills the first ?; the count must match
            // the placeholders in the statement.
            for (int i = 0; i < params.length; i++)
                ps.setObject(i + 1, params[i]);
            ps.executeUpdate();
        }
    }

    /** The first column of the first row, or null. */
    protected Object value(String sql, Object... params) throws Exception {
        try (PreparedStatement ps = conn().prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++)
                ps.setObject(i + 1, params[i]);
            ResultSet rs = ps.executeQuery();
            // Only the first column of the first row is read; an empty result gives null, e.g. for
            // a "select 1 ... where" that finds nothing.
            return rs.next() ? rs.getObject(1) : null;
        }
    }

    /** A new set of the object where the where holds, its :1.. given as params. */
    protected MboSetRemote open(String object, String where, Object... params) throws Exception {
        // The set starts with no rows fetched; the where clause set below decides which rows it
        // holds when it is first read.
        MboSetRemote set = server.getMboSet(object, server.getSystemUserInfo());
        SqlFormat sqf = new SqlFormat(where);
        for (int i = 0; i < params.length; i++) {
            // Strings are bound through the object with an empty attribute name; every other
            // parameter must be a Number and is bound as a long, e.g. Integer 1 becomes 1L. Any
            // other type throws ClassCastException.
            if (params[i] instanceof String)
                sqf.setObject(i + 1, object, "", (String) params[i]);
            else
                sqf.setLong(i + 1, ((Number) params[i]).longValue());
        }
        set.setWhere(sqf.format());
        return set;
    }

    /** Now moved by n days. */
    protected static Timestamp days(double n) {
        // n may be fractional: days(-22.5) is now minus 22.5 × 86400000 ms, and the cast drops any
        // fraction of a millisecond.
        return new Timestamp(System.currentTimeMillis() + (long) (n * DAY));
    }
}
