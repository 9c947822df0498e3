/*
 * Builds SortModel rows the way the contact list does and sorts them with PinyinComparator. It
 * then drives a SideBar with hand-made touch events; the bar's listener asks SortAdapter for the
 * first row of the touched letter. Both tests use the same sorted list of eight names, so that
 * order fixes the row numbers the side bar test expects.
 */
package com.zalletia.saas.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The contact list's pinyin order and the row the A-Z side index jumps to. */
@RunWith(RobolectricTestRunner.class)
public class PinyinIndexTest {

    private final CharacterParser characterParser = CharacterParser.getInstance();

    /** Fills a row the way the contact list does: the pinyin's first letter, else "#". */
    private SortModel contact(String name) {
        SortModel sortModel = new SortModel();
        sortModel.setName(name);
        // Takes the first letter of the pinyin, upper-cased. "张三" gives "zhangsan", so "Z", and
        // "Tom" gives "T". "123" gives "1", which fails the A-Z match and becomes "#".
        String sortString = characterParser.getSelling(name).substring(0, 1).toUpperCase();
        sortModel.setSortLetters(sortString.matches("[A-Z]") ? sortString : "#");
        return sortModel;
    }

    private List<SortModel> sortedContacts() {
        List<SortModel> list = new ArrayList<SortModel>();
        for (String name : new String[]{"赵六", "123", "张三", "Tom", "李四", "章子怡", "阿明", "王五"}) {
            list.add(contact(name));
        }
        Collections.sort(list, new PinyinComparator());
        return list;
    }

    @Test
    public void contactsSortByPinyinWithOthersLast() {
        assertEquals("zhangsan", characterParser.getSelling("张三"));
        List<String> names = new ArrayList<String>();
        for (SortModel m : sortedContacts()) {
            names.add(m.getSortLetters() + ":" + m.getName());
        }
        // "#" sorts after every letter, even though "#" comes before "A" as a character.
        assertEquals("[A:阿明, L:李四, T:Tom, W:王五, Z:张三, Z:章子怡, Z:赵六, #:123]", names.toString());
    }

    /** Touches the bar at the middle of a letter's slot and returns the row the list would jump to. */
    private int jumpFor(SideBar sideBar, final SortAdapter adapter, int letterIndex, final TextView dialog) {
        // -2 marks that the listener never fired, which keeps it apart from -1, the adapter's
        // answer for a letter with no row.
        final int[] position = {-2};
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                position[0] = adapter.getPositionForSection(s.charAt(0));
            }
        });
        long now = SystemClock.uptimeMillis();
        // Aims at the middle of the letter's 20 px slot. For index 25 (Z), y = 25 * 20 + 10 = 510.
        float y = letterIndex * 20 + 10;
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        // While the finger is down, the dialog TextView shows the touched letter.
        assertEquals(String.valueOf("ABCDEFGHIJKLMNOPQRSTUVWXYZ#".charAt(letterIndex)), dialog.getText().toString());
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y, 0));
        return position[0];
    }

    @Test
    public void sideBarLetterJumpsToFirstRowOfThatLetter() {
        List<SortModel> list = sortedContacts();
        SortAdapter adapter = new SortAdapter(RuntimeEnvironment.getApplication(), list, false, null, null, "");
        SideBar sideBar = new SideBar(RuntimeEnvironment.getApplication());
        TextView dialog = new TextView(RuntimeEnvironment.getApplication());
        sideBar.setTextView(dialog);
        // 27 slots (A-Z and #) of 20 px each.
        sideBar.layout(0, 0, 30, 27 * 20);

        // Rows 0 to 3 hold A, L, T and W, so the first Z row is 4.
        assertEquals(4, jumpFor(sideBar, adapter, 25, dialog)); // Z: 张三
        // 123 is the last of the eight rows, at index 7.
        assertEquals(7, jumpFor(sideBar, adapter, 26, dialog)); // #: 123
        assertEquals(-1, jumpFor(sideBar, adapter, 1, dialog)); // B: nobody, the list stays
    }
}
