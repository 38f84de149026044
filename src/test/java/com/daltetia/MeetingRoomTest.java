/*
 * Drives MainActivity end to end under Robolectric against a real ClassroomServer. serve writes a
 * room with a given end time and autoMic and sets the static User and App fields the activity
 * reads. Classroom.Member clients act as the room's other users over WebSocket, and enter builds
 * the activity and waits until App reports its WebSocket open. Each test sends room messages from
 * members and waits, through Classroom.await, for views, User fields or TRTCCloud state to follow.
 * leave resets the shared static state, because the next test reuses App, User and HeartBeat.
 */
package com.daltetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import classroom.ClassroomServer;

import com.cynorel.whiteboardlib.view.SketchView;
import com.daltetia.Model.App;
import com.daltetia.Model.HeartBeat;
import com.daltetia.Model.User;
import com.daltetia.components.Publish.PublisherTX;
import com.daltetia.components.ShareScreen.ShareScreenFragment;
import com.daltetia.components.Video.VideoFragment;
import com.daltetia.components.Whiteboard.WhiteboardFragment;
import com.google.gson.JsonParser;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeetingRoomTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ClassroomServer server;
    private ActivityController<MainActivity> controller;
    private final List<Classroom.Member> members = new ArrayList<>();

    /**
     * Must run before member and enter: member needs the server, and the User fields must be set
     * before the activity reads them.
     */
    private void serve(String endtime, int autoMic) throws Exception {
        server = Classroom.startAndPoint(Classroom.data(folder.getRoot(),
                "{\"roomName\":\"测试课堂\",\"autoMic\":" + autoMic + ",\"endtime\":\"" + endtime + "\"}", "{}"));
        // The nanoTime suffix makes every test join as a new user id.
        User.id = "me" + System.nanoTime();
        User.username = "小明";
        User.role = "2";
        User.room = Classroom.ROOM;
        User.video = "off";
        User.mic = "off";
        App.rtmpserver = JsonParser.parseString("{\"type\":\"tencent\",\"pushdomain\":\"1400000001\",\"pushdomainkey\":\"key\"}").getAsJsonObject();
    }

    private Classroom.Member member(String id, String role) throws Exception {
        Classroom.Member member = new Classroom.Member(server, id, role);
        members.add(member);
        return member;
    }

    private MainActivity enter() {
        // setup brings the activity to resumed; await then steps the looper so the connection
        // callbacks can set App.websocketstatus.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        Classroom.await(() -> App.websocketstatus, 10);
        return controller.get();
    }

    @After
    public void leave() {
        for (Classroom.Member member : members) {
            member.close();
        }
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        HeartBeat.stop();
        if (App.im != null) {
            App.im.close();
        }
        App.websocketstatus = false;
        server.stop();
    }

    private static String chat(String userid, String text) {
        // userid and text are inserted unescaped, so they must contain no quote or backslash.
        return "{\"action\":\"public_msg\",\"userid\":\"" + userid + "\",\"username\":\"" + userid
                + "\",\"avator\":\"\",\"room\":\"1151\",\"message\":\"" + text + "\",\"date\":\"\",\"datetime\":\"\"}";
    }

    @Test
    public void chatGoesBothWaysAndHistoryShowsOnEntering() throws Exception {
        // A far-future end time keeps the room open; aRoomWhoseEndTimeHasPassedIsLeft uses a past
        // one.
        serve("2099-01-01 00:00:00", 0);
        Classroom.Member other = member("lily", "2");
        other.send(chat("lily", "first"));
        other.send(chat("lily", "earlier"));
        // The sender receives its own messages back, so two arrivals show the server has both
        // before the activity enters, and they must appear as history.
        Classroom.await(() -> other.received.size() == 2, 10);
        MainActivity activity = enter();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        Classroom.await(() -> list.getAdapter().getItemCount() == 2, 10);

        // A text with a percent sign must be shown literally.
        other.send(chat("lily", "hello 100%"));
        Classroom.await(() -> list.getAdapter().getItemCount() == 3, 10);
        ((EditText) activity.findViewById(R.id.fragment_chat_input)).setText("  你好  ");
        activity.findViewById(R.id.fragment_chat_send).performClick();
        Classroom.await(() -> list.getAdapter().getItemCount() == 4, 10);
        Classroom.pass(100);

        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Every item is bound into a fresh holder instead of reading the on-screen rows, so
            // items outside the laid-out area are checked too; the texts are collected item by
            // item in order.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            shown.addAll(TestViews.texts(holder.itemView));
        }
        assertEquals("[lily, first, lily, earlier, lily, hello 100%, 小明, 你好]", shown.toString());
        // The user's own message must use a different view type from another user's message.
        assertTrue(adapter.getItemViewType(3) != adapter.getItemViewType(2));
        JSONObject received = other.received.get(other.received.size() - 1);
        assertEquals("public_msg", received.getString("action"));
        // data carries a JSON array as text, and its first entry must hold the sender's own id.
        assertEquals(User.id, new org.json.JSONArray(received.getString("data")).getJSONObject(0).getString("userid"));
    }

    @Test
    public void videoWindowsFollowTheRoomsVideos() throws Exception {
        serve("2099-01-01 00:00:00", 0);
        MainActivity activity = enter();
        ViewGroup teacher = activity.findViewById(R.id.teachervideo);
        ViewGroup strip = activity.findViewById(R.id.video_fragment_videos);

        Classroom.Member teacherMember = member("teacher", "4");
        // The role 4 member with video on must get a window in teachervideo; the role 2 member
        // below goes to the strip instead.
        teacherMember.send("{\"action\":\"changeuserfields\",\"keys\":\"video,mic\",\"values\":\"on,on\",\"id\":\"teacher\",\"username\":\"T\",\"role\":\"4\",\"room\":\"1151\"}");
        Classroom.await(() -> teacher.getChildCount() == 1, 10);
        Classroom.Member student = member("student", "2");
        student.send("{\"action\":\"changeuserfields\",\"keys\":\"video,mic\",\"values\":\"on,on\",\"id\":\"student\",\"username\":\"S\",\"role\":\"2\",\"room\":\"1151\"}");
        Classroom.await(() -> strip.getChildCount() == 1, 10);
        // More than two seconds of looper and real time pass before the scroll view and the window
        // width are checked.
        Classroom.pass(2100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.horizontalScrollView).getVisibility());
        assertTrue(strip.getChildAt(0).getLayoutParams().width > 0);
        // Sending video on again for a user who is already shown must leave exactly one window;
        // the wait on three received messages lets this repeated change go round first.
        student.send("{\"action\":\"changeuserfields\",\"keys\":\"video\",\"values\":\"on\",\"id\":\"student\",\"username\":\"S\",\"role\":\"2\",\"room\":\"1151\"}");
        Classroom.await(() -> student.received.size() == 3, 10);
        Classroom.pass(100);
        assertEquals(1, strip.getChildCount());

        // exitfullscreen toggles: the first click hides the whiteboard and the main_others area,
        // and the second click brings the whiteboard back.
        teacher.getChildAt(0).findViewById(R.id.exitfullscreen).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.main_whiteboard).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.main_others).getVisibility());
        teacher.getChildAt(0).findViewById(R.id.exitfullscreen).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_whiteboard).getVisibility());

        student.send("{\"action\":\"changeuserfields\",\"keys\":\"video,mic\",\"values\":\"off,off\",\"id\":\"student\",\"username\":\"S\",\"role\":\"2\",\"room\":\"1151\"}");
        Classroom.await(() -> strip.getChildCount() == 0, 10);
        assertEquals(View.GONE, activity.findViewById(R.id.horizontalScrollView).getVisibility());
        // Closing the member's socket, with no off message, must still remove its window.
        teacherMember.close();
        Classroom.await(() -> teacher.getChildCount() == 0, 10);
    }

    private static PublisherTX publisher(MainActivity activity) throws Exception {
        // Reads the private field by reflection, so renaming the field in MainActivity breaks
        // these tests.
        java.lang.reflect.Field field = MainActivity.class.getDeclaredField("publisher");
        field.setAccessible(true);
        return (PublisherTX) field.get(activity);
    }

    private static String fields(String id, String keys, String values) {
        // Role is always 2 and username equals id; values pair with keys by position, for example
        // keys video,mic with values on,off.
        return "{\"action\":\"changeuserfields\",\"keys\":\"" + keys + "\",\"values\":\"" + values + "\",\"id\":\""
                + id + "\",\"username\":\"" + id + "\",\"role\":\"2\",\"room\":\"1151\"}";
    }

    @Test
    public void ownVideoAndMicStartThePublisherInItsOwnWindow() throws Exception {
        // Unlike the other tests, autoMic is 1 here.
        serve("2099-01-01 00:00:00", 1);
        MainActivity activity = enter();
        PublisherTX publisher = publisher(activity);
        activity.findViewById(R.id.handongroup).performClick();
        // The click takes effect asynchronously, so the test waits for User.video to change.
        Classroom.await(() -> "on".equals(User.video), 10);

        VideoFragment video = (VideoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_video);
        TRTCCloud cloud = TRTCCloud.sharedInstance(null);
        // The wait covers both the publisher creating its cloud and the shared instance getting a
        // local view.
        Classroom.await(() -> publisher.mTRTCCloud != null && cloud.getLocalView() != null, 10);
        // The TRTC room id is ROOM read as an integer, 1151.
        assertEquals(Integer.parseInt(Classroom.ROOM), cloud.getRoomParams().roomId);
        assertSame(video.getVideoViewByUserid(User.id), cloud.getLocalView());
        assertFalse(cloud.isLocalVideoMuted());
        assertFalse(cloud.isLocalAudioMuted());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.handoffgroup).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.handongroup).getVisibility());

        activity.findViewById(R.id.handoffgroup).performClick();
        // Turning off must clear the local view and remove the user's own window from the video
        // fragment.
        Classroom.await(() -> "off".equals(User.video), 10);
        assertNull(cloud.getLocalView());
        assertNull(video.getVideoViewByUserid(User.id));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.handongroup).getVisibility());

        Classroom.Member teacher = member("teacher", "4");
        // Turning on the mic alone must unmute audio while video stays muted and no window
        // appears, yet the hand-off control stays visible.
        teacher.send(fields(User.id, "mic", "on"));
        Classroom.await(() -> "on".equals(User.mic), 10);
        assertFalse(cloud.isLocalAudioMuted());
        assertTrue(cloud.isLocalVideoMuted());
        assertNull(video.getVideoViewByUserid(User.id));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.handoffgroup).getVisibility());
        teacher.send(fields(User.id, "mic", "off"));
        Classroom.await(() -> "off".equals(User.mic), 10);
        // Turning the mic off mutes audio again and brings back the hand-on control.
        assertTrue(cloud.isLocalAudioMuted());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.handongroup).getVisibility());
    }

    @Test
    public void theSharedScreenShowsTheStreamOfTheRoomsScreenSharer() throws Exception {
        serve("2099-01-01 00:00:00", 0);
        MainActivity activity = enter();
        PublisherTX publisher = publisher(activity);
        // The publisher must be in the room before the second cloud enters it.
        Classroom.await(() -> publisher.mTRTCCloud != null, 10);
        TRTCCloud sharer = new TRTCCloud();
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        params.roomId = Integer.parseInt(Classroom.ROOM);
        // The sharer's user id is the room id plus _sharescreen, so 1151_sharescreen; the
        // share-screen view must play exactly that stream and drop it when the sharer exits.
        params.userId = Classroom.ROOM + "_sharescreen";
        sharer.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_LIVE);
        sharer.startLocalPreview(true, new TXCloudVideoView(activity));
        TXCloudVideoView screen = ((ShareScreenFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_sharescreen)).getVideoView();
        assertEquals(params.userId, screen.getStream());
        sharer.exitRoom();
        assertNull(screen.getStream());
    }

    @Test
    public void aUserTurnedOnByTheTeacherIsShownOnCameraToLaterMembers() throws Exception {
        serve("2099-01-01 00:00:00", 0);
        Classroom.Member teacher = member("teacher", "4");
        Classroom.Member student = member("student", "2");
        // The change is made before the user enters; find waits until the student has received it,
        // so the server has applied it.
        teacher.send(fields("student", "video,mic", "on,on"));
        Classroom.await(() -> student.find("changeuserfields") != null, 10);
        MainActivity activity = enter();
        ViewGroup strip = activity.findViewById(R.id.video_fragment_videos);
        // The role 2 user who was turned on must appear in the strip, and the teacher window stays
        // empty.
        Classroom.await(() -> strip.getChildCount() == 1, 10);
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.teachervideo)).getChildCount());
    }

    @Test
    public void whiteboardAndSharedFilesLoadFromTheServer() throws Exception {
        serve("2099-01-01 00:00:00", 0);
        Classroom.Member teacher = member("teacher", "4");
        String doc = Classroom.documentUrl(server);
        // These broadcasts are sent before entering and must be replayed to the user on entering.
        teacher.send("{\"action\":\"broadcast\",\"type\":\"showflexpaper\",\"flexpaper\":\"" + doc + "\",\"fromid\":\"teacher\"}");
        teacher.send("{\"action\":\"broadcast\",\"type\":\"whiteboardRectang\",\"id\":\"r1\",\"color\":\"#FF0000\",\"size\":4,\"alpha\":100,"
                + "\"points\":\"0.1,0.1,0.5,0.5\",\"flexpaper\":\"" + doc + "\",\"page\":1,\"fromid\":\"teacher\"}");
        MainActivity activity = enter();

        ListView files = activity.findViewById(R.id.fileListView);
        // The empty view hides once the file list has loaded, and the list holds only notes.html.
        Classroom.await(() -> activity.findViewById(R.id.fragment_file_empty).getVisibility() == View.GONE, 10);
        assertEquals(1, files.getAdapter().getCount());
        files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
        assertTrue(App.filebrowser.isShow());
        android.webkit.WebView first = App.fp.findViewById(R.id.fileplayerlayout_webview);
        // Opening the file a second time replaces the first WebView, which must be left on
        // about:blank.
        files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
        assertEquals("notes.html", ((TextView) App.fp.findViewById(R.id.fileplayerlayout_title)).getText().toString());
        android.webkit.WebView page = App.fp.findViewById(R.id.fileplayerlayout_webview);
        Classroom.pass(50);
        assertEquals("about:blank", org.robolectric.Shadows.shadowOf(first).getLastLoadedUrl());
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
        // The player's container must take more than half the window height.
        assertTrue(((View) page.getParent()).getHeight() > activity.getWindow().getDecorView().getHeight() / 2);
        assertTrue(org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl().endsWith("/data/1151/files/notes.html"));
        // Closing must hide the browser and blank the page.
        App.fp.findViewById(R.id.fileplayerlayout_close).performClick();
        Classroom.pass(50);
        assertFalse(App.filebrowser.isShow());
        assertEquals("about:blank", org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl());
        Fragment board = activity.getSupportFragmentManager().findFragmentById(R.id.main_whiteboard);
        SketchView sketch = ((WhiteboardFragment) board).whiteBoardFragment.mSketchView;
        // The replayed document must give the sketch a background page and exactly one stroke, the
        // rectangle.
        Classroom.await(() -> sketch.sketchData.backgroundBM != null && sketch.sketchData.strokeRecordList.size() == 1, 10);
    }

    @Test
    public void aRoomWhoseEndTimeHasPassedIsLeft() throws Exception {
        serve("2020-01-01 00:00:00", 0);
        Classroom.Member other = member("lily", "2");
        MainActivity activity = enter();
        // With the end time passed, the activity finishes by itself, its socket closes, and the
        // other member receives a changeuserfields message carrying this user's id.
        Classroom.await(activity::isFinishing, 10);
        Classroom.await(() -> App.im.isClosed(), 5);
        Classroom.await(() -> other.find("changeuserfields") != null, 5);
        assertEquals(User.id, other.find("changeuserfields").getString("id"));
    }

    @Test
    public void backViewLeavesTheRoomAndTurnsOwnVideoAndMicOffAndNothingRunsOn() throws Exception {
        List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The default handler receives uncaught exceptions from threads that have no handler of
        // their own; finally restores the previous one so other tests are unaffected.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            serve("2099-01-01 00:00:00", 0);
            MainActivity activity = enter();
            // A role 4 member turns the user's own video and mic on.
            member("teacher", "4").send(fields(User.id, "video,mic", "on,on"));
            Classroom.await(() -> "on".equals(User.video) && "on".equals(User.mic), 10);
            activity.findViewById(R.id.cmcc_ouath_back).performClick();
            assertTrue(activity.isFinishing());
            assertEquals("off", User.video);
            assertEquals("off", User.mic);
            Classroom.await(() -> App.im.isClosed(), 5);
            assertFalse(App.websocketstatus);
            // The activity is destroyed here, so leave skips it; the sleep gives any
            // still-scheduled work time to run and crash into the handler.
            controller.pause().stop().destroy();
            Thread.sleep(3200);
            assertEquals("[]", crashes.toString());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
