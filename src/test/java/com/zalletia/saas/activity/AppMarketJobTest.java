/*
 * Drives the app store screen and its detail screen in Robolectric against the stub backend, each
 * test resetting seed data and statics first. The two row helpers read titles in different ways.
 * rows builds every position from the adapter, so it does not matter what is drawn, and shownRows
 * reads only the list's laid-out children, so it reflects scrolling. The server's answers arrive
 * asynchronously, so each test polls with JobTests.await until the list, the indicator or the
 * comments are filled before asserting. Comments are written through AppCommentActivity and stored
 * at the backend before the store is built, so they show up on its detail screen.
 */
package com.zalletia.saas.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalletia.saas.JobTests;
import com.zalletia.saas.R;
import com.zalletia.saas.bean.AppStoreItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app store as the start opens it: the server's ads and its apps under their tags, a search
 * by name, and an app's row opening its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class AppMarketJobTest {

    @Before
    public void setUp() throws Exception {
        // Without this reset, comments written by the paging test or a database left open by an
        // earlier test would still be there and change the counts below.
        JobTests.freshState();
    }

    /** The titles the store's list shows, tag headers and apps in order. */
    private static List<String> rows(ListView list) {
        List<String> titles = new ArrayList<>();
        // Until the server's list arrives the ListView has no adapter, so this yields an empty
        // list and await keeps polling instead of throwing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Passing a null convertView inflates a fresh row for each position, so rows that are
            // off screen are counted too.
            titles.add(title(list.getAdapter().getView(i, null, list)));
        }
        return titles;
    }

    /** The titles of the rows the list has on screen. */
    private static List<String> shownRows(ListView list) {
        List<String> titles = new ArrayList<>();
        // Only rows that the layout has placed are children, so after a scroll this list holds the
        // visible window rather than the whole data set.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(title(list.getChildAt(i)));
        }
        return titles;
    }

    private static String title(View row) {
        TextView app = row.findViewById(R.id.list_item_app_title);
        // App rows carry list_item_app_title and tag headers carry list_item_apptag_title, so the
        // header's view is read only when the app view is absent.
        return (app != null ? app : (TextView) row.findViewById(R.id.list_item_apptag_title)).getText().toString();
    }

    @Test
    public void theStoreShowsAdsAndTaggedAppsSearchesAndOpensAnApp() throws Exception {
        AppStoreActivity store = Robolectric.buildActivity(AppStoreActivity.class).setup().get();
        ListView list = store.findViewById(R.id.activity_appstore_rmtj);
        ViewGroup dots = store.findViewById(R.id.layout_viewpager_indicator);
        // The rows and the ad indicator come from separate server answers, so the test waits for
        // both before asserting either one.
        JobTests.await(() -> rows(list).size() == 5 && dots.getChildCount() > 0);
        assertEquals(Arrays.asList("办公", "移动考勤", "日程预约", "沟通", "企业服务号"), rows(list));
        assertEquals(View.VISIBLE, store.findViewById(R.id.activity_appstore_llad).getVisibility());
        assertEquals(2, dots.getChildCount());

        TextView search = store.findViewById(R.id.store_edit);
        search.setText("日程");
        // This is asserted without waiting, so the filter must run synchronously on the text
        // change. 日程 keeps 日程预约 and also keeps the 办公 and 沟通 rows.
        assertEquals(Arrays.asList("办公", "日程预约", "沟通"), rows(list));
        search.setText("没有这个应用");
        assertEquals(View.VISIBLE, store.findViewById(R.id.tv_no).getVisibility());
        assertEquals("暂无符合条件的数据", JobTests.text(store, R.id.tv_no));
        // Clearing the search restores all five rows, so position 2 below is 日程预约 again.
        search.setText("");

        // The detail intent carries the tapped item as the serializable extra "data", and its id,
        // code and fees are checked against the seed.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Intent detail = JobTests.started(store, AppDetailActivity.class);
        AppStoreItem app = (AppStoreItem) detail.getSerializableExtra("data");
        assertEquals(2, app.getId());
        assertEquals("calendar", app.getCode());
        assertEquals("199元/年", app.getFees());
    }

    @Test
    public void scrollingTheStoreShowsTheRowsBelow() throws Exception {
        AppStoreActivity store = Robolectric.buildActivity(AppStoreActivity.class).setup().get();
        ListView list = store.findViewById(R.id.activity_appstore_rmtj);
        JobTests.await(() -> rows(list).size() == 5 && list.getChildCount() > 0);
        // Scrolling by one full list height pushes the first two rows out of view, which leaves
        // the last three as children.
        list.scrollListBy(list.getHeight());
        assertEquals(Arrays.asList("日程预约", "沟通", "企业服务号"), shownRows(list));
    }

    @Test
    public void scrollingTheMarketTabShowsTheRowsBelow() throws Exception {
        JobTests.logIn("zhangwei");
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        // Tapping the market tab inflates the store's list inside the main screen, so the first
        // wait is for that view to exist at all.
        main.findViewById(R.id.rl_yunshichang).performClick();
        JobTests.await(() -> main.findViewById(R.id.activity_appstore_rmtj) != null);
        ListView list = main.findViewById(R.id.activity_appstore_rmtj);
        JobTests.await(() -> rows(list).size() == 5 && list.getChildCount() > 0);
        list.scrollListBy(list.getHeight());
        assertEquals(Arrays.asList("日程预约", "沟通", "企业服务号"), shownRows(list));
    }

    @Test
    public void tappingMoreTwiceWhileCommentsLoadStillShowsEveryComment() throws Exception {
        // A logged-in user is needed to post comments; each comment screen is given id 1, the app
        // at store row 1.
        JobTests.logIn("zhangwei");
        // 移动考勤 has two comments; eleven more make three pages of six.
        for (int i = 1; i <= 11; i++) {
            Intent write = new Intent(RuntimeEnvironment.getApplication(), AppCommentActivity.class).putExtra("id", 1);
            AppCommentActivity comment = Robolectric.buildActivity(AppCommentActivity.class, write).setup().get();
            ((EditText) comment.findViewById(R.id.edheadline)).setText("评论" + i);
            ((EditText) comment.findViewById(R.id.edcomment)).setText("第" + i + "条");
            ((RatingBar) comment.findViewById(R.id.score)).setRating(4);
            comment.findViewById(R.id.head_TitleActionBtn).performClick();
            // Each comment screen finishes only after the server has stored the comment, so all
            // eleven exist before the store is built.
            JobTests.await(comment::isFinishing);
        }
        AppStoreActivity store = Robolectric.buildActivity(AppStoreActivity.class).setup().get();
        ListView apps = store.findViewById(R.id.activity_appstore_rmtj);
        JobTests.await(() -> rows(apps).size() == 5);
        // Row 1 is 移动考勤, the app whose comments were written above.
        apps.performItemClick(apps.getAdapter().getView(1, null, apps), 1, 1);
        AppDetailActivity detail = JobTests.next(store, AppDetailActivity.class);
        ViewGroup tabs = detail.findViewById(R.id.id_stickynavlayout_indicator);
        // The second tab of the sticky navigation shows the comments list and its more button.
        tabs.getChildAt(1).performClick();
        ListView comments = detail.findViewById(R.id.activity_appstore_pl);
        View more = detail.findViewById(R.id.more_button);
        JobTests.await(() -> comments.getCount() == 6);
        // The second tap lands while the page asked for by the first one is still loading. With 2
        // + 11 = 13 comments in pages of six, the count should go 6, 12, 13, with no page lost or
        // repeated.
        more.performClick();
        more.performClick();
        JobTests.await(() -> comments.getCount() == 12);
        more.performClick();
        JobTests.await(() -> comments.getCount() == 13);
        assertEquals(13, comments.getCount());
        // Position 12 holds "好用", a seeded comment and not one of the 评论 written here, so the
        // seeded comments come after the new ones.
        assertEquals("好用", JobTests.text(comments.getAdapter().getView(12, null, comments), R.id.comment_title));
    }
}
