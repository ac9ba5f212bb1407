// Replacement for xUtils 2 (com.lidroid.xutils, not served): small SQLite mapper on android.database.sqlite.SQLiteDatabase.
// Table: @Table(name) or the simple class name; a column per non-static field of type String, int, long,
// short, boolean, float, double (or boxed) or byte[], except transient and @Transient fields.
// Key: the @Id field, else a field named id or _id; an int/long key is auto-increment and left out of
// INSERT. Reading a table that does not exist yet gives null. Values go in as SQL parameters.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DbUtils {

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    public static class DaoConfig {
        private final Context context;
        private String dbName = "xUtils.db";
        private int dbVersion = 1;
        private DbUpgradeListener dbUpgradeListener;

        public DaoConfig(Context context) {
            this.context = context;
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }

        public void setDbUpgradeListener(DbUpgradeListener dbUpgradeListener) {
            this.dbUpgradeListener = dbUpgradeListener;
        }
    }

    private final SQLiteDatabase db;
    private boolean allowTransaction;
    private boolean debug;

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    /** Opens the database; on a version change the listener (if any) is told, then the version is stored. */
    public static DbUtils create(DaoConfig config) {
        DbUtils utils = new DbUtils(config.context.openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null));
        int old = utils.db.getVersion();
        if (old != config.dbVersion) {
            if (old != 0 && config.dbUpgradeListener != null) config.dbUpgradeListener.onUpgrade(utils, old, config.dbVersion);
            utils.db.setVersion(config.dbVersion);
        }
        return utils;
    }

    /** Each write runs in its own transaction. */
    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    /** Logs each SQL statement. */
    public DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public void save(Object entity) throws DbException {
        try {
            TableInfo t = TableInfo.of(entity.getClass());
            StringBuilder cols = new StringBuilder(), marks = new StringBuilder();
            List<Object> values = new ArrayList<Object>();
            for (Field f : t.columns) {
                if (f == t.id && t.autoIncrement) continue;
                cols.append(cols.length() == 0 ? "\"" : ", \"").append(f.getName()).append('"');
                marks.append(marks.length() == 0 ? "?" : ", ?");
                Object v = f.get(entity);
                values.add(v instanceof Boolean ? ((Boolean) v ? 1 : 0) : v);
            }
            exec(t.createSql, null);
            exec("INSERT INTO \"" + t.name + "\" (" + cols + ") VALUES (" + marks + ")", values.toArray());
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** Deletes the row with the entity's key. */
    public void delete(Object entity) throws DbException {
        try {
            TableInfo t = TableInfo.of(entity.getClass());
            if (exists(t)) exec("DELETE FROM \"" + t.name + "\" WHERE \"" + t.id.getName() + "\" = ?", new Object[]{t.id.get(entity)});
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        try {
            TableInfo t = TableInfo.of(entityType);
            if (exists(t)) exec("DELETE FROM \"" + t.name + "\" WHERE " + whereBuilder, whereBuilder.getArgs());
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = query(selector, " LIMIT 1");
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        return query(selector, "");
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> query(Selector selector, String limit) throws DbException {
        try {
            TableInfo t = TableInfo.of(selector.getEntityType());
            if (!exists(t)) return null;
            WhereBuilder w = selector.getWhereBuilder();
            String sql = "SELECT * FROM \"" + t.name + "\"" + (w == null ? "" : " WHERE " + w) + limit;
            if (debug) Log.d("DbUtils", sql);
            Cursor c = db.rawQuery(sql, w == null ? null : w.getArgs());
            List<T> list = new ArrayList<T>();
            try {
                Constructor<?> constructor = selector.getEntityType().getDeclaredConstructor();
                constructor.setAccessible(true);
                while (c.moveToNext()) {
                    Object entity = constructor.newInstance();
                    for (Field f : t.columns) {
                        int i = c.getColumnIndex(f.getName());
                        if (i >= 0 && !(c.isNull(i) && f.getType().isPrimitive())) f.set(entity, read(c, i, f.getType()));
                    }
                    list.add((T) entity);
                }
            } finally {
                c.close();
            }
            return list;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private static Object read(Cursor c, int i, Class<?> type) {
        if (c.isNull(i)) return null;
        if (type == String.class) return c.getString(i);
        if (type == int.class || type == Integer.class) return c.getInt(i);
        if (type == long.class || type == Long.class) return c.getLong(i);
        if (type == short.class || type == Short.class) return c.getShort(i);
        if (type == boolean.class || type == Boolean.class) return c.getInt(i) == 1;
        if (type == float.class || type == Float.class) return c.getFloat(i);
        if (type == double.class || type == Double.class) return c.getDouble(i);
        return c.getBlob(i);
    }

    private boolean exists(TableInfo t) {
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{t.name});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    private void exec(String sql, Object[] args) throws DbException {
        if (debug) Log.d("DbUtils", sql);
        try {
            if (allowTransaction) db.beginTransaction();
            try {
                if (args == null) db.execSQL(sql);
                else db.execSQL(sql, args);
                if (allowTransaction) db.setTransactionSuccessful();
            } finally {
                if (allowTransaction) db.endTransaction();
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private static class TableInfo {
        private static final Map<Class<?>, TableInfo> CACHE = new ConcurrentHashMap<Class<?>, TableInfo>();
        String name;
        List<Field> columns = new ArrayList<Field>();
        Field id;
        boolean autoIncrement;
        String createSql;

        static TableInfo of(Class<?> type) {
            TableInfo t = CACHE.get(type);
            if (t == null) CACHE.put(type, t = new TableInfo(type));
            return t;
        }

        private TableInfo(Class<?> type) {
            Table table = type.getAnnotation(Table.class);
            name = table == null ? type.getSimpleName() : table.name();
            Field named = null;
            StringBuilder defs = new StringBuilder();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    String sqlType = sqlType(f.getType());
                    if (sqlType == null || (f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0
                            || f.isAnnotationPresent(Transient.class)) continue;
                    f.setAccessible(true);
                    columns.add(f);
                    if (f.isAnnotationPresent(Id.class)) id = f;
                    if (named == null && ("id".equals(f.getName()) || "_id".equals(f.getName()))) named = f;
                }
            }
            if (id == null) id = named;
            if (id == null) throw new IllegalArgumentException("no @Id or id field in " + type.getName());
            Class<?> k = id.getType();
            autoIncrement = k == int.class || k == Integer.class || k == long.class || k == Long.class;
            for (Field f : columns) {
                defs.append(defs.length() == 0 ? "\"" : ", \"").append(f.getName()).append("\" ").append(sqlType(f.getType()));
                if (f == id) defs.append(autoIncrement ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
            createSql = "CREATE TABLE IF NOT EXISTS \"" + name + "\" (" + defs + ")";
        }

        private static String sqlType(Class<?> c) {
            if (c == String.class) return "TEXT";
            if (c == int.class || c == Integer.class || c == long.class || c == Long.class || c == short.class
                    || c == Short.class || c == boolean.class || c == Boolean.class) return "INTEGER";
            if (c == float.class || c == Float.class || c == double.class || c == Double.class) return "REAL";
            return c == byte[].class ? "BLOB" : null;
        }
    }
}
