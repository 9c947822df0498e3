/*
 * Reads and deletes rows through the shared DatabaseHelper singleton: one paged raw query over the
 * messages table, plus delete-by-key calls on the message, app-message, agenda and message-expand
 * tables. Each method fetches the helper with the given context, gets the cached Dao for one bean
 * class and runs a single statement. Every method catches its database errors: the query then
 * returns an empty list and the deletes simply stop, so callers get no failure signal.
 */
package com.zalletia.saas.db;

import android.content.Context;

import com.zalletia.saas.db.bean.AgendaBean;
import com.zalletia.saas.db.bean.AppMessageDbBean;
import com.zalletia.saas.db.bean.MessageDbBean;
import com.zalletia.saas.db.bean.MessageExpandDbBean;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 消息数据库操作
 * 
 * 
 */
public class MessageDbHelper extends DbHelper<MessageDbBean> {
    private final static String TAG = "MessageDbHelper";


    /**
     * Returns up to number messages in the group, newest id first; a maxid other than zero keeps
     * only ids below it, for paging backwards (keyword replies have negative ids).
     */
    public List<MessageDbBean> queryForPageSize(Context context, String groupId, final int maxid, int number) {
        // The context only matters on the first getHelper call app-wide.
        DatabaseHelper helper = DatabaseHelper.getHelper(context);
        List<MessageDbBean> temper;
        try {
            Dao dao = helper.getDao(MessageDbBean.class);
            // groupId is bound to the ? placeholder, while maxid and number are ints appended into
            // the SQL text.
            String sql="select * from messages where groupid=?";
            if (maxid!=0){
                // The strict less-than excludes the maxid row itself, so passing the smallest id
                // of one page fetches the next older page without overlap.
                sql=sql+" and id<"+maxid;
            }
            // SQLite LIMIT offset,count means offset 0 and at most number rows. Example: maxid 120
            // with number 20 gives the 20 largest ids under 120 in the group, such as 119 down to
            // 100 if ids are contiguous; maxid 0 gives the newest 20.
            sql=sql + " order by id desc limit 0,"+number;
            GenericRawResults<MessageDbBean> rawResults =
                    dao.queryRaw(sql,new RawRowMapper<MessageDbBean>() {
                        @Override
                        public MessageDbBean mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                            MessageDbBean element = new MessageDbBean();
                            for (int i = 0; i < columnNames.length; i++) {
                                String columnName = columnNames[i];
                                // Names must match the columns exactly; any other column is
                                // ignored, and its field keeps the MessageDbBean default.
                                switch (columnName){
                                    case "id":element.setId(Integer.valueOf(resultColumns[i]));
                                        break;
                                    case "rid":element.setRid(Integer.valueOf(resultColumns[i]));
                                        break;
                                    case "type":element.setType(Integer.valueOf(resultColumns[i]));
                                        break;
                                    case "contenttype":element.setContenttype(Integer.valueOf(resultColumns[i]));
                                        break;
                                    case "content":element.setContent(resultColumns[i]);
                                        break;
                                    case "groupid":element.setGroupid(resultColumns[i]);
                                        break;
                                    case "sendtime":element.setSendtime(resultColumns[i]);
                                        break;
                                    case "sendid":element.setSendid(resultColumns[i]);
                                        break;
                                    case "audiolength":element.setAudiolength(Integer.valueOf(resultColumns[i]));
                                        break;
                                    case "local":element.setLocal(resultColumns[i]);
                                        break;
                                    case "smalllocal":element.setSmalllocal(resultColumns[i]);
                                        break;
                                }
                            }
                            return element;
                        }
                    }, groupId);
            temper = new ArrayList<>();
            // Copies every row from the raw results into a plain list before returning.
            Iterator<MessageDbBean> iterator = rawResults.iterator();
            while (iterator.hasNext()) {
                MessageDbBean key=iterator.next();
                temper.add(key);
            }


        } catch (android.database.SQLException e) {
            // Both catches yield an empty list, so callers never receive null; only the java.sql
            // catch prints a trace.
            temper = new ArrayList<>();
        } catch (SQLException e) {
            e.printStackTrace();
            temper = new ArrayList<>();
        }
        return temper;
    }

    /**
     * Removes every row in the MessageDbBean table with this group id; matching no rows is not an
     * error.
     */
    public void deleteGroupMessage(Context context, String groupid) {
        DatabaseHelper helper = DatabaseHelper.getHelper(context);

        try {
            Dao dao = helper.getDao(MessageDbBean.class);
            DeleteBuilder deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("groupid", groupid);
            deleteBuilder.delete();
        } catch (android.database.SQLException e) {

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * Same pattern on the AppMessageDbBean table, matching groupid.
     */
    public void deleteAppMessage(Context context, String groupid) {
        DatabaseHelper helper = DatabaseHelper.getHelper(context);

        try {
            Dao dao = helper.getDao(AppMessageDbBean.class);
            DeleteBuilder deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("groupid", groupid);
            deleteBuilder.delete();
        } catch (android.database.SQLException e) {

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * Overload that matches the mid column instead, removing the rows for one mid value.
     */
    public void deleteAppMessage(Context context, int mid) {
        DatabaseHelper helper = DatabaseHelper.getHelper(context);
        try {
            Dao dao = helper.getDao(AppMessageDbBean.class);
            DeleteBuilder deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("mid", mid);
            deleteBuilder.delete();
        } catch (android.database.SQLException e) {

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * Deletes from the AgendaBean table, matching its id column.
     */
    public void deletePublicMessage(Context context, int id) {
        DatabaseHelper helper = DatabaseHelper.getHelper(context);
        try {
            Dao dao = helper.getDao(AgendaBean.class);
            DeleteBuilder deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("id", id);
            deleteBuilder.delete();
        } catch (android.database.SQLException e) {

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * Clears MessageExpandDbBean rows for a group; as in the other deletes, database errors are
     * swallowed and nothing is returned.
     */
    public void deleteMessageExpand(Context context, String groupid) {
        DatabaseHelper helper = DatabaseHelper.getHelper(context);

        try {
            Dao dao = helper.getDao(MessageExpandDbBean.class);
            DeleteBuilder deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("groupid", groupid);
            deleteBuilder.delete();
        } catch (android.database.SQLException e) {

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * Overload that deletes MessageExpandDbBean rows by mid.
     */
    public void deleteMessageExpand(Context context, int mid) {
        DatabaseHelper helper = DatabaseHelper.getHelper(context);
        try {
            Dao dao = helper.getDao(MessageExpandDbBean.class);
            DeleteBuilder deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("mid", mid);
            deleteBuilder.delete();
        } catch (android.database.SQLException e) {

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
