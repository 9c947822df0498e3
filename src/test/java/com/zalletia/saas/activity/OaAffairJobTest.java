package com.zalletia.saas.activity;

import static com.zalletia.saas.JobTests.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;

import com.zalletia.saas.JobTests;
import com.zalletia.saas.R;
import com.zalletia.saas.net.Pushhttp;
import com.zalletia.saas.remote.dtos.PendingAffairDetail;
import com.zalletia.saas.util.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * An OA affair of the day view (WorkDayActivity lists the OA service's pending affairs and opens
 * one in OaDetailActivity): the header, the current step and the form's fields show.
 */
@RunWith(RobolectricTestRunner.class)
public class OaAffairJobTest {

    @Before
    public void setUp() throws Exception {
        JobTests.freshState();
        JobTests.logIn("zhangwei");
    }

    @Test
    public void aPendingLeaveRequestShowsItsStepAndFormFields() throws Exception {
        // As the day view fetches them for the user (username@eid.com) and keeps today's.
        List<PendingAffairDetail> affairs = Pushhttp.queryPendingAffairList("", "zhangwei@1.com",
                new SharedPreferencesUtils(RuntimeEnvironment.getApplication()));
        assertEquals(1, affairs.size());
        PendingAffairDetail affair = affairs.get(0);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), affair.getNodeStartDate().split(" ")[0]);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OaDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("PendingAffairDetail", affair);
        intent.putExtras(bundle);

        OaDetailActivity screen = Robolectric.buildActivity(OaDetailActivity.class, intent).setup().get();
        assertEquals("李娜的请假单", text(screen, R.id.taskid));
        assertEquals("研发部", text(screen, R.id.creatername));
        assertEquals("部门审批", text(screen, R.id.currentstep));
        JobTests.await(() -> text(screen, R.id.name).equals("李娜"));
        assertEquals("李娜", text(screen, R.id.name));
        assertEquals("研发部", text(screen, R.id.department));
        assertEquals("工程师", text(screen, R.id.job));
        assertEquals("年假", text(screen, R.id.leave_category));
        assertEquals("家中有事", text(screen, R.id.Leave_reson));
        assertEquals("1", text(screen, R.id.alltimeday));
    }
}
