package com.ksyun.media.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * Stand-in for the KSY media player SDK's video view. No stream is decoded or drawn here: it keeps
 * its data source and its playing, stopped and volume state, and after prepareAsync() it reports
 * onPrepared, or onError (what 1) when no source was set.
 */
public class KSYTextureView extends FrameLayout implements IMediaPlayer {
    public static final int MEDIA_ERROR_NO_SOURCE = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPreparedListener onPrepared;
    private OnErrorListener onError;
    private OnInfoListener onInfo;
    private OnCompletionListener onCompletion;
    private String dataSource;
    private boolean playing;
    private boolean stopped;
    private float leftVolume = 1f;
    private float rightVolume = 1f;
    private int scalingMode;
    private float bufferTimeMax;
    private int bufferSize;
    private int prepareTimeout;
    private int readTimeout;

    public KSYTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xff000000);
    }

    public void setBufferTimeMax(float seconds) {
        bufferTimeMax = seconds;
    }

    public void setBufferSize(int size) {
        bufferSize = size;
    }

    public void setTimeout(int prepare, int read) {
        prepareTimeout = prepare;
        readTimeout = read;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPrepared = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onError = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfo = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletion = listener;
    }

    public void setDataSource(String path) throws IOException {
        dataSource = path;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void prepareAsync() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (dataSource == null || dataSource.isEmpty()) {
                    if (onError != null) {
                        onError.onError(KSYTextureView.this, MEDIA_ERROR_NO_SOURCE, 0);
                    }
                } else if (onPrepared != null) {
                    onPrepared.onPrepared(KSYTextureView.this);
                }
            }
        });
    }

    public void start() {
        playing = true;
        stopped = false;
    }

    public void stop() {
        playing = false;
        stopped = true;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
    }

    public float getLeftVolume() {
        return leftVolume;
    }

    public void setVideoScalingMode(int mode) {
        scalingMode = mode;
    }
}
