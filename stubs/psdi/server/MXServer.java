/* Stand-in for the host framework's server; see README. */
package psdi.server;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.h2.tools.RunScript;

import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * The one server: an in-memory H2 database built from plusa/schema.sql, and the objects,
 * relationships, field classes, services, settings and messages of plusa/registry.properties.
 */
public class MXServer implements MboServerInterface
{
    private static MXServer server;

    private final Connection connection;
    private final Properties registry = new Properties();
    private final Map<String, Object> services = new HashMap<String, Object>();
    private final UserInfo systemUser = new UserInfo("SYSTEM");
    private long nextId = 1000;

    private MXServer() throws Exception
    {
        connection = DriverManager.getConnection("jdbc:h2:mem:plusa;DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE");
        ClassLoader loader = MXServer.class.getClassLoader();
        try (InputStream in = loader.getResourceAsStream("plusa/schema.sql"))
        {
            RunScript.execute(connection, new InputStreamReader(in, "UTF-8"));
        }
        try (InputStream in = loader.getResourceAsStream("plusa/registry.properties"))
        {
            registry.load(in);
        }
    }

    public static synchronized MXServer getMXServer() throws RemoteException
    {
        if (server == null)
        {
            try
            {
                server = new MXServer();
            }
            catch (Exception e)
            {
                throw new RemoteException("server start failed", e);
            }
        }
        return server;
    }

    public UserInfo getSystemUserInfo()
    {
        return systemUser;
    }

    /**
     * A new set of the object, built from its registered class, in a transaction of its own.
     */
    public MboSetRemote getMboSet(String objectName, UserInfo userInfo) throws MXException, RemoteException
    {
        String name = objectName.toUpperCase();
        String[] entry = registry.getProperty("object." + name, "").split(",");
        String uniqueId = entry.length > 1 ? entry[1].trim() : name.toLowerCase() + "id";
        try
        {
            Class<?> type = entry[0].trim().isEmpty() ? null : Class.forName(entry[0].trim());
            MboSet set;
            if (type != null && MboSet.class.isAssignableFrom(type))
            {
                set = (MboSet) type.getConstructor(MboServerInterface.class).newInstance(this);
                type = null;
            }
            else
                set = new MboSet(this);
            set.setUp(name, uniqueId, type, userInfo);
            return set;
        }
        catch (ReflectiveOperationException e)
        {
            throw new MXApplicationException("system", "unknownObject", new Object[] {name});
        }
    }

    public Date getDate()
    {
        return new Date();
    }

    public String getDatabaseProductName() throws RemoteException
    {
        try
        {
            return connection.getMetaData().getDatabaseProductName();
        }
        catch (SQLException e)
        {
            throw new RemoteException("metadata", e);
        }
    }

    public DBManager getDBManager()
    {
        return new DBManager(connection);
    }

    public Connection getDBConnection(String connectionKey)
    {
        // The connection key is ignored in this stub, so every caller shares the one in-memory H2
        // connection, whereas the host framework hands out pooled connections per key.
        return connection;
    }

    /**
     * This body is empty in this stub, so the shared connection is never returned or closed,
     * whereas the host framework gives the connection back to its pool here.
     */
    public void freeDBConnection(String connectionKey)
    {
    }

    /**
     * The service registered under the name, built once.
     */
    public synchronized Object lookup(String serviceName) throws MXException
    {
        Object service = services.get(serviceName);
        if (service == null)
        {
            try
            {
                service = Class.forName(registry.getProperty("service." + serviceName)).getConstructor().newInstance();
            }
            catch (Exception e)
            {
                throw new MXApplicationException("system", "unknownService", new Object[] {serviceName});
            }
            services.put(serviceName, service);
        }
        return service;
    }

    /**
     * A setting: a system property of that name, else the registry's value.
     */
    public String getProperty(String name)
    {
        return System.getProperty(name, registry.getProperty(name));
    }

    /**
     * A registry entry such as "relationship.ASSET.PLUSASAONOFF" or "field.PM.STATUS".
     */
    public String getRegistryEntry(String key)
    {
        return registry.getProperty(key);
    }

    /**
     * The registry entries under a prefix such as "field.PM.", by the rest of their key in lower
     * case.
     */
    public Map<String, String> getRegistryEntries(String prefix)
    {
        Map<String, String> entries = new HashMap<String, String>();
        for (String key : registry.stringPropertyNames())
            if (key.startsWith(prefix))
                entries.put(key.substring(prefix.length()).toLowerCase(), registry.getProperty(key));
        return entries;
    }

    public synchronized long nextUniqueId()
    {
        return nextId++;
    }
}
