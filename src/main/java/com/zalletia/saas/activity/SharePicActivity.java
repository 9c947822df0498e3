/*
 * Receives images shared from other apps and hands their file paths to MessageForwardedActivity.
 * onCreate first requires a stored current user, otherwise it opens LoginActivity; it then
 * dispatches single or multiple image shares by action and MIME type and finishes in every case,
 * so the activity shows no screen of its own. Each content URI is turned into a file path through
 * a MediaStore query, and several paths are joined with commas.
 */
package com.zalletia.saas.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.zalletia.saas.remote.dtos.UserDto;
import com.zalletia.saas.util.SharedPreferencesUtils;
import com.zalletia.saas.util.T;

import java.util.ArrayList;

public class SharePicActivity extends Activity {

    private SharedPreferencesUtils sharedPreferencesUtils;
    private UserDto current;

    /**
     * Created lazily on first use and then reused; synchronized so concurrent callers share one
     * instance.
     */
    protected synchronized SharedPreferencesUtils getSharedPreferences() {
        if (sharedPreferencesUtils == null) {
            sharedPreferencesUtils = new SharedPreferencesUtils(this);
        }
        return sharedPreferencesUtils;
    }

    /**
     * The user is read from the "CurrentUser" preference and kept once found; a null result means
     * no one is logged in, and onCreate then sends the user to login.
     */
    protected UserDto getCurrent() {
        if (current == null) {
            SharedPreferencesUtils util = getSharedPreferences();
            current = util.getObject("CurrentUser", UserDto.class);
        }
        return current;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getCurrent() == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();

            // Only image types are handled; any other share falls through to finish without
            // forwarding.
            if (Intent.ACTION_SEND.equals(action)) {
                if (type.startsWith("image/")) {
                    handleSendImage();
                }
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                if (type.startsWith("image/")) {
                    handleSendMultipleImages();
                }
            }
            // The handlers have already started any forwarding activity, so finishing here closes
            // only this one.
            finish();
        }
    }

    // Single Image Share, 单张图片分享
    public void handleSendImage() {
        // Null or empty when the share carried no stream or its path lookup failed, in which case
        // nothing is forwarded.
        String local = shareFormOtherProg();
        if (!TextUtils.isEmpty(local)) {
            Intent forward = new Intent(this, MessageForwardedActivity.class);
            forward.putExtra("groupid", "");
            forward.putExtra("content", "");
            forward.putExtra("contenttype", 2);
            forward.putExtra("local", local);
            forward.putExtra("audiolength", 0);
            forward.putExtra("formtype", 1);
            // Set to 0 here and 1 in the multi-image path, alongside local holding one path or a
            // comma-joined list.
            forward.putExtra("multiple", 0);
            startActivity(forward);
        }
    }

    // Multiple Image Share, 多张图片分享
    public void handleSendMultipleImages() {
        ArrayList<Uri> imageUris = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        String tempLocal = "";
        // Each URI is resolved on its own. One that fails is logged, told to the user and skipped,
        // and the rest are still joined.
        if (imageUris != null) {
            for (Uri uri : imageUris) {
                try {
                    String path = getRealPathFromURI(this, uri);
                    System.out.println("path-->" + path);
                    // Builds the list without a leading comma: paths /a.jpg and /b.jpg give
                    // "/a.jpg,/b.jpg".
                    if (TextUtils.isEmpty(tempLocal)) {
                        tempLocal = path;
                    } else {
                        tempLocal = tempLocal + "," + path;
                    }
                } catch (Exception e) {
                    Log.e(this.getClass().getName(), e.toString());
                    T.showShort(this, "图片分享失败");
                }
            }
        }
        if (!TextUtils.isEmpty(tempLocal)) {
            Intent forward = new Intent(this, MessageForwardedActivity.class);
            forward.putExtra("groupid", "");
            forward.putExtra("content", "");
            forward.putExtra("contenttype", 2);
            forward.putExtra("local", tempLocal);
            forward.putExtra("audiolength", 0);
            forward.putExtra("formtype", 1);
            forward.putExtra("multiple", 1);
            startActivity(forward);
        }

    }

    // share file from other program ,   其他应用分享
    private String shareFormOtherProg() {
        String local = null;
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String action = intent.getAction();
        if (Intent.ACTION_SEND.equals(action)) {

            // Only a stream extra is resolved; a text share leaves local null.
            if (bundle.containsKey(Intent.EXTRA_STREAM)) {
                try {
                    Uri uri = (Uri) bundle.getParcelable(Intent.EXTRA_STREAM);
                    local = getRealPathFromURI(this, uri);
                    System.out.println("path-->" + local);
                } catch (Exception e) {
                    Log.e(this.getClass().getName(), e.toString());
                    T.showShort(this, "图片分享失败");
                }
            } else if (bundle.containsKey(Intent.EXTRA_TEXT)) {
                // shared text is ignored
            }
        }
        return local;
    }

    public String getRealPathFromURI(Activity act, Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        // Asks the content provider for the DATA column of the URI and reads the first row; a
        // missing column makes getColumnIndexOrThrow throw, which both callers catch and report
        // with a log entry and a toast.
        Cursor cursor = act.managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();

        return cursor.getString(column_index);
    }

}
