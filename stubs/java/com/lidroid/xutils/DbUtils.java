// Stand-in for xUtils 2's DbUtils: keeps entity objects in SQLite tables made from their classes' fields.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    /** Field types stored as columns; fields of other types are left out of the table. */
    private static final List<Class<?>> COLUMN_TYPES = Arrays.<Class<?>>asList(String.class,
            int.class, Integer.class, long.class, Long.class, float.class, Float.class,
            double.class, Double.class, boolean.class, Boolean.class, Date.class);

    private final SQLiteDatabase database;
    private final Map<Class<?>, TableInfo> tables = new HashMap<Class<?>, TableInfo>();
    private boolean allowTransaction;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Opens the database file, creating it if needed. When the stored version differs from
     * {@code version}, the listener is told (not for a new file) and the version is then stored.
     */
    public static DbUtils create(Context context, String dbName, int version, DbUpgradeListener listener) {
        // Each call opens the file into a new DbUtils, whereas xUtils hands back one cached
        // instance per database name.
        DbUtils db = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
        int oldVersion = db.database.getVersion();
        if (oldVersion != version) {
            // A version change with a null listener throws here, whereas xUtils drops every table
            // when it has no listener.
            if (oldVersion != 0) {
                listener.onUpgrade(db, oldVersion, version);
            }
            db.database.setVersion(version);
        }
        return db;
    }

    /** When true, each write runs in its own transaction. */
    public void configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
    }

    /** Inserts the entity, or replaces the row with its id. An unset auto-increment id is filled in. */
    public void saveOrUpdate(Object entity) throws DbException {
        TableInfo table = table(entity.getClass());
        if (table.hasUnsetAutoId(entity)) {
            saveBindingId(entity);
        } else {
            insert(table, entity, "INSERT OR REPLACE");
        }
    }

    /** Inserts the entity and writes the row's id back into its auto-increment id field. */
    public boolean saveBindingId(Object entity) throws DbException {
        TableInfo table = table(entity.getClass());
        long rowId = insert(table, entity, "INSERT");
        if (rowId == -1) {
            return false;
        }
        if (table.autoId) {
            table.set(table.id, entity, table.id.getType() == int.class || table.id.getType() == Integer.class
                    ? (Object) Integer.valueOf((int) rowId) : Long.valueOf(rowId));
        }
        return true;
    }

    /** Writes every column of the row with the entity's id. */
    public void update(Object entity) throws DbException {
        TableInfo table = table(entity.getClass());
        StringBuilder sql = new StringBuilder("UPDATE ").append(quote(table.name)).append(" SET ");
        List<Object> args = new ArrayList<Object>();
        for (Field field : table.columns) {
            sql.append(args.isEmpty() ? "" : ", ").append(quote(field.getName())).append(" = ?");
            args.add(table.get(field, entity));
        }
        sql.append(" WHERE ").append(quote(table.idColumn)).append(" = ?");
        args.add(table.get(table.id, entity));
        execute(sql.toString(), args, false);
    }

    /** Deletes the row with the entity's id. */
    public void delete(Object entity) throws DbException {
        TableInfo table = table(entity.getClass());
        execute("DELETE FROM " + quote(table.name) + " WHERE " + quote(table.idColumn) + " = ?",
                Collections.singletonList(table.get(table.id, entity)), false);
    }

    /** Deletes every row of the entity type's table that meets the condition. */
    public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
        TableInfo table = table(entityType);
        execute("DELETE FROM " + quote(table.name) + where(where), args(where), false);
    }

    /** The selected rows as entity objects; an empty list when none matches. */
    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        // table() creates a missing table, so a type never saved gives an empty list here, whereas
        // xUtils returns null when the table does not exist.
        TableInfo table = table(selector.getEntityType());
        String sql = "SELECT * FROM " + quote(table.name) + where(selector.getWhere());
        // rawQuery binds text only; SQLite compares it by the column's type (INTEGER, REAL or TEXT).
        List<Object> args = args(selector.getWhere());
        String[] textArgs = new String[args.size()];
        for (int i = 0; i < textArgs.length; i++) {
            textArgs[i] = String.valueOf(sqlValue(args.get(i)));
        }
        List<T> result = new ArrayList<T>();
        try (Cursor cursor = database.rawQuery(sql, textArgs)) {
            while (cursor.moveToNext()) {
                result.add((T) table.read(cursor));
            }
        } catch (SQLException e) {
            throw new DbException(sql, e);
        }
        return result;
    }

    /** The number of selected rows. */
    public long count(Selector selector) throws DbException {
        TableInfo table = table(selector.getEntityType());
        String sql = "SELECT COUNT(*) FROM " + quote(table.name) + where(selector.getWhere());
        try {
            SQLiteStatement statement = database.compileStatement(sql);
            try {
                bind(statement, args(selector.getWhere()));
                return statement.simpleQueryForLong();
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DbException(sql, e);
        }
    }

    private long insert(TableInfo table, Object entity, String verb) throws DbException {
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        List<Field> fields = new ArrayList<Field>(table.columns);
        if (!table.hasUnsetAutoId(entity)) {
            fields.add(table.id);
        }
        for (Field field : fields) {
            names.append(args.isEmpty() ? "" : ", ").append(quote(table.column(field)));
            marks.append(args.isEmpty() ? "?" : ", ?");
            args.add(table.get(field, entity));
        }
        return execute(verb + " INTO " + quote(table.name) + " (" + names + ") VALUES (" + marks + ")", args, true);
    }

    /** Runs one write; returns the new row id for an insert, else the number of rows changed. */
    private long execute(String sql, List<Object> args, boolean insert) throws DbException {
        try {
            if (allowTransaction) {
                database.beginTransaction();
            }
            try {
                SQLiteStatement statement = database.compileStatement(sql);
                try {
                    bind(statement, args);
                    long result = insert ? statement.executeInsert() : statement.executeUpdateDelete();
                    if (allowTransaction) {
                        database.setTransactionSuccessful();
                    }
                    return result;
                } finally {
                    statement.close();
                }
            } finally {
                if (allowTransaction) {
                    database.endTransaction();
                }
            }
        } catch (SQLException e) {
            throw new DbException(sql, e);
        }
    }

    private static void bind(SQLiteStatement statement, List<Object> args) {
        for (int i = 0; i < args.size(); i++) {
            Object value = sqlValue(args.get(i));
            if (value == null) {
                statement.bindNull(i + 1);
            } else if (value instanceof Float || value instanceof Double) {
                statement.bindDouble(i + 1, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                statement.bindLong(i + 1, ((Number) value).longValue());
            } else {
                statement.bindString(i + 1, value.toString());
            }
        }
    }

    /** Booleans are stored as 1 or 0 and dates as milliseconds. */
    private static Object sqlValue(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        return value;
    }

    private static String where(WhereBuilder where) {
        return where == null ? "" : " WHERE " + where.getSql();
    }

    private static List<Object> args(WhereBuilder where) {
        return where == null ? Collections.emptyList() : where.getArgs();
    }

    private static String quote(String name) {
        return '"' + name + '"';
    }

    /** The table of an entity class, created in the database on first use. */
    private synchronized TableInfo table(Class<?> entityType) throws DbException {
        TableInfo table = tables.get(entityType);
        if (table == null) {
            table = new TableInfo(entityType);
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table.name))
                    .append(" (").append(quote(table.idColumn))
                    .append(table.autoId ? " INTEGER PRIMARY KEY AUTOINCREMENT" : " " + sqlType(table.id) + " PRIMARY KEY");
            for (Field field : table.columns) {
                sql.append(", ").append(quote(field.getName())).append(' ').append(sqlType(field));
            }
            sql.append(')');
            try {
                database.execSQL(sql.toString());
            } catch (SQLException e) {
                throw new DbException(sql.toString(), e);
            }
            tables.put(entityType, table);
        }
        return table;
    }

    private static String sqlType(Field field) {
        Class<?> type = field.getType();
        if (type == String.class) {
            return "TEXT";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        return "INTEGER";
    }

    /** How an entity class maps to a table: its name, its key and its other columns. */
    private static final class TableInfo {
        final Class<?> type;
        final String name;
        final List<Field> columns = new ArrayList<Field>();
        Field id;
        String idColumn;
        /** An int or long key is given by SQLite when the entity has none (null or 0). */
        boolean autoId;

        TableInfo(Class<?> type) throws DbException {
            this.type = type;
            Table annotation = type.getAnnotation(Table.class);
            name = annotation != null && annotation.name().length() > 0
                    ? annotation.name() : type.getName().replace('.', '_');
            Field named = null;
            for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    // Shorts, bytes, chars and byte arrays, which xUtils stores as columns, are
                    // skipped here like any other unlisted type.
                    if (Modifier.isStatic(field.getModifiers()) || field.isAnnotationPresent(Transient.class)
                            || !COLUMN_TYPES.contains(field.getType())) {
                        continue;
                    }
                    field.setAccessible(true);
                    if (field.isAnnotationPresent(Id.class)) {
                        id = field;
                    } else {
                        columns.add(field);
                        if (named == null && (field.getName().equals("id") || field.getName().equals("_id"))) {
                            named = field;
                        }
                    }
                }
            }
            if (id == null) {
                id = named;
                columns.remove(named);
            }
            if (id == null) {
                throw new DbException(type.getName() + " has no id field", null);
            }
            Id key = id.getAnnotation(Id.class);
            idColumn = key != null && key.column().length() > 0 ? key.column() : id.getName();
            Class<?> t = id.getType();
            autoId = t == int.class || t == Integer.class || t == long.class || t == Long.class;
        }

        String column(Field field) {
            return field == id ? idColumn : field.getName();
        }

        boolean hasUnsetAutoId(Object entity) throws DbException {
            Object value = get(id, entity);
            return autoId && (value == null || ((Number) value).longValue() == 0);
        }

        Object get(Field field, Object entity) throws DbException {
            try {
                return field.get(entity);
            } catch (IllegalAccessException e) {
                throw new DbException(field.toString(), e);
            }
        }

        void set(Field field, Object entity, Object value) throws DbException {
            try {
                field.set(entity, value);
            } catch (IllegalAccessException e) {
                throw new DbException(field.toString(), e);
            }
        }

        /** A new entity holding the cursor's current row. */
        Object read(Cursor cursor) throws DbException {
            Object entity;
            try {
                java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                entity = constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new DbException(type.getName(), e);
            }
            List<Field> fields = new ArrayList<Field>(columns);
            fields.add(id);
            for (Field field : fields) {
                int index = cursor.getColumnIndex(column(field));
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Class<?> t = field.getType();
                Object value;
                if (t == String.class) {
                    value = cursor.getString(index);
                } else if (t == int.class || t == Integer.class) {
                    value = cursor.getInt(index);
                } else if (t == long.class || t == Long.class) {
                    value = cursor.getLong(index);
                } else if (t == float.class || t == Float.class) {
                    value = cursor.getFloat(index);
                } else if (t == double.class || t == Double.class) {
                    value = cursor.getDouble(index);
                } else if (t == boolean.class || t == Boolean.class) {
                    value = cursor.getInt(index) == 1;
                } else {
                    value = new Date(cursor.getLong(index));
                }
                set(field, entity, value);
            }
            return entity;
        }
    }
}
