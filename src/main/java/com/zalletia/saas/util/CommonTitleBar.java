/*
 * Sets up a shared title bar on an activity, with a centre title, a back control and a right-side
 * action. Depending on the overload, that action is a text button, an image or a text view. Each
 * overload stores the activity and the title view in static fields, so setTitleBar changes the
 * title of whichever activity was set up last. Back clicks go to the supplied listener or, if none
 * is given, finish the activity. Right-side clicks get a handler only when a listener is passed.
 */
package com.zalletia.saas.util;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalletia.saas.R;

/**
 * Title Bar Controller
 */
public class CommonTitleBar {
    /**
     * Both fields are static and overwritten by every getTitleBar call, so they always point at
     * the most recently set-up activity.
     */
    private static Activity mActivity;
    public static TextView textView;

    /**
     * Delegates with empty right-button text, which hides the right button, and with null
     * listeners, so a back click finishes the activity.
     */
    public static void getTitleBar(Activity activity, String titleText) {
        getTitleBar(activity, titleText, "", null, null);
    }

    /**
     * init the title bar
     *
     * @param activity
     * @param titleText
     * @param rightButtonText
     * @param rightButtonClickLstener
     * @param backButtonClickLstener
     */

    public static void getTitleBar(final Activity activity, String titleText,
                                   String rightButtonText, final OnRightButtonClickListener rightButtonClickLstener, final OnBackButtonClickListener backButtonClickLstener) {
        // The custom title feature must be requested before setContentView, which is why this call
        // comes first. The same layout is used both as the content and as the custom title.
        activity.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        activity.setContentView(R.layout.common_title);
        activity.getWindow().setFeatureInt(
                Window.FEATURE_CUSTOM_TITLE, R.layout.common_title);

        mActivity = activity;

        // 中间标题部分
        textView = (TextView) activity.findViewById(R.id.head_center_text);
        textView.onWindowFocusChanged(true);
        textView.setText(titleText);
        // 返回按钮部分
        activity.findViewById(R.id.head_TitleBackBtn).setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(View arg0) {
                        // A supplied back listener replaces the default behaviour; with none, the
                        // click finishes the activity.
                        if (backButtonClickLstener != null) {
                            backButtonClickLstener.onBackButtonClick();
                        } else {
                            activity.finish();
                        }
                    }
                });

        // 右边按钮
        Button rightButton = (Button) activity
                .findViewById(R.id.head_TitleActionBtn);
        // Null or empty text hides the button with GONE, so it takes no space in the bar.
        if (!TextUtils.isEmpty(rightButtonText)) {
            rightButton.setText(rightButtonText);
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.GONE);
        }

        // With a null listener no click handler is attached to the right button here.
        if (rightButtonClickLstener != null) {
            rightButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View arg0) {
                    rightButtonClickLstener.onRightButtonClick();
                }
            });
        }
    }

    /**
     * Updates the title set up last. Calling this before any getTitleBar overload leaves textView
     * null and throws NullPointerException.
     */
    public static void setTitleBar(String titleText) {
        textView.setText(titleText);
    }

    /**
     * @param activity
     * @param rightButtonClickLstener
     * @param backButtonClickLstener
     */
    public static void getTitleBar(final Activity activity, String titleText,
                                   OnImageViewInitListener imageViewInitListener, final OnRightButtonClickListener rightButtonClickLstener,
                                   final OnBackButtonClickListener backButtonClickLstener) {
        // Unlike the overload that takes button text, this one neither requests the window feature
        // nor sets a layout. The activity's content must already contain the title views. The text
        // action button is hidden and the right image is shown instead.
        mActivity = activity;
        // 中间标题部分

        textView = (TextView) activity.findViewById(R.id.head_center_text);
        textView.setText(titleText);
        // 返回按钮部分
        Button temButtonTitleActionBtn = (Button) activity
                .findViewById(R.id.head_TitleActionBtn);
        temButtonTitleActionBtn.setVisibility(View.GONE);

        ImageView rightImageView = (ImageView) activity
                .findViewById(R.id.head_title_right);
        rightImageView.setVisibility(View.VISIBLE);

        activity.findViewById(R.id.head_TitleBackBtn).setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(View arg0) {
                        if (backButtonClickLstener != null) {
                            backButtonClickLstener.onBackButtonClick();
                        } else {
                            activity.finish();
                        }
                    }
                });

        // The init callback runs before the click listener is attached, so the caller can set the
        // image or other properties of the right view first.
        if (imageViewInitListener != null) {
            imageViewInitListener.onImageViewInit(rightImageView);
        }
        if (rightButtonClickLstener != null) {
            rightImageView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View arg0) {
                    rightButtonClickLstener.onRightButtonClick();
                }
            });
        }
    }

    /**
     * Works like the image variant but reveals a right-side TextView. A bare null third argument
     * matches this overload, the image one and the String one equally, so it will not compile
     * unless cast to the wanted type.
     */
    public static void getTitleBar(final Activity activity, String titleText,
                                   OnTextViewInitListener textViewInitListener, final OnRightButtonClickListener rightButtonClickLstener,
                                   final OnBackButtonClickListener backButtonClickLstener) {
        mActivity = activity;
        // 中间标题部分

        textView = (TextView) activity.findViewById(R.id.head_center_text);
        textView.setText(titleText);
        // 返回按钮部分
        Button temButtonTitleActionBtn = (Button) activity
                .findViewById(R.id.head_TitleActionBtn);
        temButtonTitleActionBtn.setVisibility(View.GONE);

        TextView rightTextview = (TextView) activity
                .findViewById(R.id.head_title_right_tv);
        rightTextview.setVisibility(View.VISIBLE);

        activity.findViewById(R.id.head_TitleBackBtn).setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(View arg0) {
                        if (backButtonClickLstener != null) {
                            backButtonClickLstener.onBackButtonClick();
                        } else {
                            activity.finish();
                        }
                    }
                });

        // Lets the caller set the right text view's text or style before the click listener is
        // attached.
        if (textViewInitListener != null) {
            textViewInitListener.onTextViewInit(rightTextview);
        }
        if (rightButtonClickLstener != null) {
            rightTextview.setOnClickListener(new View.OnClickListener() {

                public void onClick(View arg0) {

                    rightButtonClickLstener.onRightButtonClick();
                }
            });
        }
    }

    /**
     * Optional callbacks: the two init listeners let callers configure the revealed right view,
     * and the click listeners override the default right and back actions.
     */
    public interface OnTextViewInitListener {
        void onTextViewInit(TextView textView);
    }

    public interface OnImageViewInitListener {
        void onImageViewInit(ImageView imageView);
    }

    public interface OnRightButtonClickListener {
        void onRightButtonClick();
    }

    public interface OnBackButtonClickListener {
        void onBackButtonClick();
    }

}
