/*
 * Loads the emoji table through FaceConversionUtil's singleton and checks the panel pages. It then
 * turns a picked face into text with addFace, and turns text back into ImageSpans with
 * getExpressionString. Pictures are compared by the top-left pixel of each decoded bitmap, which
 * relies on the native graphics mode set on the class.
 */
package com.zalletia.saas.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.zalletia.saas.R;
import com.zalletia.saas.remote.dtos.ChatEmoji;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** Chat emoji: a face picked in the panel is sent as its text code and shown again as the same picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceConversionUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pickedFaceTravelsAsTextAndComesBackAsItsPicture() {
        FaceConversionUtil faces = FaceConversionUtil.getInstace();
        // emojiLists is read on the next line, so this call has to come first.
        faces.getFileText(context);
        List<List<ChatEmoji>> pages = faces.emojiLists;
        assertTrue(pages.size() > 1);
        // Each page of the 7-column panel ends with the delete key.
        for (List<ChatEmoji> page : pages) {
            // Twenty faces plus the delete key make 21 slots, three rows of seven.
            assertEquals(21, page.size());
            assertEquals(R.drawable.face_del_icon, page.get(20).getId());
            assertEquals("", page.get(20).getCharacter());
        }

        // One face is taken from each of the first two pages; their pictures are checked below to
        // differ.
        ChatEmoji first = pages.get(0).get(2);
        ChatEmoji second = pages.get(1).get(0);
        SpannableString picked = faces.addFace(context, second.getId(), second.getCharacter(), 2f);
        assertEquals(second.getCharacter(), picked.toString());

        // The bracketed text is not a face and must stay plain, so exactly two spans are expected.
        String sent = "hi " + first.getCharacter() + picked + " [不是表情]";
        SpannableString shown = faces.getExpressionString(context, sent, 40, 2f);
        assertEquals(sent, shown.toString());
        ImageSpan[] spans = shown.getSpans(0, shown.length(), ImageSpan.class);
        assertEquals(2, spans.length);
        // "hi " is three characters long, so the first face starts at index 3.
        assertEquals(3, shown.getSpanStart(spans[0]));
        assertEquals(first.getCharacter(), sent.substring(shown.getSpanStart(spans[0]), shown.getSpanEnd(spans[0])));
        assertEquals(second.getCharacter(), sent.substring(shown.getSpanStart(spans[1]), shown.getSpanEnd(spans[1])));
        assertEquals(colorOf(first.getId()), colorOf(spans[0]));
        assertEquals(colorOf(second.getId()), colorOf(spans[1]));
        assertEquals(colorOf(second.getId()), colorOf(picked.getSpans(0, picked.length(), ImageSpan.class)[0]));
        // Guards the colour checks above: if both pictures shared a top-left pixel, those
        // comparisons could not tell them apart.
        assertNotEquals(colorOf(first.getId()), colorOf(second.getId()));
    }

    /**
     * Decodes the drawable resource afresh to get the expected pixel.
     */
    private int colorOf(int drawableId) {
        return BitmapFactory.decodeResource(context.getResources(), drawableId).getPixel(0, 0);
    }

    private int colorOf(ImageSpan span) {
        return ((BitmapDrawable) span.getDrawable()).getBitmap().getPixel(0, 0);
    }
}
