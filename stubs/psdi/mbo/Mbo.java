/* Stand-in for the host framework's type of the same name; see README. */
package psdi.mbo;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.util.MXLogger;

/**
 * A business object for objects with no class of their own, and the base of those classes.
 * Values are kept by lower-case attribute; "REL.attr" reads through relationship REL's first row.
 */
public class Mbo implements MboRemote
{
    private static final Translate TRANSLATOR = new Translate();

    private final MboSet set;
    final Map<String, Object> values = new HashMap<String, Object>();
    Map<String, Object> initial = new HashMap<String, Object>();
    private final Map<String, MboValue> mboValues = new HashMap<String, MboValue>();
    final Set<String> modified = new HashSet<String>();
    private final Set<String> readOnly = new HashSet<String>();
    final Set<String> required = new HashSet<String>();
    private final Map<String, String[]> relationships = new HashMap<String, String[]>();
    private final Map<String, MboSetRemote> relatedSets = new HashMap<String, MboSetRemote>();
    private final Map<String, String> relatedWheres = new HashMap<String, String>();
    boolean added;
    boolean deleted;
    /** While above 0 (loading, add(), init(), initValue()), a set value is no modification. */
    int quiet;

    public Mbo(MboSet ms) throws RemoteException
    {
        this.set = ms;
    }

    MboSet getThisSet()
    {
        return set;
    }

    /**
     * Builds the field classes registered for this object's attributes.
     */
    void buildFields() throws MXException, RemoteException
    {
        for (Map.Entry<String, String> field : MXServer.getMXServer().getRegistryEntries("field." + set.getName() + ".").entrySet())
        {
            try
            {
                MboSet.construct(Class.forName(field.getValue()), MboValue.class, getMboValue(field.getKey()));
            }
            catch (ClassNotFoundException e)
            {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * init() then the initValue() of each field class, quietly.
     */
    void initialize() throws MXException, RemoteException
    {
        quiet++;
        try
        {
            init();
            for (MboValue value : mboValues.values().toArray(new MboValue[0]))
                if (value.field != null)
                    value.field.initValue();
        }
        finally
        {
            quiet--;
        }
    }

    boolean isDirty()
    {
        return added || deleted || !modified.isEmpty();
    }

    public void init() throws MXException
    {
    }

    public void add() throws MXException, RemoteException
    {
    }

    public void modify() throws MXException, RemoteException
    {
    }

    public void canDelete() throws MXException, RemoteException
    {
    }

    protected void save() throws MXException, RemoteException
    {
    }

    public void delete() throws MXException, RemoteException
    {
        delete(0L);
    }

    public void delete(long flags) throws MXException, RemoteException
    {
        canDelete();
        deleted = true;
    }

    public Hashtable validateAttributes() throws RemoteException
    {
        return new Hashtable();
    }

    Object getValue(String attr) throws MXException, RemoteException
    {
        int dot = attr.indexOf('.');
        if (dot > 0)
        {
            MboRemote related = getMboSet(attr.substring(0, dot)).getMbo(0);
            return related == null ? null : ((Mbo) related).getValue(attr.substring(dot + 1));
        }
        return values.get(attr.toLowerCase());
    }

    static double toDouble(Object value)
    {
        if (value instanceof Number)
            return ((Number) value).doubleValue();
        if (value == null || value.toString().trim().isEmpty())
            return 0;
        return Double.parseDouble(value.toString().trim());
    }

    public String getString(String attr) throws MXException, RemoteException
    {
        Object value = getValue(attr);
        if (value instanceof Date)
            return MXFormat.dateTimeToString((Date) value, getClientLocale(), getClientTimeZone());
        return value == null ? "" : value.toString();
    }

    public int getInt(String attr) throws MXException, RemoteException
    {
        return (int) toDouble(getValue(attr));
    }

    public long getLong(String attr) throws MXException, RemoteException
    {
        Object value = getValue(attr);
        return value instanceof Number ? ((Number) value).longValue() : (long) toDouble(value);
    }

    public double getDouble(String attr) throws MXException, RemoteException
    {
        return toDouble(getValue(attr));
    }

    public boolean getBoolean(String attr) throws MXException, RemoteException
    {
        Object value = getValue(attr);
        if (value instanceof Number)
            return ((Number) value).intValue() != 0;
        return value != null && (value.equals("1") || value.toString().equalsIgnoreCase("Y") || value.toString().equalsIgnoreCase("true"));
    }

    public Date getDate(String attr) throws MXException, RemoteException
    {
        Object value = getValue(attr);
        return value instanceof Date ? (Date) value : null;
    }

    public boolean isNull(String attr) throws MXException, RemoteException
    {
        Object value = getValue(attr);
        return value == null || value.toString().isEmpty();
    }

    private static boolean same(Object a, Object b)
    {
        if (a instanceof Number && b instanceof Number)
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Sets a value: refused on a read-only field unless flags hold 1; the field class validates
     * unless flags hold 2 and acts unless they hold 8; a change calls modify().
     */
    private void set(String attr, Object value, long flags) throws MXException, RemoteException
    {
        String name = attr.toLowerCase();
        if (readOnly.contains(name) && (flags & 1L) == 0)
            throw new MXApplicationException("system", "readonly", new Object[] {name});
        Object old = values.get(name);
        if (same(old, value))
            return;
        values.put(name, value);
        MboValue mboValue = mboValues.get(name);
        MboValueAdapter field = mboValue == null ? null : mboValue.field;
        if (field != null && (flags & 2L) == 0)
        {
            try
            {
                field.validate();
            }
            catch (MXException e)
            {
                values.put(name, old);
                throw e;
            }
        }
        if (quiet == 0)
            modified.add(name);
        if (field != null && (flags & 8L) == 0)
            field.action();
        if (quiet == 0)
            modify();
    }

    public void setValue(String attr, String value) throws MXException, RemoteException
    {
        set(attr, value, 0L);
    }

    public void setValue(String attr, String value, long flags) throws MXException, RemoteException
    {
        set(attr, value, flags);
    }

    public void setValue(String attr, boolean value, long flags) throws MXException, RemoteException
    {
        set(attr, value ? 1 : 0, flags);
    }

    public void setValue(String attr, long value) throws MXException, RemoteException
    {
        set(attr, value, 0L);
    }

    public void setValue(String attr, long value, long flags) throws MXException, RemoteException
    {
        set(attr, value, flags);
    }

    public void setValue(String attr, double value) throws MXException, RemoteException
    {
        set(attr, value, 0L);
    }

    public void setValue(String attr, double value, long flags) throws MXException, RemoteException
    {
        set(attr, value, flags);
    }

    public void setValue(String attr, Date value) throws MXException, RemoteException
    {
        set(attr, value, 0L);
    }

    public void setValue(String attr, Date value, long flags) throws MXException, RemoteException
    {
        set(attr, value, flags);
    }

    public void setValueNull(String attr) throws MXException, RemoteException
    {
        set(attr, null, 0L);
    }

    public void setValueNull(String attr, long flags) throws MXException, RemoteException
    {
        set(attr, null, flags);
    }

    /**
     * Flag 7 makes the field read-only, flag 8 required.
     */
    public void setFieldFlag(String attr, long flag, boolean on)
    {
        Set<String> flagged = flag == 7L ? readOnly : flag == 8L ? required : null;
        if (flagged == null)
            return;
        if (on)
            flagged.add(attr.toLowerCase());
        else
            flagged.remove(attr.toLowerCase());
    }

    public void setFieldFlag(String[] attrs, long flag, boolean on)
    {
        for (String attr : attrs)
            setFieldFlag(attr, flag, on);
    }

    public boolean isModified(String attr)
    {
        return modified.contains(attr.toLowerCase());
    }

    public MboValue getMboValue(String attr)
    {
        String name = attr.toLowerCase();
        MboValue value = mboValues.get(name);
        if (value == null)
        {
            value = new MboValue(this, name);
            mboValues.put(name, value);
        }
        return value;
    }

    void addRelationship(String name, String objectName, String where)
    {
        relationships.put(name.toUpperCase(), new String[] {objectName, where});
    }

    /**
     * The set of the relationship: one set per name, sharing this object's transaction.
     */
    public MboSetRemote getMboSet(String name) throws MXException, RemoteException
    {
        String key = name.toUpperCase();
        MboSetRemote related = relatedSets.get(key);
        if (related == null)
        {
            String[] relationship = relationships.get(key);
            if (relationship == null)
            {
                String entry = MXServer.getMXServer().getRegistryEntry("relationship." + set.getName() + "." + key);
                if (entry == null)
                    throw new MXApplicationException("system", "norelationship", new Object[] {set.getName(), key});
                relationship = entry.split(":", 2);
            }
            related = relatedSet(key, relationship[0], relationship[1]);
            relatedSets.put(key, related);
        }
        return related;
    }

    /**
     * A set kept under the name while the where stays the same.
     */
    public MboSetRemote getMboSet(String name, String objectName, String where) throws MXException, RemoteException
    {
        String key = name.toUpperCase();
        MboSetRemote related = relatedSets.get(key);
        if (related == null || !where.equals(relatedWheres.get(key)))
        {
            related = relatedSet(key, objectName, where);
            relatedSets.put(key, related);
            relatedWheres.put(key, where);
        }
        return related;
    }

    private MboSetRemote relatedSet(String name, String objectName, String where) throws MXException, RemoteException
    {
        MboSet related = (MboSet) MXServer.getMXServer().getMboSet(objectName.trim(), getUserInfo());
        related.setOwner(this);
        related.setRelationName(name);
        related.setRelationship(where.trim());
        related.setMXTransaction(set.getMXTransaction());
        return related;
    }

    public MboRemote getOwner()
    {
        return set.getOwner();
    }

    public MboSetRemote getThisMboSet()
    {
        return set;
    }

    public boolean isBasedOn(String objectName)
    {
        return set.getName().equalsIgnoreCase(objectName);
    }

    public boolean toBeAdded()
    {
        return added;
    }

    public boolean toBeDeleted()
    {
        return deleted;
    }

    public String getUniqueIDName()
    {
        return set.getUniqueIDName();
    }

    public long getUniqueIDValue() throws MXException, RemoteException
    {
        return getLong(getUniqueIDName());
    }

    /**
     * A new object in the target set with all values but the unique id, then the keys of the
     * target's relationship ("col = :attr") from the target's owner.
     */
    public MboRemote copy(MboSetRemote target, long flags) throws MXException, RemoteException
    {
        Mbo copy = (Mbo) target.add(flags);
        for (Map.Entry<String, Object> value : values.entrySet())
            if (!value.getKey().equals(getUniqueIDName()) && !value.getKey().equals(copy.getUniqueIDName()))
                copy.values.put(value.getKey(), value.getValue());
        ((MboSet) target).applyRelationshipKeys(copy);
        return copy;
    }

    public MboRemote copy() throws MXException, RemoteException
    {
        return copy(set, 0L);
    }

    public MboRemote duplicate() throws MXException, RemoteException
    {
        return copy();
    }

    public UserInfo getUserInfo()
    {
        return set.getUserInfo();
    }

    public MboServerInterface getMboServer()
    {
        return set.getMboServer();
    }

    public MXTransaction getMXTransaction()
    {
        return set.getMXTransaction();
    }

    public Translate getTranslator()
    {
        return TRANSLATOR;
    }

    public String getMessage(String group, String key) throws RemoteException
    {
        String message = MXServer.getMXServer().getRegistryEntry("message." + group + "." + key);
        return message == null ? group + "#" + key : message;
    }

    /**
     * Here always the JVM default locale, whereas the host framework returns the signed-in user's
     * locale.
     */
    public Locale getClientLocale()
    {
        return Locale.getDefault();
    }

    /**
     * Likewise the JVM default time zone here, rather than the user's.
     */
    public TimeZone getClientTimeZone()
    {
        return TimeZone.getDefault();
    }

    public MXLogger getSqlLogger()
    {
        return new MXLogger();
    }

    public String getRecordIdentifer() throws MXException, RemoteException
    {
        return set.getName() + " " + getUniqueIDName() + "=" + getString(getUniqueIDName());
    }

    public MboValueInfoStatic getMboValueInfoStatic(String attr)
    {
        return new MboValueInfoStatic(attr);
    }
}
