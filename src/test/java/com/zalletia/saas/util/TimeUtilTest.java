package com.zalletia.saas.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** Message times: stored as text, read back for the chat's time gaps, shown short in the lists. */
@RunWith(RobolectricTestRunner.class)
public class TimeUtilTest {

    private static final String STORED = "yyyy-MM-dd HH:mm:ss";

    @Test
    public void storedTimesReadBackAndSortAsText() {
        Calendar c = Calendar.getInstance();
        c.set(2021, Calendar.MARCH, 7, 9, 5, 30);
        // Clear the milliseconds: stored text keeps whole seconds, so only then can the round trip
        // match exactly.
        c.set(Calendar.MILLISECOND, 0);
        String morning = TimeUtil.getTime(c.getTime(), STORED);
        assertEquals("2021-03-07 09:05:30", morning);
        assertEquals(c.getTimeInMillis(), TimeUtil.getDateTime(morning).getTime());

        // The chat shows a time again once 15 minutes separate two messages.
        c.add(Calendar.MINUTE, 15);
        String later = TimeUtil.getTime(c.getTime(), STORED);
        // 15 minutes is 900,000 ms.
        assertEquals(15 * 60 * 1000L, TimeUtil.getDateTime(later).getTime() - TimeUtil.getDateTime(morning).getTime());

        // Groups are ordered by this text, so it must sort like the times.
        c.set(Calendar.HOUR_OF_DAY, 10);
        // Zero-padded fields make text order the same as time order, e.g. "09:05:30" before
        // "09:20:30".
        assertTrue(morning.compareTo(later) < 0);
        assertTrue(later.compareTo(TimeUtil.getTime(c.getTime(), STORED)) < 0);
    }

    @Test
    public void listTimesAreShortForRecentDays() {
        Calendar c = Calendar.getInstance();
        // A fixed time of day; only the day changes below, so each label keeps 12:34.
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 34);
        assertEquals("12:34", TimeUtil.getChatTime(c.getTimeInMillis()));
        c.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals("昨天 12:34", TimeUtil.getChatTime(c.getTimeInMillis()));
        c.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals("前天 12:34", TimeUtil.getChatTime(c.getTimeInMillis()));
        // Older than the day before yesterday shows the full date with the time.
        c.set(2021, Calendar.MARCH, 7);
        assertEquals("2021-03-07 12:34", TimeUtil.getChatTime(c.getTimeInMillis()));
    }
}
