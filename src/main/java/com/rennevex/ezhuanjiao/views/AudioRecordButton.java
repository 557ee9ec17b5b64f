/*
 * A press-and-hold button that records microphone audio to an AMR file and reports the result to a
 * listener. ACTION_DOWN starts the recorder and a once-per-second tick that updates the label.
 * ACTION_UP stops recording and either passes the file to onFinished or deletes it when the
 * recording is under one second, and ACTION_CANCEL stops and deletes. The tick stops recording by
 * itself at 60 seconds and calls recordTimeToLong. A non-null recorder means a recording is
 * running, and after a successful start stopRecord is what cancels the tick, restores the idle
 * label and clears it. The listener must be set before a recording ends, because both callbacks
 * are called without a null check.
 */
package com.rennevex.ezhuanjiao.views;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.rennevex.ezhuanjiao.constants.DBConstant;
import com.rennevex.ezhuanjiao.utils.FileUtiles;
import com.rennevex.ezhuanjiao.utils.ToastUtils;

import java.io.File;

/**
 * 按住录音，松开发送；录满 60 秒自动停止并交给 recordTimeToLong。录音文件放在 DBConstant.getRecordPath()
 */
public class AudioRecordButton extends Button {
    private static final int MAX_SECONDS = 60;

    public interface AudioFinishRecorderListener {
        void onFinished(float seconds, String filePath);

        void recordTimeToLong(String filePath);
    }

    private AudioFinishRecorderListener listener;
    /**
     * Non-null only while a recording is running; the touch handlers use it to decide whether
     * there is anything to stop.
     */
    private MediaRecorder recorder;
    private String filePath;
    private long startTime;

    /**
     * Runs on the view's handler once a second while recording; it shows the elapsed whole
     * seconds, e.g. 12.7 s shows 12, and reschedules itself until elapsed time reaches 60 s.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            float seconds = getSeconds();
            if (seconds >= MAX_SECONDS) {
                // Stopping here nulls the recorder, so the ACTION_UP that follows an auto-stop
                // does nothing more.
                String path = stopRecord();
                if (path != null) {
                    listener.recordTimeToLong(path);
                }
            } else {
                setText("松开 结束  " + (int) seconds + "\"");
                postDelayed(this, 1000);
            }
        }
    };

    public AudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("按住 说话");
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecord();
                return true;
            case MotionEvent.ACTION_UP:
                // Recorder is null when startRecord failed or the tick already stopped at the
                // limit.
                if (recorder != null) {
                    float seconds = getSeconds();
                    String path = stopRecord();
                    // A failed stop or a length under one second, e.g. 0.6 s, deletes the file and
                    // shows the too-short toast instead of calling the listener.
                    if (path != null && seconds >= 1) {
                        listener.onFinished(seconds, path);
                    } else {
                        // filePath still holds this recording's path, because stopRecord clears
                        // only the recorder.
                        new File(filePath).delete();
                        ToastUtils.showShortToast(getContext(), "录音时间过短");
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture, e.g. a parent taking over the touch, throws the recording
                // away without any callback.
                if (recorder != null) {
                    stopRecord();
                    new File(filePath).delete();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private float getSeconds() {
        // Elapsed time from uptimeMillis, which is not affected by wall-clock changes; e.g. 2500
        // ms gives 2.5.
        return (SystemClock.uptimeMillis() - startTime) / 1000f;
    }

    private void startRecord() {
        File dir = new File(DBConstant.getRecordPath());
        // mkdirs also creates missing parent directories.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The absolute path is kept in the field for the listener and for deleting short or
        // cancelled recordings.
        filePath = new File(dir, FileUtiles.generalFileName()).getAbsolutePath();
        recorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, output format, encoder, output file, then
            // prepare and start; AMR narrowband keeps voice files small.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            // On any setup failure the recorder is released and nulled, so the later UP or CANCEL
            // sees no recording and does nothing.
            recorder.release();
            recorder = null;
            ToastUtils.showShortToast(getContext(), "录音失败");
            return;
        }
        // Start time is taken only after start() succeeds, so setup time is not counted in the
        // length.
        startTime = SystemClock.uptimeMillis();
        setText("松开 结束  0\"");
        postDelayed(tick, 1000);
    }

    /**
     * 停止录音，返回文件路径；录音无效时返回 null
     */
    private String stopRecord() {
        // The pending tick is removed first so it cannot fire after the recorder is released.
        removeCallbacks(tick);
        setText("按住 说话");
        String path = filePath;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // 录得太短时 stop() 会抛异常，文件不可用
            path = null;
        }
        // Released whether or not stop succeeded, freeing the microphone.
        recorder.release();
        recorder = null;
        return path;
    }
}
