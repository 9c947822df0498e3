package com.zalletia.saas.activity;

import static com.zalletia.saas.JobTests.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalletia.saas.JobTests;
import com.zalletia.saas.R;
import com.zalletia.saas.stub.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import hirondelle.date4j.DateTime;

/**
 * An OA affair of the day view (WorkDayActivity lists the OA service's pending affairs of the
 * chosen day and opens one in OaDetailActivity): the header, the current step and the form's
 * fields show.
 */
@RunWith(RobolectricTestRunner.class)
public class OaAffairJobTest {

    @Before
    public void setUp() throws Exception {
        JobTests.freshState();
        // The calendar app is bought.
        BackendServer.start().markPaid(2);
        JobTests.logIn("zhangwei");
    }

    /** The position of the given day in the month grid, or -1. */
    private static int position(GridView grid, DateTime day) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((DateTime) grid.getAdapter().getItem(i)).isSameDayAs(day)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void yesterdaysPendingLeaveRequestShowsItsStepAndFormFields() throws Exception {
        // The day view, as the calendar app's link opens it.
        WorkDayActivity day = JobTests.openLink("saas://urlauth?activity=theday", WorkDayActivity.class);

        // The affair came in yesterday: that day is picked in the month grid (the previous month
        // when today is the first day shown).
        View calendar = day.findViewById(R.id.calendar1);
        GridView grid = calendar.findViewById(R.id.calendar_gridview);
        // date4j's today in the default zone minus one day. On the 1st of a month this is the last
        // day of the previous month.
        DateTime yesterday = DateTime.today(TimeZone.getDefault()).minusDays(1);
        if (position(grid, yesterday) < 0) {
            // A single step back is enough, since yesterday is at most one month earlier.
            calendar.findViewById(R.id.left).performClick();
        }
        int cell = position(grid, yesterday);
        // Passes the cell's view along with its position, as a real tap would.
        grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);

        // The second section lists the OA affairs of that day.
        LinearLayout sections = day.findViewById(R.id.agendaList);
        // Only the second section, index 1, lists OA affairs, and it holds the day's one affair.
        JobTests.await(() -> sections.getChildCount() == 2
                && ((ListView) sections.getChildAt(1).findViewById(R.id.lv_agenda)).getAdapter().getCount() == 1);
        ListView affairs = sections.getChildAt(1).findViewById(R.id.lv_agenda);
        assertEquals(1, affairs.getAdapter().getCount());
        View row = affairs.getAdapter().getView(0, null, affairs);
        assertEquals("09:30", text(row, R.id.time));
        assertEquals("李娜申请年假一天", text(row, R.id.title));

        affairs.performItemClick(row, 0, 0);
        OaDetailActivity screen = JobTests.next(day, OaDetailActivity.class);
        assertEquals("李娜的请假单", text(screen, R.id.taskid));
        assertEquals("研发部", text(screen, R.id.creatername));
        assertEquals("部门审批", text(screen, R.id.currentstep));
        // The start time shows the day in the YYYY-MM-DD form that date4j formats.
        assertEquals(yesterday.format("YYYY-MM-DD"), text(screen, R.id.start_time));
        // The form fields fill after a later load, so it waits on the name before reading them.
        JobTests.await(() -> text(screen, R.id.name).equals("李娜"));
        assertEquals("李娜", text(screen, R.id.name));
        assertEquals("研发部", text(screen, R.id.department));
        assertEquals("工程师", text(screen, R.id.job));
        assertEquals("年假", text(screen, R.id.leave_category));
        assertEquals("家中有事", text(screen, R.id.Leave_reson));
        // A one-day leave shows "1".
        assertEquals("1", text(screen, R.id.alltimeday));
    }
}
