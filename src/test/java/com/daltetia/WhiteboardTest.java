/*
 * Runs WhiteboardFragment against a local classroom server that is started from a temporary data
 * folder. Teacher broadcasts are fed in through EventBus, and the SketchView's stroke and photo
 * records and its rendered pixels are read back. Setup points User at the server's room, attaches
 * the fragment to a fresh activity, and waits for the sketch view before any case touches it.
 * Finger strokes are injected as touch events, and a second room member reads what the board
 * broadcast. Teardown ends the activity and then stops the server.
 */
package com.daltetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import classroom.ClassroomServer;

import com.cynorel.whiteboardlib.bean.StrokeRecord;
import com.cynorel.whiteboardlib.view.SketchView;
import com.daltetia.EventBus.MessageEvent;
import com.daltetia.Model.App;
import com.daltetia.Model.User;
import com.daltetia.components.Whiteboard.WhiteboardFragment;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WhiteboardTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ClassroomServer server;
    private ActivityController<AppCompatActivity> controller;
    private WhiteboardFragment board;
    private SketchView sketch;
    /**
     * URL of the served document, sent as the flexpaper field of page and document broadcasts.
     */
    private String doc;

    @Before
    public void open() throws Exception {
        server = Classroom.startAndPoint(Classroom.data(folder.getRoot(), "{}", "{}"));
        doc = Classroom.documentUrl(server);
        // "me" is the board's own sender id; the finger-stroke cases join the room under this same
        // id.
        User.id = "me";
        User.room = Classroom.ROOM;
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        board = new WhiteboardFragment();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, board).commitNow();
        // The sketch view is not there right after commitNow, so the wait lasts until it exists
        // and its stroke type reads 8.
        Classroom.await(() -> board.whiteBoardFragment.mSketchView != null && board.whiteBoardFragment.mSketchView.sketchData.strokeType == 8, 5);
        sketch = board.whiteBoardFragment.mSketchView;
    }

    @After
    public void close() {
        // The activity lifecycle is ended before the server stops, which is the reverse of setup.
        controller.pause().stop().destroy();
        server.stop();
    }

    /**
     * Posts a whiteboard event as if the teacher had broadcast it. The fields string must begin
     * with a comma, because it is spliced in right after fromid inside the JSON object.
     */
    private void broadcast(String type, String fields) throws Exception {
        EventBus.getDefault().post(new MessageEvent("whiteboard", new JSONObject("{\"action\":\"broadcast\",\"type\":\"" + type
                + "\",\"fromid\":\"teacher\"" + fields + "}")));
    }

    /**
     * Builds the common drawing fields with a leading comma. points is a comma-separated list of
     * x,y pairs given as fractions of the board's width and height.
     */
    private static String object(String id, String color, String points) {
        return ",\"id\":\"" + id + "\",\"color\":\"" + color + "\",\"size\":6,\"alpha\":100,\"points\":\"" + points + "\"";
    }

    /**
     * Replays the pairs as one gesture, with event times 2 ms apart. For example,
     * (10,10,40,60,80,120) sends DOWN at (10,10), MOVE at (40,60) and UP at (80,120). A single
     * pair sends only DOWN.
     */
    private void stroke(float... xy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            sketch.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0));
        }
    }

    /**
     * Looser than the matcher in ViewsTest: alpha is not checked, and each channel may be off by
     * up to 59.
     */
    private static boolean near(int pixel, int color) {
        return Math.abs(Color.red(pixel) - Color.red(color)) < 60 && Math.abs(Color.green(pixel) - Color.green(color)) < 60
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 60;
    }

    @Test
    public void eachBroadcastShowsItsObjectAndRemoveAndClearTakeThemAway() throws Exception {
        // Seven vector objects and one image arrive; the image is fetched from the local server,
        // so only the photo list is awaited before all seven strokes are expected.
        broadcast("whiteboardLine", object("l1", "#FF0000", "0.05,0.05,0.2,0.1,0.3,0.05"));
        broadcast("whiteboardStraightLine", object("s1", "#00AA00", "0.05,0.2,0.45,0.2"));
        broadcast("whiteboardRectang", object("r1", "#0000FF", "0.6,0.6,0.9,0.9"));
        broadcast("whiteboardEllipse", object("e1", "#FF00FF", "0.55,0.05,0.95,0.25"));
        broadcast("whiteboardCycle", object("c1", "#00AAAA", "0.55,0.3,0.75,0.45"));
        broadcast("whiteboardArrow", object("a1", "#AA5500", "0.05,0.35,0.45,0.45"));
        broadcast("whiteboardText", object("t1", "#000000", "0.05,0.5") + ",\"text\":\"板书\"");
        broadcast("whiteboardImage", ",\"id\":\"i1\",\"points\":\"0.05,0.6\",\"url\":\"http://127.0.0.1:"
                + server.getListeningPort() + "/data/" + Classroom.ROOM + "/flexpaper/lesson/intro/2.jpg\"");
        Classroom.await(() -> sketch.sketchData.photoRecordList.size() == 1, 5);
        assertEquals(7, sketch.sketchData.strokeRecordList.size());

        Bitmap shot = Bitmap.createBitmap(sketch.getWidth(), sketch.getHeight(), Bitmap.Config.ARGB_8888);
        sketch.draw(new Canvas(shot));
        // The render is saved under target/screens for a person to look at; nothing reads it back.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/whiteboard.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        int w = sketch.getWidth();
        int h = sketch.getHeight();
        // (0.75w, 0.6h) lies on the top edge of rectangle r1, which spans 0.6 to 0.9, so it must
        // be blue.
        assertTrue(near(shot.getPixel((int) (0.75 * w), (int) (0.6 * h)), Color.BLUE));
        // (0.25w, 0.2h) lies on straight line s1, drawn at y 0.2 from x 0.05 to 0.45.
        assertTrue(near(shot.getPixel((int) (0.25 * w), (int) (0.2 * h)), 0xff00aa00));
        // The image is placed at (0.05, 0.6); a point 80 by 60 pixels inside it must show the
        // served picture's green.
        assertTrue(near(shot.getPixel((int) (0.05 * w) + 80, (int) (0.6 * h) + 60), Color.GREEN));

        // A single remove message with an id list drops the rectangle from the strokes and the
        // image from the photos; clear then empties the strokes.
        broadcast("whiteboardremove", ",\"list\":\"r1,i1\"");
        Classroom.pass(100);
        assertEquals(6, sketch.sketchData.strokeRecordList.size());
        assertEquals(0, sketch.sketchData.photoRecordList.size());
        broadcast("whiteboardclear", "");
        Classroom.pass(100);
        assertEquals(0, sketch.sketchData.strokeRecordList.size());
    }

    @Test
    public void pageAndDocumentLoadTheirImageAndStoredDrawings() throws Exception {
        // The teacher's rectangle carries flexpaper and page 2, so it belongs to that page, and
        // the page load below brings it back.
        Classroom.Member teacher = new Classroom.Member(server, "teacher", "4");
        teacher.send("{\"action\":\"broadcast\",\"type\":\"whiteboardRectang\"" + object("r2", "#0000FF", "0.1,0.1,0.2,0.2")
                + ",\"flexpaper\":\"" + doc + "\",\"page\":2}");
        Classroom.pass(200);
        // A local-only line that the page switch must discard.
        broadcast("whiteboardLine", object("old", "#FF0000", "0.1,0.1,0.2,0.2"));

        // Here page is sent as a string. The zero count after the sleep shows the local line was
        // cleared before the stored rectangle arrived.
        broadcast("whiteboardpage", ",\"flexpaper\":\"" + doc + "\",\"page\":\"2\"");
        Thread.sleep(500);
        assertEquals(0, sketch.sketchData.strokeRecordList.size());
        Classroom.await(() -> sketch.sketchData.backgroundBM != null && sketch.sketchData.strokeRecordList.size() == 1, 5);
        assertEquals(StrokeRecord.STROKE_TYPE_RECTANGLE, sketch.sketchData.strokeRecordList.get(0).type);
        // The green pixel at (10,10) shows the page-2 image is now the background.
        assertTrue(near(sketch.sketchData.backgroundBM.getPixel(10, 10), Color.GREEN));

        // showflexpaper without a page switches the background to the document's own image, light
        // grey at (10,10), and leaves no strokes.
        broadcast("showflexpaper", ",\"flexpaper\":\"" + doc + "\"");
        Classroom.await(() -> near(sketch.sketchData.backgroundBM.getPixel(10, 10), 0xffc0c0c0), 5);
        assertEquals(0, sketch.sketchData.strokeRecordList.size());
        teacher.close();
    }

    @Test
    public void aFingerStrokeIsBroadcastAndDrawnOnAnotherBoard() throws Exception {
        // The board broadcasts through App.im, so pointing it at a member socket sends the stroke
        // through the server to the other member.
        App.im = new Classroom.Member(server, User.id, "2");
        Classroom.Member other = new Classroom.Member(server, "other", "2");
        stroke(10, 10, 40, 60, 80, 120);
        Classroom.await(() -> other.find("broadcast") != null, 5);
        JSONObject message = other.find("broadcast");
        assertEquals("whiteboardLine", message.getString("type"));
        assertEquals(User.id, message.getString("fromid"));

        // A second SketchView draws the received message directly. Three touch points give six
        // coordinates, the third x (80 px) arrives as 80 divided by the board width, and the
        // colour is the default black.
        SketchView second = new SketchView(controller.get());
        second.drawObject(2, message);
        StrokeRecord drawn = second.sketchData.strokeRecordList.get(0);
        assertEquals(6, drawn.points.length);
        assertEquals(80f / sketch.getWidth(), drawn.points[4], 0.001);
        assertEquals(Color.BLACK, drawn.color);
        App.im.close();
        other.close();
    }

    @Test
    public void theSettingsPopupChangesTheNextStroke() throws Exception {
        AppCompatActivity activity = controller.get();
        // After one short pass, the popup's colour button has a width above zero, which shows the
        // popup is laid out.
        activity.findViewById(R.id.whiteboard_setup).performClick();
        Classroom.pass(50);
        assertTrue(activity.findViewById(R.id.stroke_color_red1).getWidth() > 0);
        ((RadioGroup) activity.findViewById(R.id.setuplayout_strokecolor_group)).check(R.id.stroke_color_red1);
        ((SeekBar) activity.findViewById(R.id.setuplayout_seekbar)).setProgress(10);
        ((SeekBar) activity.findViewById(R.id.setuplayout_seekbar_strokealpha)).setProgress(40);
        // The choices made in the popup carry over to the next stroke once it is closed.
        activity.findViewById(R.id.setuplayout_close).performClick();

        App.im = new Classroom.Member(server, User.id, "2");
        Classroom.Member other = new Classroom.Member(server, "other", "2");
        stroke(10, 10, 50, 50);
        Classroom.await(() -> other.find("broadcast") != null, 5);
        JSONObject message = other.find("broadcast");
        // The red option goes out as #FF0000, and the two seek-bar progress values go out
        // unchanged as size and alpha.
        assertEquals("#FF0000", message.getString("color"));
        assertEquals(10, message.getInt("size"));
        assertEquals(40, message.getInt("alpha"));
        App.im.close();
        other.close();
    }
}
