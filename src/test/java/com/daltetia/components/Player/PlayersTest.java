/*
 * Checks the test and demo player screens and VideoPlayer against local TCP ports. A bound
 * ServerSocket on a free port makes a stream URL reachable, and a port that is bound and then
 * closed gives a URL that refuses connections. The local await helper runs queued main-looper work
 * between short sleeps, so player callbacks are delivered while the test waits.
 */
package com.daltetia.components.Player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetia.Model.User;
import com.daltetia.R;
import com.daltetia.test.LiveTestActivity;
import com.ksyun.media.player.KSYTextureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

    @Test
    public void liveTestShowsItsButton() {
        LiveTestActivity activity = Robolectric.buildActivity(LiveTestActivity.class).setup().get();
        LinearLayout group = activity.findViewById(R.id.livetest_group);
        assertEquals("按钮一", ((Button) group.getChildAt(0)).getText().toString());
    }

    /**
     * Up to 100 rounds of a 50 ms sleep followed by running the queued main-looper tasks, about
     * five seconds in all, before the final assertion.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void theDemoPlayerPlaysAUrlThatAnswersAndToastsOneThatDoesNotAndStopsWhenLeft() throws Exception {
        ActivityController<DemoPlayerActivity> controller = Robolectric.buildActivity(DemoPlayerActivity.class).setup();
        DemoPlayerActivity activity = controller.get();
        KSYTextureView video = activity.findViewById(R.id.demoplayer_videoview);
        View spinner = activity.findViewById(R.id.iv_loading);
        String source;
        // Port 0 picks a free port; while this socket is bound, the URL below can be reached.
        try (ServerSocket live = new ServerSocket(0)) {
            source = "rtmp://127.0.0.1:" + live.getLocalPort() + "/live/1151";
            ((EditText) activity.findViewById(R.id.demoplayer_url)).setText(source);
            activity.findViewById(R.id.demoplayer_BtnPlay).performClick();
            // The loading spinner is shown as soon as play is pressed, before the stream connects.
            assertEquals(View.VISIBLE, spinner.getVisibility());
            await(video::isPlaying);
            // Pressing play again on the same URL must end in playing again.
            activity.findViewById(R.id.demoplayer_BtnPlay).performClick();
            await(video::isPlaying);
        }
        // Once playing, the spinner is hidden and the view keeps the URL as its data source.
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals(source, video.getDataSource());

        // With nothing listening any more, a third press ends in the error toast with code 1.
        activity.findViewById(R.id.demoplayer_BtnPlay).performClick();
        await(() -> ShadowToast.showedToast("播放器遇到错误，播放已退出，错误码:1"));

        try (ServerSocket live = new ServerSocket(0)) {
            ((EditText) activity.findViewById(R.id.demoplayer_url)).setText("rtmp://127.0.0.1:" + live.getLocalPort() + "/live/1151");
            activity.findViewById(R.id.demoplayer_BtnPlay).performClick();
            await(video::isPlaying);
            // Destroying the activity stops playback even while the stream is still reachable.
            controller.pause().stop().destroy();
            assertFalse(video.isPlaying());
        }
    }

    @Test
    public void aVideoPlayerConnectsAgainAfterAnError() throws Exception {
        int port;
        // Binding and then closing yields a free port with nothing on it, so the first connect
        // fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        VideoPlayer player = new VideoPlayer(Robolectric.buildActivity(LiveTestActivity.class).setup().get());
        player.VideoPath = "rtmp://127.0.0.1:" + port + "/live/1151";
        player.initView();
        // Waits until the main looper has work queued, which happens once the failed connect has
        // posted something, before the port is opened.
        for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(50);
        }
        // Reopening the same port lets the player's retry reach it; isPlaying turning true shows
        // it reconnected without another call.
        try (ServerSocket live = new ServerSocket(port)) {
            await(((KSYTextureView) player.findViewById(R.id.videoplayer_video))::isPlaying);
        }
    }

    @Test
    public void aVideoPlayerMutesTheUsersOwnStreamAndShowsTheNickname() {
        LiveTestActivity activity = Robolectric.buildActivity(LiveTestActivity.class).setup().get();
        User.id = "me";
        VideoPlayer own = new VideoPlayer(activity);
        own.activity = activity;
        // This id matches User.id, which marks the player as the user's own stream.
        own.id = "me";
        own.nickname = "%E5%BC%A0%E4%B8%89";
        own.play();
        VideoPlayer other = new VideoPlayer(activity);
        other.activity = activity;
        other.id = "other";
        other.play();
        shadowOf(Looper.getMainLooper()).idle();
        // The user's own stream plays at volume 0, while another member's stream stays at 1.
        assertEquals(0f, ((KSYTextureView) own.findViewById(R.id.videoplayer_video)).getLeftVolume(), 0);
        assertEquals(1f, ((KSYTextureView) other.findViewById(R.id.videoplayer_video)).getLeftVolume(), 0);
        TextView nick = own.findViewById(R.id.videoplayer_nickname);
        // The nickname is given percent-encoded and shown decoded.
        assertEquals("张三", nick.getText().toString());
        assertEquals(View.VISIBLE, nick.getVisibility());
    }
}
