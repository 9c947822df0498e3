/*
 * Opens the app's single ORMLite SQLite database, saas.db, through a lazily built singleton and
 * hands out Dao objects cached by entity class name. onCreate builds fourteen entity tables.
 * onUpgrade acts only when coming from version 20 or earlier: it clears stored preferences except
 * the push key, drops and recreates the same fourteen tables, and deletes three image folders plus
 * UserFiles from external app storage. The constructor is private, so callers such as
 * MessageDbHelper go through getHelper, then getDao.
 */
package com.zalletia.saas.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.zalletia.saas.app.SaaSApplication;
import com.zalletia.saas.constant.FileDirConstant;
import com.zalletia.saas.constant.SharedPreferencesConstant;
import com.zalletia.saas.db.bean.AgendaBean;
import com.zalletia.saas.db.bean.AppDbBean;
import com.zalletia.saas.db.bean.AppMessageDbBean;
import com.zalletia.saas.db.bean.AppUseDbBean;
import com.zalletia.saas.db.bean.DelectedUserDbBean;
import com.zalletia.saas.db.bean.DepartmentDbBean;
import com.zalletia.saas.db.bean.GroupDbBean;
import com.zalletia.saas.db.bean.LastUpdateBean;
import com.zalletia.saas.db.bean.MessageDbBean;
import com.zalletia.saas.db.bean.MessageExpandDbBean;
import com.zalletia.saas.db.bean.TagDbBean;
import com.zalletia.saas.db.bean.UserAppInstallDbBean;
import com.zalletia.saas.db.bean.UserDbBean;
import com.zalletia.saas.db.bean.UserGroupDbBean;
import com.zalletia.saas.util.SharedPreferencesUtils;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "saas.db"; // 数据库的名字
    /**
     * Raising this makes Android call onUpgrade with the stored version as oldVersion; only
     * installs at 20 or below are then reset.
     */
    public static final int DB_VERSION = 26; // 数据库版本

    private static DatabaseHelper instance;
    /**
     * Keyed by getSimpleName, so two entity classes with the same simple name in different
     * packages would share one entry.
     */
    private Map<String, Dao> daos = new HashMap<String, Dao>();


    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // A SQLException on one table is printed and skips the remaining createTable calls,
        // leaving those tables absent.
        try {
            TableUtils.createTable(connectionSource, UserDbBean.class);
            TableUtils.createTable(connectionSource, UserAppInstallDbBean.class);
            TableUtils.createTable(connectionSource, LastUpdateBean.class);
            TableUtils.createTable(connectionSource, AppDbBean.class);
            TableUtils.createTable(connectionSource, DepartmentDbBean.class);
            TableUtils.createTable(connectionSource, TagDbBean.class);
            TableUtils.createTable(connectionSource, GroupDbBean.class);
            TableUtils.createTable(connectionSource, UserGroupDbBean.class);
            TableUtils.createTable(connectionSource, MessageDbBean.class);
            TableUtils.createTable(connectionSource, AppUseDbBean.class);
            TableUtils.createTable(connectionSource, DelectedUserDbBean.class);
            TableUtils.createTable(connectionSource, AppMessageDbBean.class);
            TableUtils.createTable(connectionSource, MessageExpandDbBean.class);
            TableUtils.createTable(connectionSource, AgendaBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase database,
                          ConnectionSource connectionSource, int oldVersion, int newVersion) {

        // Example: moving from 20 to 26 wipes everything below; moving from 24 to 26 changes
        // nothing.
        if (oldVersion<=20){
            try {
                // Takes the application singleton's context, since onUpgrade receives none as a
                // parameter.
                Context context = SaaSApplication.getInstance().getContext();
                // Mode 0 is MODE_PRIVATE; the file name is the package name, and its key set
                // decides which values are cleared.
                SharedPreferences sp =context.getSharedPreferences(context.getApplicationInfo().packageName, 0);
                SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(context);
                Map<String, ?> sps=sp.getAll();
                if (sps!=null){
                    Set<String> keys = sps.keySet();
                    for (String key : keys) {
                        if (!key.equals(SharedPreferencesConstant.Pushkey)){
                            // Writing null through SharedPreferencesUtils is the clearing step;
                            // Pushkey is skipped so that one value survives the reset.
                            sharedPreferencesUtils.setValue(key, null);
                        }
                    }
                }

                // The true flag ignores drop errors, so a missing table does not abort the step;
                // recreating it gives each table an empty, current schema.
                TableUtils.dropTable(connectionSource, UserDbBean.class, true);
                TableUtils.createTable(connectionSource, UserDbBean.class);

                TableUtils.dropTable(connectionSource, UserAppInstallDbBean.class, true);
                TableUtils.createTable(connectionSource, UserAppInstallDbBean.class);

                TableUtils.dropTable(connectionSource, LastUpdateBean.class, true);
                TableUtils.createTable(connectionSource, LastUpdateBean.class);

                TableUtils.dropTable(connectionSource, AppDbBean.class, true);
                TableUtils.createTable(connectionSource, AppDbBean.class);

                TableUtils.dropTable(connectionSource, DepartmentDbBean.class, true);
                TableUtils.createTable(connectionSource, DepartmentDbBean.class);

                TableUtils.dropTable(connectionSource, TagDbBean.class, true);
                TableUtils.createTable(connectionSource, TagDbBean.class);


                TableUtils.dropTable(connectionSource, GroupDbBean.class, true);
                TableUtils.createTable(connectionSource, GroupDbBean.class);

                TableUtils.dropTable(connectionSource, UserGroupDbBean.class, true);
                TableUtils.createTable(connectionSource, UserGroupDbBean.class);

                TableUtils.dropTable(connectionSource, MessageDbBean.class, true);
                TableUtils.createTable(connectionSource, MessageDbBean.class);

                TableUtils.dropTable(connectionSource, AppUseDbBean.class, true);
                TableUtils.createTable(connectionSource, AppUseDbBean.class);

                TableUtils.dropTable(connectionSource, DelectedUserDbBean.class, true);
                TableUtils.createTable(connectionSource, DelectedUserDbBean.class);

                TableUtils.dropTable(connectionSource, AppMessageDbBean.class, true);
                TableUtils.createTable(connectionSource, AppMessageDbBean.class);


                TableUtils.dropTable(connectionSource, MessageExpandDbBean.class, true);
                TableUtils.createTable(connectionSource, MessageExpandDbBean.class);


                TableUtils.dropTable(connectionSource, AgendaBean.class, true);
                TableUtils.createTable(connectionSource, AgendaBean.class);

                // getExternalFilesDir can return null when external storage is unavailable, and
                // delete tolerates a null argument.
                delete(context.getExternalFilesDir(FileDirConstant.SystemImgs));
                delete(context.getExternalFilesDir(FileDirConstant.AdImgs));
                delete(context.getExternalFilesDir(FileDirConstant.AppImgs));
                delete(context.getExternalFilesDir("UserFiles"));

            } catch (SQLException e) {
                // A SQLException skips the remaining table rebuilds and the folder deletions,
                // while the preference clearing has already happened.
                e.printStackTrace();
            }
        }
    }
    /**
     * Works depth-first, removing children before their directory, because File.delete fails on a
     * non-empty directory. A directory whose listing is null or empty is deleted at once. The
     * boolean results of the deletes are not checked, and exceptions are printed rather than
     * thrown.
     */
    public static void delete(File file){
        try {
            if(file!=null){
                if (file.exists()){
                    if(file.isFile()){
                        file.delete();
                    }else{
                        if(file.isDirectory()){
                            File[] childFiles = file.listFiles();
                            if (childFiles == null || childFiles.length == 0) {
                                file.delete();
                                return;
                            }
                            for(int i=0;i<childFiles.length;i++){
                                delete(childFiles[i]);
                            }
                            file.delete();
                        }
                    }
                }}

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The method is already synchronized, so the inner check runs under two locks. The first
     * caller's context goes to the constructor, and later contexts are ignored.
     */
    public static synchronized DatabaseHelper getHelper(Context context) {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    instance = new DatabaseHelper(context);
                }
            }
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Dao getDao(Class clazz) throws SQLException {
        Dao dao = null;
        String className = clazz.getSimpleName();

        if (daos.containsKey(className)) {
            dao = daos.get(className);
        }
        if (dao == null) {
            dao = super.getDao(clazz);
            daos.put(className, dao);
        }
        return dao;
    }

    /**
     * 释放资源
     */
    @SuppressWarnings("unchecked")
    @Override
    public void close() {
        // Releases the ORMLite connection source.
        super.close();

        for (String key : daos.keySet()) {
            Dao dao = daos.get(key);
            dao = null;
        }
    }
}
