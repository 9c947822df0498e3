/*
 * Converts chat emoji text codes to images. getFileText loads the emoji table into a
 * code-to-resource map and into padded panel pages. getExpressionString replaces each recognised
 * bracketed code in a message with a scaled ImageSpan, and addFace wraps one picked code in a
 * span. The table is loaded lazily on the first getExpressionString call, but emojiLists stays
 * empty until getFileText has run. The singleton keeps this state for the whole process.
 */
package com.zalletia.saas.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.zalletia.saas.R;
import com.zalletia.saas.remote.dtos.ChatEmoji;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天表情：消息里的文字代码（如 "[微笑]"）与表情图片互相转换。
 * 表情表在 R.array.util_emoji，每项为 "图片名,文字代码"
 */
public class FaceConversionUtil {

    /**
     * 每页表情数，每页最后再放一个删除键（7 列 3 行）
     */
    private static final int PAGE_SIZE = 20;
    /**
     * addFace 的表情大小，与聊天里 getExpressionString 用的一样
     */
    private static final int FACE_SIZE = 40;
    /**
     * Matches a bracket pair with at least one non-bracket character inside. For example, "[[abc]"
     * yields "[abc]", and "[]" never matches.
     */
    private static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

    private static FaceConversionUtil mFaceConversionUtil;

    /**
     * 文字代码 -> 图片资源 id
     */
    private final HashMap<String, Integer> emojiMap = new HashMap<String, Integer>();
    /**
     * 表情面板的分页数据
     */
    public List<List<ChatEmoji>> emojiLists = new ArrayList<List<ChatEmoji>>();

    private FaceConversionUtil() {
    }

    /**
     * Synchronized so that two threads cannot each create a separate instance.
     */
    public static synchronized FaceConversionUtil getInstace() {
        if (mFaceConversionUtil == null) {
            mFaceConversionUtil = new FaceConversionUtil();
        }
        return mFaceConversionUtil;
    }

    /**
     * 把文字里的表情代码换成图片，不认识的代码保持文字
     *
     * @param size    表情边长，按 2 倍屏的像素给出，实际像素为 size * density / 2
     * @param density 屏幕密度
     */
    public SpannableString getExpressionString(Context context, String str, int size, float density) {
        // An empty map means the table has not been loaded; if the table itself were empty, it
        // would be reread on every call.
        if (emojiMap.isEmpty()) {
            getFileText(context);
        }
        SpannableString spannableString = new SpannableString(str);
        Matcher matcher = FACE_PATTERN.matcher(str);
        while (matcher.find()) {
            Integer resId = emojiMap.get(matcher.group());
            if (resId != null) {
                // Exclusive-exclusive spans do not grow when text is typed at either edge of the
                // code.
                spannableString.setSpan(createSpan(context, resId, size, density), matcher.start(), matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    /**
     * 表情面板选中的表情：文字为它的代码，显示为它的图片
     */
    public SpannableString addFace(Context context, int imgId, String spannableString, float density) {
        SpannableString spannable = new SpannableString(spannableString);
        spannable.setSpan(createSpan(context, imgId, FACE_SIZE, density), 0, spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    private ImageSpan createSpan(Context context, int resId, int size, float density) {
        // The size is given in 2x-screen pixels: a size of 40 at density 3.0 gives 40*3/2 = 60 px,
        // and the result is clamped to at least 1.
        int edge = Math.max(1, (int) (size * density / 2));
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        // Decodes the image at full size and scales it to an edge x edge square, ignoring the
        // image's own aspect ratio.
        return new ImageSpan(context, Bitmap.createScaledBitmap(bitmap, edge, edge, true));
    }

    /**
     * 读入表情表，建立代码对照和面板分页（不足一页的用空位补齐，删除键总在最后）
     */
    public void getFileText(Context context) {
        // Cleared first so that a reload replaces the map's entries rather than merging into them.
        emojiMap.clear();
        List<ChatEmoji> emojis = new ArrayList<ChatEmoji>();
        for (String line : context.getResources().getStringArray(R.array.util_emoji)) {
            // The limit of 2 keeps any further commas inside the code; a line with no comma makes
            // parts[1] throw.
            String[] parts = line.split(",", 2);
            // getIdentifier returns 0 for an unknown name, which becomes an id-0 entry that
            // FaceAdapter draws as a blank cell.
            int resId = context.getResources().getIdentifier(parts[0], "drawable", context.getPackageName());
            // If a code is repeated, the map keeps the last line's resource, while both entries
            // still appear on the panel.
            emojiMap.put(parts[1], resId);
            ChatEmoji emoji = new ChatEmoji();
            emoji.setId(resId);
            emoji.setCharacter(parts[1]);
            emojis.add(emoji);
        }
        List<List<ChatEmoji>> lists = new ArrayList<List<ChatEmoji>>();
        for (int start = 0; start < emojis.size(); start += PAGE_SIZE) {
            // Copied out of subList so that padding one page never writes into the shared emojis
            // list.
            List<ChatEmoji> page = new ArrayList<ChatEmoji>(emojis.subList(start, Math.min(start + PAGE_SIZE, emojis.size())));
            // Pads each page with id-0 blanks up to 20 slots. For example, 45 emojis give pages of
            // 20, 20, and 5 plus 15 blanks, and each page then reaches 21 items with the delete
            // key.
            while (page.size() < PAGE_SIZE) {
                ChatEmoji blank = new ChatEmoji();
                blank.setCharacter("");
                page.add(blank);
            }
            ChatEmoji delete = new ChatEmoji();
            delete.setId(R.drawable.face_del_icon);
            delete.setCharacter("");
            page.add(delete);
            lists.add(page);
        }
        // Assigned only at the end, so emojiLists keeps the old pages until the new set is
        // complete.
        emojiLists = lists;
    }
}
