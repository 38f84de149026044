/*
 * Lets the user type a stream address and play it in a KSYTextureView. onCreate configures the
 * player and registers four listeners once. The play button resets the player, sets the typed
 * address as its source and starts asynchronous preparation. The prepared callback starts
 * playback, while the info and error callbacks show and dismiss the Dialog helper set up with the
 * iv_loading view, so that view follows loading and buffering. The player is released in
 * onDestroy, so no call on mVideoView is valid after that.
 */
package com.daltetia.components.Player;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYTextureView;
import com.daltetia.R;
import com.daltetia.utils.BaseActivity;

import java.io.IOException;

public class DemoPlayerActivity extends BaseActivity {
    private static final String TAG = DemoPlayerActivity.class.getSimpleName();
    private KSYTextureView mVideoView;
    private EditText url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demoplayer);

        // Dialog is set up before any listener is registered, since the prepared, info and error
        // callbacks all call Dialog.show or Dialog.dismiss.
        Dialog.init(findViewById(R.id.iv_loading));


        mVideoView = findViewById(R.id.demoplayer_videoview);
        mVideoView.setKeepScreenOn(true);
        mVideoView.setBufferTimeMax(2.0f);
        mVideoView.setBufferSize(15);
        mVideoView.setTimeout(5, 30);
        // The listeners are registered once here, and every later press of the play button reuses
        // them for the new source.
        mVideoView.setOnPreparedListener(mOnPreparedListener);
        mVideoView.setOnErrorListener(mOnErrorListener);
        mVideoView.setOnInfoListener(mOnInfoListener);
        mVideoView.setOnCompletionListener(mOnCompletionListener);
        url = findViewById(R.id.demoplayer_url);

        Button demoplayer_BtnPlay = findViewById(R.id.demoplayer_BtnPlay);
        demoplayer_BtnPlay.setText("播放");
        demoplayer_BtnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // reset returns the player to its idle state, which setDataSource needs, so a
                    // second press can load a new address while a previous stream is playing or
                    // still preparing.
                    mVideoView.reset();
                    mVideoView.setDataSource(url.getText().toString());
                } catch (IOException e) {
                    e.printStackTrace();
                    // On an invalid address the method returns early, so prepareAsync is not
                    // called and the loading view is not shown.
                    Toast.makeText(DemoPlayerActivity.this, "播放地址无效", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Preparation is asynchronous: playback only starts later in mOnPreparedListener,
                // and the loading view shown next stays up until the prepared, error or
                // buffering-end callback dismisses it.
                mVideoView.prepareAsync();
                Dialog.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releasing happens before super.onDestroy, while the activity and its views still exist.
        mVideoView.release();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 准备侦听器
     */
    private IMediaPlayer.OnPreparedListener mOnPreparedListener
            = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            // The scaling mode is applied on every preparation, just before start, and the loading
            // view is hidden once playback begins.
            mVideoView.setVideoScalingMode(2);
            mVideoView.start();
            Dialog.dismiss();
        }
    };

    /**
     * 错误侦听器,播放失败时提示
     */
    private IMediaPlayer.OnErrorListener mOnErrorListener
            = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
            Dialog.dismiss();
            // Only the what code is shown to the user; extra is ignored.
            Toast.makeText(DemoPlayerActivity.this, "播放器遇到错误，播放已退出，错误码:" + what,
                    Toast.LENGTH_SHORT).show();
            return false;
        }
    };

    /**
     * 缓冲提示侦听器
     */
    private IMediaPlayer.OnInfoListener mOnInfoListener
            = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
            // Only buffering start and end are handled, by showing and hiding the loading view;
            // every other info code falls to default, and false is returned in all cases.
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    // 开始缓冲,在此添加等待标志
                    Dialog.show();
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    // 结束缓冲,在此去掉等待标志
                    Dialog.dismiss();
                    break;
                default:
                    break;
            }
            return false;

        }

    };

    /**
     * 播放完成侦听器
     */
    private IMediaPlayer.OnCompletionListener mOnCompletionListener =
            new IMediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(IMediaPlayer iMediaPlayer) {
                }
            };
}
