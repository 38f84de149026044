/*
 * A RelativeLayout that plays one user's live stream in a KSYTextureView and labels it with that
 * user's nickname. The host sets activity, id, nickname and VideoPath, then calls play, which
 * posts to that activity's UI thread. play mutes the stream when id equals User.id, sets the
 * source, starts asynchronous preparation and shows the decoded nickname. The prepared listener
 * starts playback, the info listener tracks buffering with the Dialog loading view, and the error
 * listener reconnects by resetting the player and preparing VideoPath again.
 */
package com.daltetia.components.Player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYTextureView;
import com.daltetia.Model.User;
import com.daltetia.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class VideoPlayer extends RelativeLayout {
    private static final String TAG = VideoPlayer.class.getSimpleName();
    private KSYTextureView mVideoView;

    /**
     * Must be assigned before play, which calls activity.runOnUiThread on it.
     */
    public Activity activity;
    /**
     * Compared with User.id in play to decide whether this stream plays silent; it defaults to an
     * empty string.
     */
    public String id = "";
    /**
     * Held URL-encoded; play decodes it as UTF-8 before showing it.
     */
    public String nickname = "";
    public TextView nick;

    private Context context;
    private TextView mStatInfoTextView;
    private SurfaceView mSurfaceView;

    private int mSurfaceWidth = 0;
    private int mSurfaceHeight = 0;

    /**
     * Read at call time by initView, play and the error listener, so assigning it before those
     * calls selects the stream.
     */
    public String VideoPath = "rtmp://203.0.113.10:1935/live/155981621109970275972";

    private boolean mIsStopped = false;

    public VideoPlayer(Context context)
    {
        super(context, null, 0);
        this.context = context;
        View root = LayoutInflater.from(context).inflate(R.layout.videoplayer_layout,this, true);

        mVideoView = root.findViewById(R.id.videoplayer_video);
        mVideoView.setKeepScreenOn(true);
        mVideoView.setBufferTimeMax(2.0f);
        mVideoView.setBufferSize(15);
        mVideoView.setTimeout(5, 30);
        mVideoView.setOnPreparedListener(mOnPreparedListener);
        mVideoView.setOnErrorListener(mOnErrorListener);
        mVideoView.setOnInfoListener(mOnInfoListener);
        mVideoView.setOnCompletionListener(mOnCompletionListener);


        nick= root.findViewById(R.id.videoplayer_nickname);
        // The label stays hidden until play fills it with the decoded nickname.
        nick.setVisibility(View.INVISIBLE);


        Dialog.init(root.findViewById(R.id.iv_loading));
        // Shown at construction and kept up until the first prepared callback or a buffering-end
        // event dismisses it.
        Dialog.show();

    }

    public void initView()
    {
        Log.d("initViewinitView","initViewinitViewinitViewinitView");
        try {
            mVideoView.setDataSource(VideoPath);
        } catch (IOException e) {
            // A failure here is only printed; prepareAsync still runs on the next line.
            e.printStackTrace();
        }
        mVideoView.prepareAsync();
    }

    public void play()
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 自己的画面静音
                float volume = 1.0f;
                if(User.id.equals(id))
                {
                    volume = 0.0f;
                }
                // The same value goes to both channels: 0.0 when id matches User.id, otherwise
                // 1.0.
                mVideoView.setVolume(volume,volume);
                try {
                    mVideoView.setDataSource(VideoPath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mVideoView.prepareAsync();

                try {
                    // URLDecoder also maps + to a space, so a nickname sent as a+b shows as a b;
                    // the exception is declared for unknown charsets and must be caught, though
                    // utf-8 is always supported.
                    nick.setText(URLDecoder.decode(nickname, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                nick.setVisibility(View.VISIBLE);

            }
        });
    }
    public void stop()
    {
    }


    private IMediaPlayer.OnPreparedListener mOnPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            mVideoView.setVideoScalingMode(2);
            mVideoView.start();
            Dialog.dismiss();
        }
    };


    private IMediaPlayer.OnErrorListener mOnErrorListener = new IMediaPlayer.OnErrorListener()
    {
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra)
        {
            // 出错后重新连接
            mVideoView.stop();
            // reset brings the player back to idle so setDataSource can be called again on the
            // same player.
            mVideoView.reset();
            try {
                mVideoView.setDataSource(VideoPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Each new failure calls this listener again, so reconnection repeats with no delay or
            // attempt limit.
            mVideoView.prepareAsync();
            return false;
        }
    };

    private IMediaPlayer.OnInfoListener mOnInfoListener = new IMediaPlayer.OnInfoListener()
    {
        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra)
        {
            switch (what)
            {
                // Buffering start and end show and hide the same loading view used at
                // construction; other info codes are ignored.
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    Dialog.show();
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    Dialog.dismiss();
                    break;
                default:
                    break;
            }
            return false;

        }

    };


    private IMediaPlayer.OnCompletionListener mOnCompletionListener = new IMediaPlayer.OnCompletionListener()
    {

        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer)
        {
        }
    };
}
