/*
 * Shows one of three tabs of an app detail screen, picked by the "seltab" argument: a description
 * tab with a screenshot strip and metadata rows, a comment tab fed by remote rating and comment
 * requests through SaaSClient, or a default tab listing other apps from the local database grouped
 * by tag. newInstance packs the app item and user fields into arguments, onCreate unpacks them and
 * also reads the host activity's "data" intent extra, and onCreateView inflates and fills the
 * chosen tab. On the comment tab, clientList, currentpage, counts and loadfinish are shared by the
 * first-page load, the "more" paging and the adapter that draws the rows. Each list gets an
 * explicit height, computed by measuring its rows.
 */
package com.zalletia.saas.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.app.SaaSApplication;
import com.zalletia.saas.bean.AppStoreItem;
import com.zalletia.saas.constant.SharedPreferencesConstant;
import com.zalletia.saas.db.DbHelper;
import com.zalletia.saas.db.bean.AppDbBean;
import com.zalletia.saas.db.bean.TagDbBean;
import com.zalletia.saas.db.bean.UserAppInstallDbBean;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.AppCommentDto;
import com.zalletia.saas.remote.dtos.AppCommentResponseDto;
import com.zalletia.saas.remote.dtos.StarlevelResponseDto;
import com.zalletia.saas.remote.dtos.StarsItemDto;
import com.zalletia.saas.remote.dtos.UserDto;
import com.zalletia.saas.util.AsynImageLoader;
import com.zalletia.saas.util.L;
import com.zalletia.saas.util.MD5Util;
import com.zalletia.saas.util.SharedPreferencesUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabFragment extends Fragment {
    protected static final String TAG = "TabFragment";
    private View view;
    /**
     * Tab title from the arguments; it must be non-null because a switch on a null String throws
     * NullPointerException, and any value other than the two matched titles gives the
     * recommendation tab.
     */
    private String seltab;
    private ListView appstore_tj;
    private ListView appstore_pl;
    /**
     * Apps for the recommendation tab, built by loadData and read both by the adapter in initList
     * and by its item click listener.
     */
    private ArrayList<AppStoreItem> appList_tj;
    private ArrayList<AppCommentDto> comment_list;
    private int pagesize=6;//分页每页显示的数量
    /**
     * Set to 1 when the first page brings back more than two comments, and moved forward by
     * LodmoreData only after a page arrives.
     */
    private int currentpage;//当前页码
    /**
     * Total rating count from the rating summary request; it is the max of every star bar and the
     * target that hides the more button in LodmoreData.
     */
    private int counts;//获取评论总数
    private RatingBar avgstar;//获取平均分数
    private ProgressBar apprating1,apprating2,apprating3,apprating4,apprating5;
    /**
     * Adapter that actually draws the comment rows; it is rebuilt by every showcomment call, and
     * LodmoreData notifies it afterwards.
     */
    private SimpleAdapter detail_comment;
    /**
     * Second adapter over the same comments that returns rows without any text filled in;
     * showcomment uses it only to measure row heights.
     */
    private SimpleAdapter detail_comment2;
    /**
     * Comments shown so far; cleared at the start of loadCommentData and appended to by each page
     * that LodmoreData loads.
     */
    private List<AppCommentDto> clientList;
    private List<UserAppInstallDbBean> install_applist;
    private List<AppDbBean> applist;
    ArrayAdapter<String> adapter;
    private UserDto userDto;
    private int eid;
    private int userid;
    private String appTitle;
    private String appDesc;
    private String[] images;
    /**
     * App id from the arguments, used for the rating and comment requests and to leave this same
     * app out of the recommendations.
     */
    private int id;
    private int commentsize;//分页加载评论的评论条数
    private String capacity;
    private String developer;
    private String version;
    private String updatatime;
    private String fees;
    /**
     * Item from the host activity's intent rather than the arguments; initDesc needs it non-null
     * for the image cache folder and the image viewer extras.
     */
    private AppStoreItem detail;
    private TextView mTextView,comment_count;
    private String username;
    private String name;
    private boolean isshwncomment;
    private UserDto current;
    /**
     * Paging guard: true while no "more" request is running, so only one page request is in flight
     * at a time.
     */
    private boolean loadfinish;
    private int currentnumber;
    private String dataString;
    private List<String> data = new ArrayList<>();
    int i = 2;

    Button button_more;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts true so that the first tap on the more button can send a request.
        loadfinish=true;
        // Without arguments every field keeps its default, seltab included, which then stays null.
        if (getArguments() != null) {
            seltab = getArguments().getString("seltab");
            appDesc = getArguments().getString("appDesc");
            appTitle = getArguments().getString("appTitle");
            images = getArguments().getStringArray("images");
            id = getArguments().getInt("id");
            userid = getArguments().getInt("userid");
            eid = getArguments().getInt("eid");
            username = getArguments().getString("username");
            name = getArguments().getString("name");
            capacity = getArguments().getString("capacity");
            version = getArguments().getString("version");
            // Read under the key "updata", the same key newInstance fills from the item's update
            // time.
            updatatime = getArguments().getString("updata");
            fees = getArguments().getString("fees");
            developer = getArguments().getString("developer");
        }
        // Read from the activity's "data" extra, the same extra that the recommendation list puts
        // on the AppDetailActivity intent.
        detail = (AppStoreItem) getActivity().getIntent().getSerializableExtra("data");
        // A fresh list for each fragment instance, so clientList is never null when the comment
        // callbacks run.
        clientList = new ArrayList<AppCommentDto>();
    }

//初始化选项卡
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout that matches the tab and fills it before the view is returned; the
        // init methods look up views through the view field, so the assignment has to come first.
        switch (seltab) {
            case "详细信息":
                view = inflater.inflate(R.layout.tab_app_desc, container, false);
                initDesc();
                break;
            case "评论":
                view = inflater.inflate(R.layout.tab_app_pl, container, false);
                initPl();
                break;
            default:
                view = inflater.inflate(R.layout.tab_app_tj, container, false);
                initTj();
                break;
        }
        return view;
    }

    //初始化"详细信息"选项卡
    private void initDesc() {
        // Horizontal container that receives one ImageView for each screenshot URL.
        LinearLayout lay = (LinearLayout) view.findViewById(R.id.id_gallery);

        if (images != null) {
            for(int i = 0; i < images.length; i++) {
                final ImageView img = new ImageView(getActivity());
                // The -2 values are WRAP_CONTENT, but the next two lines replace them with fixed
                // sizes.
                LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(-2, -2);
                // Converts 240 by 120 density-independent units to pixels; at density 2.0 this
                // gives 480 px high and 240 px wide, while the margins of 10 stay in raw pixels.
                lParams.height = (int) (240 * getResources().getDisplayMetrics().density);
                lParams.width = (int) (120 * getResources().getDisplayMetrics().density);
                lParams.setMargins(10, 0, 10, 0);
                img.setLayoutParams(lParams);
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The view id is set to the loop index so the click handler can tell the viewer
                // which image to open first.
                img.setId(i);

                AsynImageLoader loader=new AsynImageLoader();
                // The MD5 of the URL is the cache file name, stored under a folder named after the
                // app id, so the same URL always maps to the same local file.
                String fileName=MD5Util.MD5(images[i]);
                String localpath=SaaSApplication.getInstance().getMyFilesDir("AppImgs/" + detail.getId()).getPath()+"/"+fileName;
                loader.showImageAsyn2(getActivity(),img,localpath,images[i],R.drawable.icon_loading);

                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Reads back the index stored as the view id; tapping the third image
                        // gives 2.
                        currentnumber = img.getId();
                        Intent intent = new Intent(getActivity(), ShownImageActivity.class);
                        intent.putExtra("appid", detail.getId());
                        intent.putExtra("currentnumber", currentnumber);
                        // The viewer gets the whole URL array and the app id, so it can rebuild
                        // the same cache paths and start at currentnumber.
                        intent.putExtra("imagearray", images);
                        startActivity(intent);
                    }
                });
                lay.addView(img);
            }
        }

        TextView discription = (TextView) view.findViewById(R.id.tab_app_desc_discription);
        TextView capacity1 = (TextView) view.findViewById(R.id.text_capacity);
        TextView fees1 = (TextView) view.findViewById(R.id.text_fees);
        TextView version1 = (TextView) view.findViewById(R.id.text_versoin);
        TextView updata1 = (TextView) view.findViewById(R.id.text_updata);
        TextView developer1 = (TextView) view.findViewById(R.id.text_developer);

        discription.setText(appDesc);
        capacity1.setText(capacity);
        fees1.setText(fees);
        version1.setText(version);
        updata1.setText(updatatime);
        developer1.setText(developer);

        LinearLayout messly = (LinearLayout) view.findViewById(R.id.mess_ly);
        LinearLayout feesly = (LinearLayout) view.findViewById(R.id.fees_ly);
        LinearLayout capcly = (LinearLayout) view.findViewById(R.id.capac_ly);
        LinearLayout devly = (LinearLayout) view.findViewById(R.id.developer_ly);
        LinearLayout versionly = (LinearLayout) view.findViewById(R.id.version_ly);
        LinearLayout updataly = (LinearLayout) view.findViewById(R.id.updata_ly);

        // TextUtils.isEmpty is true for null as well as for "", so a value left out of the
        // arguments also hides its row.
        if (TextUtils.isEmpty(fees)) {
            feesly.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(capacity)) {
            capcly.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(developer)) {
            devly.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(version)) {
            versionly.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(updatatime)) {
            updataly.setVisibility(View.GONE);
        }

        // Hides the whole metadata block only when all five values are empty, so no block is shown
        // with every row hidden.
        if (TextUtils.isEmpty(fees) && TextUtils.isEmpty(capacity) && TextUtils.isEmpty(developer) && TextUtils.isEmpty(version) && TextUtils.isEmpty(updatatime)) {
            messly.setVisibility(View.GONE);
        }
    }

   //初始化"评论"选项卡
    private void initPl() {
        appstore_pl = null;
        // Pages are numbered from 1, and the first page is loaded here.
        int pageindex = 1;
        comment_count = (TextView) view.findViewById(R.id.comment_count);
        appstore_pl = (ListView) view.findViewById(R.id.activity_appstore_pl);

        avgstar = (RatingBar) view.findViewById(R.id.detail_app_ratingpl);
        apprating1 = (ProgressBar) view.findViewById(R.id.pb_progressbar0);
        apprating2 = (ProgressBar) view.findViewById(R.id.pb_progressbar1);
        apprating3 = (ProgressBar) view.findViewById(R.id.pb_progressbar2);
        apprating4 = (ProgressBar) view.findViewById(R.id.pb_progressbar3);
        apprating5 = (ProgressBar) view.findViewById(R.id.pb_progressbar4);
        button_more = (Button) view.findViewById(R.id.more_button);

        // The rating summary and the first comment page are requested one after the other; the
        // first page compares clientList with its own response count, while later pages compare it
        // with counts from the summary.
        loadAllCommentData();
        loadCommentData(pagesize,pageindex,id);

        Button btn = (Button) view.findViewById(R.id.detail_app_pl_btn);
        // The write-comment button is shown only when preferences hold a stored "CurrentUser".
        if (getCurrent() == null) {
            btn.setVisibility(View.GONE);
        } else {
            btn.setVisibility(View.VISIBLE);
        }

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), AppCommentActivity.class);
                intent.putExtra("id", id);
                // Request code 202 is matched in onActivityResult, where result code 203 reloads
                // the first page.
                startActivityForResult(intent, 202);
            }
        });
    }

    /**
     * Loads and caches the stored user the same way getCurrent does, but returns nothing.
     */
    protected void changeCurrent() {
        if (current == null) {
            current = getSharedPreferences().getObject("CurrentUser", UserDto.class);
        }
    }

    /**
     * Reads "CurrentUser" from preferences lazily; a non-null result is kept for the fragment's
     * life, while a null result is read again on the next call.
     */
    protected UserDto getCurrent() {
        if (current == null) {
            current = getSharedPreferences().getObject("CurrentUser", UserDto.class);
        }
        return current;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 202:
                switch (resultCode) {
                    case 203:
                        loadCommentData(pagesize, 1, id);
                        break;
                    default:
                        return;
                }
                break;
            default:
                return;
        }
    }

    /**
     * Fetches the rating summary for this app and fills the average star bar and the five per-star
     * progress bars.
     */
    private void loadAllCommentData() {
        SaaSClient.Getstarlevel(getApplicationContext(), id, new HttpResponseHandler<StarlevelResponseDto>() {
            @Override
            public void onSuccess(StarlevelResponseDto result) {
                try {
                    // The sum is kept in counts, both as the max of every bar and for the
                    // end-of-list check in LodmoreData.
                    counts = result.getSum();
                    BigDecimal star = result.getAvg();
                    // A null average or null items list throws here; the catch below logs it, and
                    // the loading indicator is still hidden afterwards.
                    float starlevels = star.floatValue();
                    avgstar.setRating(starlevels);
                    List<StarsItemDto> item = result.getItems();
                    // Level 5 goes to apprating1 down to level 2 on apprating4, and any other
                    // level, 1 included, falls to apprating5; with a sum of 10 and four 5-star
                    // ratings, the first bar has max 10 and progress 4, so it is 40% full.
                    for (StarsItemDto starsItemDto : item) {
                        BigDecimal stars = starsItemDto.getLevel();
                        float starlevel = stars.floatValue();
                        if (starlevel == 5) {
                            apprating1.setMax(counts);
                            apprating1.setProgress(starsItemDto.getNumber());
                        } else if (starlevel == 4) {
                            apprating2.setMax(counts);
                            apprating2.setProgress(starsItemDto.getNumber());
                        } else if (starlevel == 3) {
                            apprating3.setMax(counts);
                            apprating3.setProgress(starsItemDto.getNumber());
                        } else if (starlevel == 2) {
                            apprating4.setMax(counts);
                            apprating4.setProgress(starsItemDto.getNumber());
                        } else {
                            apprating5.setMax(counts);
                            apprating5.setProgress(starsItemDto.getNumber());
                        }
                    }
                } catch (Exception e) {
                    L.e(TAG, e.toString());
                }
                // Runs after the try block, so the indicator is hidden whether or not the parsing
                // threw.
                com.zalletia.saas.util.T.hideLoading();
            }

            @Override
            public void onFailure(int code, String error) {
                com.zalletia.saas.util.T.hideLoading();
                // The no-network status code gets its own fixed message; any other failure shows
                // the busy text followed by the server's error.
                if (code == SharedPreferencesConstant.NoNetworkStatusCode) {
                    com.zalletia.saas.util.T.showLong(getApplicationContext(), SharedPreferencesConstant.NoNetworkMessage);
                } else {
                    com.zalletia.saas.util.T.showLong(getApplicationContext(), "系统繁忙，请稍后再试..." + error);
                }
            }
        });
    }

    protected void LodmoreData() {
        // The page number moves forward only when its page has arrived, so a tap while a request
        // is running skips no page, and the next tap after a failure asks for the same page again.
        final int nextpage = currentpage + 1;
        if (loadfinish) {
            loadfinish = false;
            SaaSClient.GetAppComment(getApplicationContext(), id, nextpage, pagesize, new HttpResponseHandler<AppCommentResponseDto>() {
                @Override
                public void onSuccess(AppCommentResponseDto result) {
                    currentpage = nextpage;
                    try {
                        // Drops the more button if it is a footer of the list before the list is
                        // redrawn.
                        if (appstore_pl.getFooterViewsCount() > 0) appstore_pl.removeFooterView(button_more);
                        // A page counts as new data only if both the total and the returned list
                        // are non-empty; null entries are skipped when appending.
                        if (result.getCount() > 0 && result.getConments() != null && result.getConments().size() > 0) {
                            commentsize = result.getConments().size();
                            for (AppCommentDto c : result.getConments()) {
                                if (c != null) {
                                    clientList.add(c);
                                }
                            }
                            // Hides the button once the loaded count matches the summary total;
                            // with 14 ratings and 6 per page, the sizes go 6, 12, 14, and the
                            // button hides after the second tap.
                            if (clientList.size() == counts) {
                                button_more.setVisibility(View.GONE);
                            }
                            // Rebuilds the adapter and recomputes the list height so that the
                            // taller list shows every loaded row.
                            showcomment();
                            System.out.print(clientList.size());
                        } else {
                            button_more.setVisibility(View.GONE);
                            com.zalletia.saas.util.T.showLong(getActivity(), "已经没有评论数据了");
                        }
                        detail_comment.notifyDataSetChanged();
                        // The guard is released only here, at the end of the success handling.
                        loadfinish = true;
                    } catch (Exception e) {
                        L.e(TAG, e.toString());
                    }
                    com.zalletia.saas.util.T.hideLoading();
                }

                @Override
                public void onFailure(int code, String error) {
                    // On failure the flag is released too, so the user can tap again.
                    if (appstore_pl.getFooterViewsCount() > 0) appstore_pl.removeFooterView(button_more);
                    loadfinish = true;
                    com.zalletia.saas.util.T.hideLoading();
                    if (code == SharedPreferencesConstant.NoNetworkStatusCode) {
                        com.zalletia.saas.util.T.showLong(getApplicationContext(), SharedPreferencesConstant.NoNetworkMessage);
                    } else {
                        com.zalletia.saas.util.T.showLong(getApplicationContext(), "系统繁忙，请稍后再试..." + error);
                    }
                }
            });
        }
    }

    /**
     * Clears clientList, then fetches one page; the parameters hide the fields of the same name
     * inside this method.
     */
    private void loadCommentData(int pagesize, int pageindex, int appid) {
        // The clear runs before the request goes out, so the list stays empty until the response
        // arrives.
        clientList.clear();
        SaaSClient.GetAppComment(getApplicationContext(), appid, pageindex, pagesize, new HttpResponseHandler<AppCommentResponseDto>() {
            @Override
            public void onSuccess(AppCommentResponseDto result) {
                try {
                    String count = String.valueOf(result.getCount());
                    comment_count.setText(count + "份评分");
                    if (result.getCount() > 0 && result.getConments() != null) {
                        for (AppCommentDto c : result.getConments()) {
                            if (c != null) {
                                clientList.add(c);
                            }
                        }
                    }
                    // With 4 comments in all and 6 per page, everything arrives at once and the
                    // button hides; with 14 in all, 6 is not 14 and it shows.
                    if (clientList.size() == Integer.valueOf(count)) {
                        button_more.setVisibility(View.GONE);
                    } else {
                        button_more.setVisibility(View.VISIBLE);
                    }
                    // currentpage is set to 1 and the more listener attached only when more than
                    // two comments came back.
                    if (clientList.size() > 2) {
                        currentpage = 1;
                        button_more.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                LodmoreData();
                            }
                        });
                    }
                    // showcomment is skipped for an empty result, so the list keeps its previous
                    // adapter.
                    if (clientList.size() > 0) {
                        showcomment();
                    }
                } catch (Exception e) {
                    L.e(TAG, e.toString());
                }
                com.zalletia.saas.util.T.hideLoading();
            }

            @Override
            public void onFailure(int code, String error) {
                com.zalletia.saas.util.T.hideLoading();
                if (code == SharedPreferencesConstant.NoNetworkStatusCode) {
                    com.zalletia.saas.util.T.showLong(getApplicationContext(), SharedPreferencesConstant.NoNetworkMessage);
                } else {
                    com.zalletia.saas.util.T.showLong(getApplicationContext(), "系统繁忙，请稍后再试..." + error);
                }
            }
        });
    }

    protected void showcomment() {
        // Null data and mapping arrays are passed because getCount and getView are overridden and
        // read clientList directly.
        detail_comment = new SimpleAdapter(getActivity(), null, R.layout.list_item_comment, null, null) {
            @Override
            public int getCount() {
                return clientList.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View localView;
                // Reuses a recycled row view when the list supplies one and inflates a new one
                // otherwise.
                if (convertView != null) {
                    localView = convertView;
                } else {
                    localView = getActivity().getLayoutInflater().inflate(R.layout.list_item_comment, parent, false);
                }

                AppCommentDto appitem = clientList.get(position);

                // A comment whose isScreen is not 0 shows "***" in place of its title and content.
                String title = "***";
                String content = "***";
                if (appitem.getIsScreen() == 0) {
                    title = appitem.getTitle().trim();
                    content = appitem.getContent().trim();
                }


                ((TextView) localView.findViewById(R.id.comment_title)).setText(title);
                // Keeps only the text before the first space of the time, so "day time" shows as
                // "day"; a time with no space is shown whole.
                String[] s = appitem.getTime().split(" ");
                final TextView tvcontent = ((TextView) localView.findViewById(R.id.comment_conent));
                tvcontent.setText(content);

                ((TextView) localView.findViewById(R.id.comment_user)).setText(appitem.getName() + "    " + s[0]);
                RatingBar comment_start = (RatingBar) localView.findViewById(R.id.comment_start);
                BigDecimal stars = appitem.getStarlevel();
                // The BigDecimal star level is turned into a float for the RatingBar.
                float starlevel = stars.floatValue();
                comment_start.setRating(starlevel);

                return localView;
            }
        };

        //仅用于测量列表项高度
        detail_comment2 = new SimpleAdapter(getActivity(), null, R.layout.list_item_comment, null, null) {
            @Override
            public int getCount() {
                return clientList.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View localView;
                if (convertView != null) {
                    localView = convertView;
                } else {
                    localView = getActivity().getLayoutInflater().inflate(R.layout.list_item_comment, parent, false);
                }
                return localView;
            }
        };

        appstore_pl.setAdapter(detail_comment);

        //使适配器重新计算高度
        int totalHeight_rmtj = 0;
            // Measures each empty row with unspecified size specs, then pads it by content length:
            // more than 100 characters adds 150, 51 to 100 adds 100, and anything shorter adds 20.
            for (int i = 0; i < detail_comment.getCount(); i++) {
                View listItem = detail_comment2.getView(i, null, appstore_pl);
                listItem.measure(0, 0);
                Log.i("test", "height===============" + listItem.getMeasuredHeightAndState());
                // The raw content is used even for screened comments, so it must be non-null; with
                // an empty row of 200 px and comments of 30, 80 and 120 characters, the total is
                // 220 + 300 + 350 = 870.
                if (clientList.get(i).getContent().toString().length()>100){
                    totalHeight_rmtj += listItem.getMeasuredHeight()+150;
                }else if (clientList.get(i).getContent().toString().length()>50 && clientList.get(i).getContent().toString().length()<=100){
                    totalHeight_rmtj += listItem.getMeasuredHeight()+100;
                }else {
                    totalHeight_rmtj += listItem.getMeasuredHeight()+20;
                }
            }
            ViewGroup.LayoutParams params_rmtj = appstore_pl.getLayoutParams();
            // Adds the row count in pixels, so the example above becomes 873; the list gets this
            // fixed height and does not scroll on its own.
            params_rmtj.height = appstore_pl.getCount() + totalHeight_rmtj;
            appstore_pl.setLayoutParams(params_rmtj);
    }

    /**
     * Builds the recommendation list: apps are sorted by sort value and tags by order number, and
     * then, tag by tag, the matching apps are added, so the output is grouped by tag order and
     * sorted by app order inside each tag.
     */
    private void loadData() {
        applist = GetAppDbBean();
        // An empty or null database result returns before initList, so the list is given no
        // adapter.
        if (applist == null || applist.size() == 0) {
            return;
        }

        // Sorts ascending by sort value; Collections.sort is stable, so apps with equal values
        // keep the order the query returned them in.
        Collections.sort(applist, new Comparator<AppDbBean>() {
            @Override
            public int compare(AppDbBean o1, AppDbBean o2) {
                int i;
                if (o1.getSort() < o2.getSort()) {
                    i = -1;
                } else if (o1.getSort() == o2.getSort()) {
                    i = 0;
                } else {
                    i = 1;
                }
                return i;
            }
        });

        DbHelper<TagDbBean> tagbean = new DbHelper<TagDbBean>();
        // Only tags flagged isShowOnStore = 1 become groups; an app whose tag is not among them
        // never appears.
        List<TagDbBean> appTypes = tagbean.queryForEq(getApplicationContext(), TagDbBean.class, "isShowOnStore", 1);

        Collections.sort(appTypes, new Comparator<TagDbBean>() {
            @Override
            public int compare(TagDbBean o1, TagDbBean o2) {
                int i;
                if (o1.getOrderNumber() < o2.getOrderNumber()) {
                    i = -1;
                } else if (o1.getOrderNumber() == o2.getOrderNumber()) {
                    i = 0;
                } else {
                    i = 1;
                }
                return i;
            }
        });

        appList_tj = new ArrayList<AppStoreItem>();
        for (TagDbBean tag : appTypes) {
            for (AppDbBean app : applist) {
                // An app is kept only when its tag matches, its status is 0, it is flagged to show
                // on the store, and it is not the app this screen is about.
                if ((app.getTid() == tag.getTid()) && (app.getStatus() == 0) && (app.isIsshowonstore())&&(app.getAppid()!=id)) {
                    AppStoreItem appitem = new AppStoreItem();
                    String images = app.getImages();

                    if (images != null) {
                        // The comma-separated image string becomes the item's image array; a null
                        // string leaves the array unset.
                        String[] imageArray = images.split(",");
                        appitem.setImages(imageArray);
                    }
                    appitem.setDesc(app.getDesc());
                    appitem.setImg(app.getIcon());
                    appitem.setTitle(app.getAppname());
                    appitem.setDownload(app.getDownloadurl());
                    appitem.setPackagename(app.getPackagename());
                    appitem.setVersion(app.getVersion());
                    appitem.setTarget(app.getTarget());
                    appitem.setId(app.getAppid());
                    appitem.setUrl(app.getUrl());
                    appitem.setIsshowconment(app.isIsshowconment());
                    appitem.setCode(app.getAppcode());
                    appList_tj.add(appitem);
                }

            }
        }
        initList();
    }

    private List<AppDbBean> GetAppDbBean() {
        DbHelper<AppDbBean> appbean = new DbHelper<AppDbBean>();
        return appbean.queryForAll(getApplicationContext(), AppDbBean.class);
    }

    /**
     * The host activity is the Context for every database, preference and network call in this
     * fragment.
     */
    private Context getApplicationContext() {
        return getActivity();
    }

    /**
     * Attaches an adapter over appList_tj, sizes the list to fit all its rows, and opens a detail
     * screen when a row is tapped.
     */
    protected void initList() {
        SimpleAdapter Adapter_tj = new SimpleAdapter(getActivity(), null, R.layout.list_item_appstore, null, null) {
            @Override
            public int getCount() {
                return appList_tj.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View localView;
                if (convertView != null) {
                    localView = convertView;
                } else {
                    localView = getActivity().getLayoutInflater().inflate(R.layout.list_item_appstore, parent, false);
                }
                AppStoreItem appitem = appList_tj.get(position);

                ((TextView) localView.findViewById(R.id.list_item_app_title)).setText(appitem.getTitle());
                ((TextView) localView.findViewById(R.id.list_item_app_desc)).setText(appitem.getDesc());
                ImageView imgImageView = (ImageView) localView.findViewById(R.id.list_item_app_img);
                AsynImageLoader loader = new AsynImageLoader();
                // The icon is cached under a folder named after the app id, with the MD5 of the
                // icon URL as the file name, the same scheme initDesc uses for screenshots.
                String fileName = MD5Util.MD5(appitem.getImg());
                String localpath = SaaSApplication.getInstance().getMyFilesDir("AppImgs/" + appitem.getId()).getPath() + "/" + fileName;
                loader.showImageAsyn2(getActivity(), imgImageView, localpath, appitem.getImg(), R.drawable.icon_loading);

                BaseActivity activity = (BaseActivity) getActivity();
                return localView;
            }
        };

        appstore_tj.setAdapter(Adapter_tj);

        //使适配器重新计算高度
        int totalHeight_rmtj = 0;
        // Unlike the comment list, rows here are measured with their real content through the same
        // adapter, so no length padding is added.
        for (int i = 0; i < Adapter_tj.getCount(); i++) {
            View listItem = Adapter_tj.getView(i, null, appstore_tj);
            listItem.measure(0, 0);
            totalHeight_rmtj += listItem.getMeasuredHeight();
        }

        // Adds one pixel for each row on top of the measured heights.
        totalHeight_rmtj += Adapter_tj.getCount();

        // Replaces the layout params with LinearLayout ones of full width and the computed height.
        LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, totalHeight_rmtj);
        appstore_tj.setLayoutParams(ll_params);

        appstore_tj.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final AppStoreItem item = appList_tj.get(position);
                Intent intent = new Intent(getActivity(), AppDetailActivity.class);
                // Passes the item as the "data" extra, which the next detail screen's tabs read in
                // onCreate.
                intent.putExtra("data", item);
                startActivity(intent);
            }
        });
    }

    /**
     * Loads the user's install records and the stored user first, then builds and shows the
     * recommendation list.
     */
    private void initTj() {
        appstore_tj = (ListView) view.findViewById(R.id.activity_appstore_tj);
        loadUserAppInstallData();
        loadData();
    }

    /**
     * Creates the preferences helper once, on first use; synchronized so that two callers cannot
     * both create it.
     */
    protected synchronized SharedPreferencesUtils getSharedPreferences() {
        if (sharedPreferencesUtils == null) {
            sharedPreferencesUtils = new SharedPreferencesUtils(getActivity());
        }
        return sharedPreferencesUtils;
    }
    private SharedPreferencesUtils sharedPreferencesUtils;

    private void loadUserAppInstallData() {
        install_applist = GetUserAppInstallDbBean();
        userDto = getSharedPreferences().getObject("CurrentUser", UserDto.class);
    }

    /**
     * Queries install records for the userid from the arguments, which is 0 when newInstance got
     * no user.
     */
    private List<UserAppInstallDbBean> GetUserAppInstallDbBean() {
        DbHelper<UserAppInstallDbBean> appbean = new DbHelper<UserAppInstallDbBean>();
        Map<String, Object> where = new HashMap<>();
        where.put("userid", userid);
        return appbean.queryForFieldValues(getApplicationContext(), UserAppInstallDbBean.class, where);
    }

    /**
     * Creates a tab for the given title and app item; item must be non-null, the four user fields
     * are stored only when userDto is non-null, and every key must match what onCreate reads.
     */
    public static TabFragment newInstance(String str, AppStoreItem item, UserDto userDto) {
        TabFragment tabFragment = new TabFragment();
        Bundle bundle = new Bundle();
        bundle.putString("seltab", str);
        bundle.putString("appTitle", item.getTitle());
        bundle.putString("appDesc", item.getDesc());
        bundle.putStringArray("images", item.getImages());
        bundle.putInt("id", item.getId());
        if (userDto != null) {
            bundle.putInt("userid", userDto.getUserid());
            bundle.putInt("eid", userDto.getEid());
            bundle.putString("username", userDto.getUsername());
            bundle.putString("name", userDto.getName());
        }
        bundle.putString("capacity", item.getCapacity());
        bundle.putString("fees", item.getFees());
        bundle.putString("developer", item.getDeveloper());
        bundle.putString("updata", item.getUpdated());
        bundle.putString("version", item.getVersion());
        bundle.putBoolean("isshowncomment", item.isIsshowconment());

        tabFragment.setArguments(bundle);
        return tabFragment;
    }
}
