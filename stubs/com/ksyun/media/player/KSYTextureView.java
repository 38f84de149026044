package com.ksyun.media.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the KSY media player SDK's video view. No stream is decoded or drawn here: it keeps
 * its data source and its playing, stopped and volume state, and after prepareAsync() it reports
 * onPrepared when something answers at the source's host and port, or onError (what 1) when the
 * source has no host or nothing answers there. As with the SDK, a source is set only in the idle
 * state (new, or after reset()); reset() and release() drop a prepare that has not reported yet.
 */
public class KSYTextureView extends FrameLayout implements IMediaPlayer {
    public static final int MEDIA_ERROR_UNREACHABLE = 1;
    private static final ExecutorService checks = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, "KSYTextureView prepare");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPreparedListener onPrepared;
    private OnErrorListener onError;
    /**
     * In this stub onInfo and onCompletion are only stored and never called, whereas the SDK calls
     * them for playback events and when the stream ends.
     */
    private OnInfoListener onInfo;
    private OnCompletionListener onCompletion;
    private String dataSource;
    private boolean idle = true;
    private int generation;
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

    /**
     * The buffer, read timeout, volume and scaling settings only set fields in this stub and
     * change no playback, whereas the SDK applies them to the stream it plays. The one value that
     * is read is the prepare timeout, which reachable() uses as the connect timeout in seconds.
     */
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
        if (!idle) {
            throw new IllegalStateException("setDataSource outside the idle state");
        }
        idle = false;
        dataSource = path;
    }

    public void reset() {
        generation++;
        idle = true;
        playing = false;
        stopped = false;
    }

    public void release() {
        reset();
    }

    public String getDataSource() {
        return dataSource;
    }

    public void prepareAsync() {
        final String source = dataSource;
        final int prepare = generation;
        checks.execute(new Runnable() {
            @Override
            public void run() {
                final boolean reached = reachable(source);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (prepare != generation) {
                            return;
                        }
                        if (!reached && onError != null) {
                            onError.onError(KSYTextureView.this, MEDIA_ERROR_UNREACHABLE, 0);
                        } else if (reached && onPrepared != null) {
                            onPrepared.onPrepared(KSYTextureView.this);
                        }
                    }
                });
            }
        });
    }

    /** Whether something answers at the source's host and port (rtmp 1935, https 443, else 80). */
    private boolean reachable(String source) {
        try {
            URI uri = new URI(String.valueOf(source));
            if (uri.getHost() == null) {
                return false;
            }
            String scheme = String.valueOf(uri.getScheme());
            int port = uri.getPort() > 0 ? uri.getPort() : scheme.startsWith("rtmp") ? 1935 : scheme.equals("https") ? 443 : 80;
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(uri.getHost(), port), prepareTimeout > 0 ? prepareTimeout * 1000 : 5000);
            }
            return true;
        } catch (URISyntaxException | IOException e) {
            return false;
        }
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
