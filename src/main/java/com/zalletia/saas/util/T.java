/*
 * Shows user feedback: toasts, one modal loading dialog and one recording-volume dialog. Both
 * dialogs live in static fields, so at most one of each exists, and each show method dismisses the
 * previous one first. A main-looper Handler delays the closing of the recording dialog, and
 * showAudioRecorderView cancels any close still pending so that it cannot shut the new dialog.
 */
package com.zalletia.saas.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalletia.saas.R;

/**
 * 提示：Toast、加载对话框、录音音量框
 */
public class T {

    /**
     * Held statically so hideLoading can close it from anywhere; null while none is shown.
     */
    private static Dialog loadingDialog;
    private static Dialog audioRecorderDialog;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void showShort(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void show(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    /**
     * 显示加载对话框（同一时间只有一个，先关掉上一个）
     */
    public static void showLoading(Context context, String message) {
        hideLoading();
        loadingDialog = new Dialog(context, R.style.loading_dialog);
        loadingDialog.setContentView(R.layout.loading);
        ((TextView) loadingDialog.findViewById(R.id.tipTextView)).setText(message);
        // Not cancelable, so the back key does not close it; only hideLoading does.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    public static void hideLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // Cleared even when the dialog was already dismissed, so a later hide does nothing.
            loadingDialog = null;
        }
    }

    /**
     * 开始录音时显示音量框
     */
    public static void showAudioRecorderView(Context context) {
        // Drops a delayed dismiss left from the previous recording; without this, that dismiss
        // would close the dialog that is about to open.
        handler.removeCallbacksAndMessages(null);
        dismissAudioRecorderView();
        audioRecorderDialog = new Dialog(context, R.style.audiorecorder_dialog);
        audioRecorderDialog.setContentView(R.layout.audio_recorder_dialog);
        audioRecorderDialog.show();
    }

    /**
     * @param volume 音量（分贝）
     * @param tips   提示文字
     */
    public static void setAudioRecorderVolume(int volume, String tips) {
        // Volume updates that arrive after the dialog has closed are ignored.
        if (audioRecorderDialog == null) {
            return;
        }
        ((ProgressBar) audioRecorderDialog.findViewById(R.id.audio_recorder_num)).setProgress(volume);
        ((TextView) audioRecorderDialog.findViewById(R.id.audio_recorder_tips)).setText(tips);
    }

    /**
     * @param delayMillis 延迟多少毫秒后关闭，让提示还能看到一会儿
     */
    public static void hideAudioRecorderView(int delayMillis) {
        // The dismiss runs on the main looper, whatever thread calls this.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissAudioRecorderView();
            }
        }, delayMillis);
    }

    private static void dismissAudioRecorderView() {
        if (audioRecorderDialog != null) {
            if (audioRecorderDialog.isShowing()) {
                audioRecorderDialog.dismiss();
            }
            audioRecorderDialog = null;
        }
    }
}
