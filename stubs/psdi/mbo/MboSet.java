/* Stand-in for the host framework's type of the same name; see README. */
package psdi.mbo;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * The rows of one object that match the owner's relationship and the set's where, loaded on
 * first access, each built as the object's registered class.
 */
public class MboSet implements MboSetRemote
{
    private static final Map<String, List<String>> COLUMNS = new HashMap<String, List<String>>();
    private static final Pattern KEY = Pattern.compile("(\\w+)\\s*=\\s*:(\\w+)");

    private final MboServerInterface server;
    private String name;
    private String uniqueIdName;
    private Class<?> mboClass;
    private UserInfo userInfo;
    private MboRemote owner;
    private String relationName;
    private String relationship;
    private String where;
    private String orderBy;
    private MXTransaction txn;
    private final List<Mbo> mbos = new ArrayList<Mbo>();
    private boolean loaded;
    private int current = -1;

    public MboSet(MboServerInterface ms) throws RemoteException
    {
        this.server = ms;
    }

    /**
     * Called by the server that builds the set: the object, its unique id, the class of its rows
     * (null for a plain Mbo or the set's own getMboInstance) and the user; the set starts a
     * transaction of its own.
     */
    public void setUp(String name, String uniqueIdName, Class<?> mboClass, UserInfo userInfo)
    {
        this.name = name;
        this.uniqueIdName = uniqueIdName.toLowerCase();
        this.mboClass = mboClass;
        this.userInfo = userInfo;
        setMXTransaction(new MXTransaction());
    }

    /**
     * Unlike the host framework's MboSet, where this method is abstract and each set subclass
     * supplies its own rows, this stub is concrete: it builds a plain Mbo when setUp registered no
     * class, and otherwise the registered class through its one-argument MboSet constructor.
     */
    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return mboClass == null ? new Mbo(ms) : (Mbo) construct(mboClass, MboSet.class, ms);
    }

    /**
     * A new instance of a registered class through its one-argument constructor; an MXException
     * that the constructor throws is passed on.
     */
    static Object construct(Class<?> type, Class<?> argType, Object arg) throws MXException
    {
        try
        {
            return type.getConstructor(argType).newInstance(arg);
        }
        catch (java.lang.reflect.InvocationTargetException e)
        {
            if (e.getCause() instanceof MXException)
                throw (MXException) e.getCause();
            throw new IllegalStateException(e.getCause());
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
    }

    String getName()
    {
        return name;
    }

    String getUniqueIDName()
    {
        return uniqueIdName;
    }

    UserInfo getUserInfo()
    {
        return userInfo;
    }

    MboServerInterface getMboServer()
    {
        return server;
    }

    MXTransaction getMXTransaction()
    {
        return txn;
    }

    void setRelationName(String relationName)
    {
        this.relationName = relationName;
    }

    private static Object jdbcValue(Object value)
    {
        return value instanceof Date ? new Timestamp(((Date) value).getTime()) : value;
    }

    private Connection connection() throws RemoteException
    {
        return server.getDBConnection(userInfo.getConnectionKey());
    }

    /**
     * Unlike the host framework, which fetches rows as they are reached, this stub reads every
     * matching row on first access. It uses a single "select * from" on the table named as the
     * object, with :attr tokens bound from the owner.
     */
    private void load() throws MXException, RemoteException
    {
        if (loaded)
            return;
        String completeWhere = getCompleteWhere();
        List<String> parts = SqlFormat.split("select * from " + name
            + (completeWhere.isEmpty() ? "" : " where " + completeWhere)
            + (orderBy == null ? "" : " order by " + orderBy));
        StringBuilder sql = new StringBuilder(parts.get(0));
        List<Object> binds = new ArrayList<Object>();
        for (int i = 1; i < parts.size(); i += 2)
        {
            binds.add(jdbcValue(SqlFormat.bindValue(owner, parts.get(i))));
            sql.append('?').append(parts.get(i + 1));
        }
        List<Mbo> loadedMbos = new ArrayList<Mbo>();
        try (PreparedStatement statement = connection().prepareStatement(sql.toString()))
        {
            for (int i = 0; i < binds.size(); i++)
                statement.setObject(i + 1, binds.get(i));
            ResultSet rows = statement.executeQuery();
            ResultSetMetaData meta = rows.getMetaData();
            while (rows.next())
            {
                Mbo mbo = getMboInstance(this);
                for (int c = 1; c <= meta.getColumnCount(); c++)
                {
                    Object value = rows.getObject(c);
                    if (value instanceof Timestamp)
                        value = new Date(((Timestamp) value).getTime());
                    mbo.values.put(meta.getColumnLabel(c).toLowerCase(), value);
                }
                mbo.initial = new HashMap<String, Object>(mbo.values);
                loadedMbos.add(mbo);
            }
        }
        catch (SQLException e)
        {
            throw new MXSystemException("system", "sql", new Object[] {sql.toString()}, e);
        }
        mbos.addAll(loadedMbos);
        loaded = true;
        for (Mbo mbo : loadedMbos)
        {
            mbo.buildFields();
            mbo.initialize();
        }
    }

    public MboRemote getMbo(int index) throws MXException, RemoteException
    {
        load();
        if (index < 0 || index >= mbos.size())
            return null;
        current = index;
        return mbos.get(index);
    }

    public MboRemote getMbo()
    {
        return current >= 0 && current < mbos.size() ? mbos.get(current) : null;
    }

    public MboRemote moveFirst() throws MXException, RemoteException
    {
        return getMbo(0);
    }

    public MboRemote moveNext() throws MXException, RemoteException
    {
        MboRemote next = getMbo(current + 1);
        if (next == null)
            current = mbos.size();
        return next;
    }

    public int count() throws MXException, RemoteException
    {
        load();
        return mbos.size();
    }

    public boolean isEmpty() throws MXException, RemoteException
    {
        return count() == 0;
    }

    /**
     * Takes the object out of this set's list only.
     */
    public void remove(MboRemote mbo)
    {
        int index = mbos.indexOf(mbo);
        if (index >= 0)
        {
            mbos.remove(index);
            if (current >= index)
                current--;
        }
    }

    public MboRemote add() throws MXException, RemoteException
    {
        return add(0L);
    }

    public MboRemote add(long flags) throws MXException, RemoteException
    {
        load();
        return addAtIndex(flags, mbos.size());
    }

    /**
     * A new object with the next unique id at the index; its add() then init() run.
     */
    public MboRemote addAtIndex(long flags, int index) throws MXException, RemoteException
    {
        load();
        Mbo mbo = getMboInstance(this);
        mbo.added = true;
        mbo.values.put(uniqueIdName, MXServer.getMXServer().nextUniqueId());
        index = Math.max(0, Math.min(index, mbos.size()));
        mbos.add(index, mbo);
        current = index;
        mbo.quiet++;
        try
        {
            mbo.buildFields();
            mbo.add();
            mbo.initialize();
        }
        catch (MXException | RemoteException | RuntimeException e)
        {
            mbos.remove(mbo);
            current = -1;
            throw e;
        }
        finally
        {
            mbo.quiet--;
        }
        return mbo;
    }

    public void reset()
    {
        loaded = false;
        mbos.clear();
        current = -1;
    }

    public void setWhere(String where)
    {
        this.where = where;
    }

    public void setRelationship(String relationship)
    {
        this.relationship = relationship;
    }

    public void setOrderBy(String orderBy)
    {
        this.orderBy = orderBy;
    }

    /**
     * The relationship and the where, joined by "and"; "" when neither is set.
     */
    public String getCompleteWhere()
    {
        boolean hasRelationship = relationship != null && !relationship.isEmpty();
        boolean hasWhere = where != null && !where.isEmpty();
        if (hasRelationship && hasWhere)
            return "(" + relationship + ") and (" + where + ")";
        return hasRelationship ? relationship : hasWhere ? where : "";
    }

    public void setOwner(MboRemote owner)
    {
        this.owner = owner;
    }

    public MboRemote getOwner()
    {
        return owner;
    }

    public String getRelationName()
    {
        return relationName;
    }

    public boolean toBeSaved()
    {
        for (Mbo mbo : mbos)
            if (mbo.isDirty())
                return true;
        return false;
    }

    public void deleteAll() throws MXException, RemoteException
    {
        deleteAll(0L);
    }

    public void deleteAll(long flags) throws MXException, RemoteException
    {
        load();
        for (Mbo mbo : new ArrayList<Mbo>(mbos))
            mbo.delete(flags);
    }

    public void copy(MboSetRemote target) throws MXException, RemoteException
    {
        load();
        for (Mbo mbo : new ArrayList<Mbo>(mbos))
            if (!mbo.toBeDeleted())
                mbo.copy(target, 0L);
    }

    /**
     * Sets each "col = :attr" key of this set's relationship on the object from the owner.
     */
    void applyRelationshipKeys(Mbo mbo) throws MXException, RemoteException
    {
        if (relationship == null || owner == null)
            return;
        Matcher key = KEY.matcher(relationship);
        while (key.find())
            mbo.values.put(key.group(1).toLowerCase(), SqlFormat.bindValue(owner, key.group(2)));
    }

    public void setMXTransaction(MXTransaction txn)
    {
        this.txn = txn;
        txn.add(this);
    }

    /**
     * Saves the whole transaction: the save() hook of every added, modified or deleted object
     * (sets that hooks join or change are taken along), then each set's saveTransaction, then
     * commit, or rollback on error.
     */
    public void save() throws MXException, RemoteException
    {
        List<Object> sets = txn.getSets();
        Set<Mbo> hooked = Collections.newSetFromMap(new IdentityHashMap<Mbo, Boolean>());
        boolean more = true;
        while (more)
        {
            more = false;
            for (int i = 0; i < sets.size(); i++)
                for (Mbo mbo : new ArrayList<Mbo>(((MboSet) sets.get(i)).mbos))
                    if (mbo.isDirty() && hooked.add(mbo))
                    {
                        mbo.save();
                        more = true;
                    }
        }
        Connection connection = connection();
        try
        {
            connection.setAutoCommit(false);
            for (int i = 0; i < sets.size(); i++)
                ((MboSet) sets.get(i)).saveTransaction(txn);
            connection.commit();
        }
        catch (SQLException e)
        {
            throw new MXSystemException("system", "sql", null, e);
        }
        catch (MXException | RemoteException | RuntimeException e)
        {
            try
            {
                connection.rollback();
            }
            catch (SQLException ignored)
            {
            }
            throw e;
        }
        finally
        {
            try
            {
                connection.setAutoCommit(true);
            }
            catch (SQLException ignored)
            {
            }
        }
        for (Object set : sets)
            ((MboSet) set).saved();
    }

    /**
     * Writes this set's added, modified and deleted objects, each being the current object while
     * it is written; a SQL error becomes system#sqlWithIdentifier.
     */
    public void saveTransaction(MXTransaction txn) throws MXException, RemoteException
    {
        for (int i = 0; i < mbos.size(); i++)
        {
            Mbo mbo = mbos.get(i);
            if (!mbo.isDirty() || (mbo.added && mbo.deleted))
                continue;
            current = i;
            if (!mbo.deleted)
                for (String attr : mbo.required)
                    if (mbo.isNull(attr))
                        throw new MXApplicationException("system", "null", new Object[] {attr});
            try
            {
                write(mbo);
            }
            catch (SQLException e)
            {
                if (mbo.getSqlLogger().isErrorEnabled())
                    mbo.getSqlLogger().error(e);
                throw new MXSystemException("system", "sqlWithIdentifier", new Object[] {String.valueOf(e.getErrorCode()), mbo.getRecordIdentifer()}, e);
            }
        }
    }

    private void write(Mbo mbo) throws SQLException, RemoteException
    {
        List<String> names = new ArrayList<String>();
        for (String column : columns())
            if (mbo.deleted ? false : mbo.added ? mbo.values.get(column) != null : mbo.modified.contains(column))
                names.add(column);
        String sql;
        if (mbo.deleted)
            sql = "delete from " + name;
        else if (mbo.added)
            sql = "insert into " + name + " (" + String.join(", ", names) + ") values (" + String.join(", ", Collections.nCopies(names.size(), "?")) + ")";
        else if (names.isEmpty())
            return;
        else
            sql = "update " + name + " set " + String.join(" = ?, ", names) + " = ?";
        if (!mbo.added)
        {
            sql += " where " + uniqueIdName + " = ?";
            names.add(uniqueIdName);
        }
        try (PreparedStatement statement = connection().prepareStatement(sql))
        {
            for (int i = 0; i < names.size(); i++)
                statement.setObject(i + 1, jdbcValue(mbo.values.get(names.get(i))));
            statement.executeUpdate();
        }
    }

    /**
     * The column list comes from JDBC metadata for a table named exactly as the object. It is
     * cached per object name in a static map that every set shares, rather than taken from the
     * host framework's data dictionary. A table changed after its first lookup is therefore not
     * read again.
     */
    private List<String> columns() throws SQLException, RemoteException
    {
        synchronized (COLUMNS)
        {
            List<String> columns = COLUMNS.get(name);
            if (columns == null)
            {
                columns = new ArrayList<String>();
                try (ResultSet rs = connection().getMetaData().getColumns(null, null, name, null))
                {
                    while (rs.next())
                        columns.add(rs.getString("COLUMN_NAME").toLowerCase());
                }
                COLUMNS.put(name, columns);
            }
            return columns;
        }
    }

    /**
     * After commit: deleted objects leave the list, the others are stored as they are now.
     */
    private void saved()
    {
        for (Mbo mbo : new ArrayList<Mbo>(mbos))
        {
            if (mbo.deleted)
                mbos.remove(mbo);
            mbo.added = false;
            mbo.modified.clear();
            mbo.initial = new HashMap<String, Object>(mbo.values);
        }
        current = Math.min(current, mbos.size() - 1);
    }
}
