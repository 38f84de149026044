/*
 * Exercises the app's custom views, its loading dialog and its end-time fragment one at a time,
 * inside a bare AppCompatActivity that is created before each case. Native graphics mode is on, so
 * drawing into a Bitmap gives real pixels to sample. The hand and end-time cases drive behaviour
 * through the static App and User fields and a RecordingSocket. They then read back the sent
 * frames, the toasts and the listener calls.
 */
package com.daltetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daltetia.Model.App;
import com.daltetia.Model.User;
import com.daltetia.components.Loading.LoadingDialog;
import com.daltetia.components.Module.CustomView;
import com.daltetia.components.Video.SpacerVideo;
import com.daltetia.components.endTime.endTimeFragment;
import com.daltetia.custom.BackView;
import com.daltetia.custom.HandView;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {
    private AppCompatActivity activity;

    @Before
    public void host() {
        // A real activity gives each view a themed context, which inflating the app's layouts and
        // attributes needs.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void customViewLabelsComeFromTheLayoutOrTheDefaultsAndItsCallbackTrims() {
        CustomView labelled = new CustomView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.label1, "姓名").addAttribute(R.attr.label2, "电话").build());
        // The attribute text comes back with a full-width colon appended; without attributes, the
        // default label is used instead.
        assertEquals("姓名：", ((TextView) labelled.findViewById(R.id.tv1)).getText().toString());
        assertEquals("电话：", ((TextView) labelled.findViewById(R.id.tv2)).getText().toString());

        CustomView plain = new CustomView(activity);
        assertEquals("测试1：", ((TextView) plain.findViewById(R.id.tv1)).getText().toString());
        String[] got = new String[2];
        plain.setCustomCallBack((view, a, b) -> {
            got[0] = a;
            got[1] = b;
        });
        ((EditText) plain.findViewById(R.id.edt1)).setText("  张三 ");
        ((EditText) plain.findViewById(R.id.edt2)).setText(" 123");
        // The click passes both fields to the callback trimmed, so surrounding spaces in the input
        // never reach it.
        plain.findViewById(R.id.btn).performClick();
        assertEquals("张三", got[0]);
        assertEquals("123", got[1]);
    }

    /**
     * A tolerant colour match, because anti-aliased edges blend the colours: each channel may be
     * off by up to 39, and the pixel must be mostly opaque (alpha above 100).
     */
    private static boolean near(int pixel, int color) {
        return Color.alpha(pixel) > 100 && Math.abs(Color.red(pixel) - Color.red(color)) < 40
                && Math.abs(Color.green(pixel) - Color.green(color)) < 40 && Math.abs(Color.blue(pixel) - Color.blue(color)) < 40;
    }

    @Test
    public void spacerVideoMeasuresAndDrawsItsFrameDiagonalsAndPicture() {
        SpacerVideo spacer = new SpacerVideo(activity);
        // Under AT_MOST 500 on both sides the view settles on 300 by 300, so 300 is its preferred
        // size; an EXACTLY height of 200 is taken as given while the width stays at 300.
        spacer.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST));
        assertEquals(300, spacer.getMeasuredWidth());
        assertEquals(300, spacer.getMeasuredHeight());
        spacer.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        assertEquals(300, spacer.getMeasuredWidth());
        assertEquals(200, spacer.getMeasuredHeight());

        // A padding of 20 on a 200 by 200 layout puts the frame from 20 to 180. (20,160) lies on
        // its left edge, and (150,150) and (170,30) lie on its two diagonals. (170,11) is in the
        // top padding, where the frame colour must not appear, and (90,100) near the centre must
        // show the grey picture.
        spacer.setPadding(20, 20, 20, 20);
        spacer.layout(0, 0, 200, 200);
        Bitmap shot = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        spacer.draw(new Canvas(shot));
        int frame = ContextCompat.getColor(activity, R.color.colorPrimary);
        assertTrue(near(shot.getPixel(20, 160), frame));
        assertTrue(near(shot.getPixel(150, 150), frame));
        assertTrue(near(shot.getPixel(170, 30), frame));
        assertFalse(near(shot.getPixel(170, 11), frame));
        assertTrue(near(shot.getPixel(90, 100), 0xff999999));
    }

    @Test
    public void handViewAsksForTheMicOrTurnsItOn() {
        RecordingSocket socket = new RecordingSocket();
        // HandView sends through App.im, so the recording socket captures its frames.
        App.im = socket;
        User.video = "off";
        User.mic = "off";
        HandView hand = new HandView(activity, null);
        // With autoMic 1, raising the hand turns video and mic on directly in a single
        // changeuserfields message.
        App.roominfo = JsonParser.parseString("{\"autoMic\":1}").getAsJsonObject();
        hand.handon();
        assertTrue(socket.sent.get(0).contains("\"action\":\"changeuserfields\",\"keys\":\"video,mic\",\"values\":\"on,on\""));

        // With autoMic 0, the same call broadcasts a hand request and shows a toast saying it was
        // sent.
        App.roominfo = JsonParser.parseString("{\"autoMic\":0}").getAsJsonObject();
        hand.handon();
        assertTrue(socket.sent.get(1).contains("\"action\":\"broadcast\",\"type\":\"hand\""));
        assertTrue(ShadowToast.showedToast("你的申请已经发送，请等待审核。"));
        // A repeat request right after the first is refused with a wait toast and sends nothing,
        // so the frame count stays at 2.
        hand.handon();
        assertEquals(2, socket.sent.size());
        assertTrue(ShadowToast.showedToast("请稍等片刻再申请。"));

        // With video already on, raising the hand only shows a toast and sends nothing.
        User.video = "on";
        hand.handon();
        assertTrue(ShadowToast.showedToast("您的摄像头或者麦克风已经打开。"));
        // setdisplay("on") shows the hand-off group; clicking it sends off,off and swaps the two
        // groups back.
        hand.setdisplay("on");
        assertEquals(View.VISIBLE, hand.findViewById(R.id.handoffgroup).getVisibility());
        hand.findViewById(R.id.handoffgroup).performClick();
        assertTrue(socket.sent.get(2).contains("\"values\":\"off,off\""));
        assertEquals(View.VISIBLE, hand.findViewById(R.id.handongroup).getVisibility());
        assertEquals(View.GONE, hand.findViewById(R.id.handoffgroup).getVisibility());
        // Restores the static field that was changed above.
        User.video = "off";
    }

    @Test
    public void backViewCallsItsListener() {
        BackView back = new BackView(activity, null);
        // A click before any listener is assigned must not throw, and only the click after
        // assignment is counted.
        back.findViewById(R.id.cmcc_ouath_back).performClick();
        int[] calls = {0};
        back.listener = () -> calls[0]++;
        back.findViewById(R.id.cmcc_ouath_back).performClick();
        assertEquals(1, calls[0]);
    }

    @Test
    public void loadingDialogShowsItsMessageAndTitle() {
        LoadingDialog dialog = new LoadingDialog(activity, "加载中", false);
        dialog.show();
        TextView text = dialog.findViewById(R.id.tv_loading_dialog);
        assertEquals("加载中", text.getText().toString());
        // setTitle rewrites the same loading TextView rather than a window title.
        dialog.setTitle("即将完成");
        assertEquals("即将完成", text.getText().toString());
        // The dialog was built with false as its third argument and is not cancelable.
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void endTimeCallsItsListenerOnceTheRoomHasEnded() throws Exception {
        endTimeFragment fragment = endTimeFragment.newInstance("a", "b");
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "end").commitNow();
        int[] calls = {0};
        fragment.listener = () -> calls[0]++;
        // A missing endtime, a null endtime and a future endtime all leave the listener uncalled.
        App.roominfo = JsonParser.parseString("{}").getAsJsonObject();
        fragment.refreshtime();
        App.roominfo = JsonParser.parseString("{\"endtime\":null}").getAsJsonObject();
        fragment.refreshtime();
        App.roominfo = JsonParser.parseString("{\"endtime\":\"2099-01-01 00:00:00\"}").getAsJsonObject();
        fragment.refreshtime();
        assertEquals(0, calls[0]);
        // A past endtime calls the listener exactly once.
        App.roominfo = JsonParser.parseString("{\"endtime\":\"2020-01-01 00:00:00\"}").getAsJsonObject();
        fragment.refreshtime();
        assertEquals(1, calls[0]);
        // Waiting 3.5 s confirms that nothing calls the listener again once the room has ended.
        Thread.sleep(3500);
        assertEquals(1, calls[0]);

        // dateToStamp returns whole seconds since the epoch as a string, which equals the
        // SimpleDateFormat parse in the default time zone divided by 1000.
        String stamp = String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2021-08-28 14:00:00").getTime() / 1000);
        assertEquals(stamp, endTimeFragment.dateToStamp("2021-08-28 14:00:00"));
        // Unparseable text yields an empty string, while an empty input yields roughly the current
        // time, within five seconds.
        assertEquals("", endTimeFragment.dateToStamp("not a date"));
        assertTrue(Math.abs(Long.parseLong(endTimeFragment.dateToStamp("")) - System.currentTimeMillis() / 1000) < 5);
    }
}
