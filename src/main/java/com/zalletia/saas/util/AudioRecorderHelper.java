/*
 * Records microphone audio to a 3GP file per chat group and reports loudness while recording.
 * startRecording vibrates, picks a fresh file, configures and starts the MediaRecorder, then
 * begins a self-rescheduling poll every 200 ms. The poll turns peak amplitude into a decibel value
 * for the listener and counts ticks for an elapsed-time estimate. stopRecording or cancelRecording
 * ends the session by resetting and dropping the recorder, which also ends the poll. The success
 * flag records the last known outcome of each step.
 */
package com.zalletia.saas.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Vibrator;

import com.zalletia.saas.activity.ChatActivity;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class AudioRecorderHelper {
    private MediaRecorder mRecorder = null;
    private static final long VIBRATE_DURATION = 200;
    private String mRecordingFilePath;
    private OnMicStatusListener micStatusListener;
    /**
     * Static, so one Vibrator is fetched lazily and shared by every instance.
     */
    private static Vibrator vibrator;
    private File outFile;
    private boolean ismediaRecorderSuccess = false;
    private static final String TAG = "AudioRecorderHelper";

    public interface OnMicStatusListener {
        void OnMicStatusChanged(int volumeDb);
    }

    /**
     * Each group gets its own subfolder under "ChatAudios".
     */
    public static String getAudioStoreDir(String groupid) {
        File storedir = FileUtil.getfile("ChatAudios/" + groupid);
        return storedir.getAbsolutePath();
    }

    ChatActivity chatactivity;

    /**
     * The recorder is created once here. Stop and cancel set it to null, so each instance serves
     * one recording, and a later startRecording fails inside its try and returns false.
     */
    public AudioRecorderHelper(ChatActivity context) {
        super();
        this.chatactivity = context;
        mRecorder = new MediaRecorder();
    }

    public boolean startRecording(String groupid, OnMicStatusListener listener) {
        micStatusListener = listener;
        try {
            if (vibrator == null) {
                vibrator = (Vibrator) chatactivity
                        .getSystemService(Context.VIBRATOR_SERVICE);
            }
            vibrator.vibrate(VIBRATE_DURATION);

            mRecordingFilePath = null;
            String dir = getAudioStoreDir(groupid);
            if (null == dir)
                return false;
            // A random UUID name makes a clash with an earlier recording very unlikely. Any
            // existing file of that name is deleted anyway.
            outFile = new File(dir + "/" + UUID.randomUUID() + ".3gp");
            if (outFile.exists()) {
                outFile.delete();
            }
            mRecordingFilePath = outFile.getAbsolutePath();
            L.d("@@@@@@@@@@@@@2 startRecording " + mRecordingFilePath);
            // MediaRecorder requires this order: source, then format, then output file, then
            // encoder, all before prepare(). Reordering them throws IllegalStateException.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mRecorder.setOutputFile(outFile.getAbsolutePath());
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // Errors reported while recording only clear the success flag; recording is not
            // stopped here.
            mRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {

                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    L.d("@@@@@@@@@@@@@2 startRecording onError " + what);
                    setIsmediaRecorderSuccess(false);
                }
            });
            try {
                mRecorder.prepare();
                setIsmediaRecorderSuccess(true);
            } catch (IOException e) {
                setIsmediaRecorderSuccess(false);
                e.printStackTrace();
                return false;
            }
            // The tick count is reset before the first poll, so getTimer starts near zero for this
            // recording.
            mRecorder.start();
            changeNum = 0;
            updateMicStatus();
            setIsmediaRecorderSuccess(true);
        } catch (Exception e) {
            setIsmediaRecorderSuccess(false);
            e.printStackTrace();
            setIsmediaRecorderSuccess(false);
            return false;
        }
        return true;
    }

    /**
     * reset() is used, not stop(), and the recorder is dropped. The flag then reflects only
     * whether the output file exists. The path is returned even when that check fails.
     */
    public String stopRecording() {
        try {
            mRecorder.reset();
            mRecorder = null;
            setIsmediaRecorderSuccess(true);
            if (outFile.exists()) {
                setIsmediaRecorderSuccess(true);
            } else {
                setIsmediaRecorderSuccess(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            setIsmediaRecorderSuccess(false);
        }

        return mRecordingFilePath;
    }

    /**
     * Same teardown as stopRecording, but the partial file is deleted and nothing is returned.
     */
    public void cancelRecording() {
        try {
            mRecorder.reset();
            mRecorder = null;
            if (null != mRecordingFilePath) {
                new File(mRecordingFilePath).delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * BASE divides the raw peak amplitude before the decibel step. SPACE is the poll period in
     * milliseconds.
     */
    private int BASE = 600;
    private int SPACE = 200;// 间隔取样时间
    private int changeNum = 0;

    /**
     * Elapsed time in milliseconds, estimated from poll ticks. For example, 15 ticks at 200 ms
     * give 3000.
     */
    public int getTimer() {
        return SPACE * changeNum;
    }

    /**
     * Returns whole seconds, rounded down. 2500 ms gives 2, any duration from 1 to 999 ms gives 1,
     * and a zero or failed read gives 0. The player is always released.
     */
    public static int getAudioDurationSecond(String file) {
        int second = 0;
        MediaPlayer mediaPlayer = null;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(file);
            mediaPlayer.prepare();
            int duration = mediaPlayer.getDuration();
            if (duration > 0) {
                if (duration < 1000){  //不到1秒按1秒计算
                    second = 1;
                }else{
                    second = duration / 1000;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        }
        return second;
    }

    private final Handler mHandler = new Handler();
    private Runnable mUpdateMicStatusTimer = new Runnable() {
        public void run() {
            updateMicStatus();
        }
    };

    /**
     * ratio = maxAmplitude / 600, and only ratio > 1 gives a non-zero value, 20*log10(ratio). An
     * amplitude of 6000 gives ratio 10 and 20 dB, while 1000 gives ratio 1 and 0 dB. The next poll
     * is scheduled only while mRecorder is non-null, so the chain ends on the first tick after
     * stop or cancel.
     */
    private void updateMicStatus() {
        changeNum++;
        if (mRecorder != null) {
            int ratio = mRecorder.getMaxAmplitude() / BASE;
            int db = 0;// 分贝
            if (ratio > 1)
                db = (int) (20 * Math.log10(ratio));
            mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
            if (micStatusListener != null) {
                micStatusListener.OnMicStatusChanged(db);
            }
        }
    }

    /**
     * Last state set by start, stop or the error listener; true does not prove the file has
     * content.
     */
    public boolean ismediaRecorderSuccess() {
        return ismediaRecorderSuccess;
    }

    public void setIsmediaRecorderSuccess(boolean ismediaRecorderSuccess) {
        this.ismediaRecorderSuccess = ismediaRecorderSuccess;
    }

}
