/*
 * Relays every HTTP callback to a set of registered listeners, and also holds a nested parser for
 * pending affair id lists. Listeners are kept as keys of a concurrent map, and each callback
 * iterates that map's key-set view, so an add or remove takes effect on the next callback. All
 * registry and dispatch methods share the instance lock, so a dispatch on one thread and an add or
 * remove on another do not interleave. The nested parser turns a JSON reply into lists of id and
 * update-time pairs sorted by update time.
 */
package com.zalletia.saas.net;

import android.util.Log;

import java.io.InputStream;
import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupHttpListener extends HttpListener {

    private static String TAG = "GroupHttpListener";

    public GroupHttpListener() {
    }

    /**
     * The values are placeholders and the map works as a concurrent set. Adding the same listener
     * twice keeps a single entry.
     */
    private ConcurrentHashMap<HttpListener, Object> mListenersMap =
            new ConcurrentHashMap<HttpListener, Object>();

    /**
     * This is a live view of the keys, so it reflects every later put and remove.
     */
    private Set<HttpListener> mListeners = ((AbstractMap<HttpListener, Object>) mListenersMap).keySet();

    public synchronized void addListener(HttpListener listener) {
        mListenersMap.put(listener, this);
    }

    public synchronized void removeListener(HttpListener listener) {
        mListenersMap.remove(listener);
    }

    public synchronized boolean isActiveListener(HttpListener listener) {
        return mListenersMap.containsKey(listener);
    }

    @Override
    public synchronized void executeGetFailed(String url) {
        // Listeners are called in map iteration order, not in the order they were added. The
        // iterator is weakly consistent, so a listener that adds or removes listeners from inside
        // its callback causes no ConcurrentModificationException.
        for (HttpListener item : mListeners) {
            item.executeGetFailed(url);
        }
    }

    @Override
    public synchronized void executeGetFinished(String url) {
        for (HttpListener item : mListeners) {
            item.executeGetFinished(url);
        }
    }

    @Override
    public synchronized void getResponseFailed(Return results) {
        for (HttpListener item : mListeners) {
            item.getResponseFailed(results);
        }
    }

    @Override
    public synchronized void getResponseFinished(Return results) {
        for (HttpListener item : mListeners) {
            item.getResponseFinished(results);
        }
    }

    @Override
    public synchronized void startExecuteGet(String url) {
        for (HttpListener item : mListeners) {
            item.startExecuteGet(url);
        }
    }

    @Override
    public synchronized void startGetResponse() {
        for (HttpListener item : mListeners) {
            item.startGetResponse();
        }
    }

    public static class PendingAffairListReturn extends Return {

        static final String TAG = "PendingAffairListReturn";
        /**
         * addList holds the newList entries of the latest reply, oldList holds the oldList ids for
         * type "p" only, and allList merges both. parse clears only addList, so oldList and
         * allList grow with each call on the same object.
         */
        public ArrayList<PendingAffairListReturn.IdUpdatetime> addList
                = new ArrayList<PendingAffairListReturn.IdUpdatetime>();
        public ArrayList<PendingAffairListReturn.IdUpdatetime> oldList
                = new ArrayList<PendingAffairListReturn.IdUpdatetime>();
        /**
         * 用于存放所有的待办更新后的id和时间
         */
        public ArrayList<PendingAffairListReturn.IdUpdatetime> allList
                = new ArrayList<PendingAffairListReturn.IdUpdatetime>();

        public static class IdUpdatetime implements Serializable {

            private static final long SERIALVERSIONUID = 2014071479215744128L;

            @Override
            public boolean equals(Object o) {
                // Equality compares id alone, so two entries with the same id and different
                // updateTime are equal for contains, indexOf and remove.
                PendingAffairListReturn.IdUpdatetime idu = (PendingAffairListReturn.IdUpdatetime) o;
                return this.id == idu.id;
            }

            public long id;
            public String updateTime;
        }

        private String affairType = "";
        public String dataCount = "";

        public PendingAffairListReturn(GroupHttpListener mListeners, String affairType) {
            super(mListeners);
            this.affairType = affairType;
        }

        @Override
        public void parse(InputStream instream) throws ProtocolException {
            addList.clear();
            try {
                String infoText = OtherUtils.inputStreamToString(instream);
                Log.i(TAG, affairType + "事务列表数据：" + infoText);
                OAJSONObject jsonInfo = new OAJSONObject(infoText);
                mResult = false;
                // Unless "sucess" is true, mResult stays false and nothing is added. A missing
                // result object makes getJSONObject return null, and the call after it throws into
                // the failure path.
                if (jsonInfo.getBoolean("sucess")) {
                    mResult = true;
                    JSONArray jsonObjs;
                    if ("p".equals(affairType)) {
                        JSONArray jsonOldList = jsonInfo.getJSONObject("result").getJSONArray("oldList");
                        if (jsonOldList != null) {
                            for (int i = 0; i < jsonOldList.length(); i++) {
                                PendingAffairListReturn.IdUpdatetime ids = new
                                        PendingAffairListReturn.IdUpdatetime();
                                ids.id = jsonOldList.getLong(i);
                                // An old entry gets an empty updateTime, which sorts before any
                                // non-empty one.
                                ids.updateTime = "";
                                oldList.add(ids);
                            }
                        }
                    }
                    dataCount = jsonInfo.getJSONObject("result").getString(TAG_data_count);
                    jsonObjs = jsonInfo.getJSONObject("result").getJSONArray("newList");
                    if (jsonObjs != null) {
                        for (int i = 0; i < jsonObjs.length(); i++) {
                            OAJSONObject jsonObj = new OAJSONObject((JSONObject) jsonObjs.opt(i));
                            PendingAffairListReturn.IdUpdatetime info = new
                                    PendingAffairListReturn.IdUpdatetime();
                            if ("p".equals(affairType)) {
                                // Type "p" takes its id from the task instance field and other
                                // types take it from "id". A missing field yields "", so
                                // Long.parseLong throws and one bad entry fails the whole parse.
                                info.id = Long.parseLong(jsonObj.getString(TAG_task_instance_id));
                            } else {
                                info.id = Long.parseLong(jsonObj.getString("id"));
                            }
                            info.updateTime = jsonObj.getString("updateTime");
                            addList.add(info);
                        }
                        // The merge and the sorts run only when newList is present; without it,
                        // oldList entries are never copied into allList.
                        allList.addAll(addList);
                        allList.addAll(oldList);
                        Comparator<PendingAffairListReturn.IdUpdatetime> comparator = new
                                PendingAffairListReturn.IdUpdatetimeSort();
                        Collections.sort(addList, comparator);
                        Collections.sort(allList, comparator);
                    }
                }
            } catch (Exception e) {
                // This method notifies listeners only on failure, and then rethrows the error as
                // ProtocolException.
                mListeners.getResponseFailed(this);
                e.printStackTrace();
                throw new ProtocolException(e.getMessage());
            }
        }

        class IdUpdatetimeSort implements Comparator<PendingAffairListReturn.IdUpdatetime> {

            public int compare(PendingAffairListReturn.IdUpdatetime o1,
                               PendingAffairListReturn.IdUpdatetime o2) {
                // Comparison uses plain string order, which matches time order only if all values
                // share one fixed-width format; for example "9" sorts after "10". parse always
                // sets updateTime to a non-null string.
                return o1.updateTime.compareTo(o2.updateTime);
            }
        }
    }
}
