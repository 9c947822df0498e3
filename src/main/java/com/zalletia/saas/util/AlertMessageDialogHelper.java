/*
 * Shows a modal message dialog with a confirm button and an optional cancel button, built on a
 * custom layout. Four public overloads choose whether a title and a cancel button appear, and all
 * of them delegate to one private builder. Each button closes the dialog before notifying the
 * listener. The dialog cannot be closed by back or an outside touch, so a button press is the only
 * way out.
 */
package com.zalletia.saas.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalletia.saas.R;

public class AlertMessageDialogHelper {
    /**
     * Exactly one of these methods is called per dialog, after it has been dismissed.
     */
    public interface OnButtonClickListener {
        void onAssignButtonClick();

        void onCancelButtonClick();
    }


    /**
     * Confirm button only, no title.
     */
    public static void showAlertDialog(Context context, String content, String assignBtnText, final OnButtonClickListener listener) {
        showDialog(context, null, false, content, assignBtnText, false, null, listener);
    }

    /**
     * Confirm button only, with title and icon.
     */
    public static void showAlertDialog(Context context, String title, String content, String assignBtnText, final OnButtonClickListener listener) {
        showDialog(context, title, true, content, assignBtnText, false, null, listener);
    }

    /**
     * Confirm and cancel buttons, no title.
     */
    public static void showDialog(Context context, String content, String assignBtnText, String cancelBtnText, final OnButtonClickListener listener) {
        showDialog(context, null, false, content, assignBtnText, true, cancelBtnText, listener);
    }

    /**
     * Confirm and cancel buttons, with title and icon.
     */
    public static void showDialog(Context context, String title, String content, String assignBtnText, String cancelBtnText, final OnButtonClickListener listener) {
        showDialog(context, title, true, content, assignBtnText, true, cancelBtnText, listener);
    }

    /**
     * isShowTitle and isShowcancelBtn decide whether title and cancelBtnText are used at all. When
     * a flag is false, its text argument is ignored.
     */
    private static void showDialog(Context context, String title, boolean isShowTitle, String content, String assignBtnText, boolean isShowcancelBtn, String cancelBtnText, final OnButtonClickListener listener) {
        AlertDialog.Builder listDia = new AlertDialog.Builder(context);
        final AlertDialog alertDialog = listDia.create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.alertmessagedialog_layout);
        // The title text and its icon are only made visible here, so without a title the layout
        // keeps whatever visibility it declares for them.
        if (isShowTitle) {
            TextView titleText = (TextView) window.findViewById(R.id.alert_dialog_tip);
            titleText.setText(title);
            titleText.setVisibility(View.VISIBLE);
            ImageView titleImage = (ImageView) window.findViewById(R.id.alert_dialog_tipimg);
            titleImage.setVisibility(View.VISIBLE);
        }
        TextView contentText = (TextView) window.findViewById(R.id.alert_dialog_content);
        contentText.setText(content);
        TextView assign = (TextView) window.findViewById(R.id.alert_dialog_assign);
        assign.setText(assignBtnText);

        assign.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, so the listener may safely open another dialog.
                alertDialog.dismiss();
                if (listener != null) {
                    listener.onAssignButtonClick();
                }
            }
        });

        final TextView cancel = (TextView) window.findViewById(R.id.alert_dialog_cancel);
        if (isShowcancelBtn) {
            cancel.setVisibility(View.VISIBLE);
            cancel.setText(cancelBtnText);
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    if (listener != null) {
                        listener.onCancelButtonClick();
                    }
                }
            });
        } else {
            // The cancel view is hidden and gets no click listener in this branch.
            cancel.setVisibility(View.GONE);
        }
        // Not cancelable, so the listener always hears from one button and never sees a silent
        // close.
        alertDialog.setCancelable(false);

    }

}
