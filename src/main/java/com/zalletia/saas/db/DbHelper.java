package com.zalletia.saas.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * 数据库通用操作
 *
 * Reads and writes rows of one entity class through DatabaseHelper's cached DAOs. Column names
 * are the entity's field names. Database errors are printed and swallowed: a query then returns
 * null, and a write is simply not done.
 */
public class DbHelper<T> {

    /**
     * Returns null on a database error but an empty list when there are no rows, so callers must
     * check for both.
     */
    public List<T> queryForAll(Context context, Class<T> c) {
        DatabaseHelper helper = DatabaseHelper.getHelper(context);
        List<T> list = null;
        try {
            Dao<T, ?> dao = helper.getDao(c);
            list = dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<T> queryForEq(Context context, Class<T> c, String fieldName, Object value) {
        DatabaseHelper helper = DatabaseHelper.getHelper(context);
        List<T> list = null;
        try {
            Dao<T, ?> dao = helper.getDao(c);
            list = dao.queryForEq(fieldName, value);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Rows matching every column/value pair of the map.
     */
    public List<T> queryForFieldValues(Context context, Class<T> c, Map<String, Object> fieldValues) {
        DatabaseHelper helper = DatabaseHelper.getHelper(context);
        List<T> list = null;
        try {
            Dao<T, ?> dao = helper.getDao(c);
            list = dao.queryForFieldValues(fieldValues);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The first row whose column equals the value, or null when there is none.
     */
    public T queryOne(Context context, Class<T> c, String fieldName, Object value) {
        // When several rows match, the first is whichever the database returns first. No order is
        // set.
        List<T> list = queryForEq(context, c, fieldName, value);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * The first row matching every column/value pair of the map, or null when there is none.
     */
    public T queryOne(Context context, Class<T> c, Map<String, Object> fieldValues) {
        List<T> list = queryForFieldValues(context, c, fieldValues);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Inserts the row; a generated id is written back into t.
     */
    @SuppressWarnings("unchecked")
    public void create(Context context, T t) {
        // Only SQLException is caught. A null t fails at getClass() with a NullPointerException
        // that reaches the caller.
        DatabaseHelper helper = DatabaseHelper.getHelper(context);
        try {
            // The DAO is chosen by t's runtime class rather than T, which is why the cast is
            // unchecked.
            Dao<T, ?> dao = helper.getDao(t.getClass());
            dao.create(t);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes every column of the row with t's id.
     */
    @SuppressWarnings("unchecked")
    public void update(Context context, T t) {
        DatabaseHelper helper = DatabaseHelper.getHelper(context);
        try {
            Dao<T, ?> dao = helper.getDao(t.getClass());
            // A t whose id matches no row changes nothing and raises no error.
            dao.update(t);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the row with t's id.
     */
    @SuppressWarnings("unchecked")
    public void remove(Context context, T t) {
        DatabaseHelper helper = DatabaseHelper.getHelper(context);
        try {
            Dao<T, ?> dao = helper.getDao(t.getClass());
            // A t whose id matches no row removes nothing and raises no error.
            dao.delete(t);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
