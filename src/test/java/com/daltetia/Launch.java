/*
 * Runs an app activity under Robolectric against a ClassroomServer on port 8086 that serves
 * stubs/classroom-data, advancing the main looper and real time together in 100 ms steps. A stack
 * of Screen entries mirrors the activity back stack: follow pushes each activity that the front
 * one starts, and pops the front one when it finishes. When a popped activity was started for a
 * result, follow hands that result to the activity below. show prints each screen's texts and
 * writes its screenshot just before the screen is covered or removed, and once more for the front
 * screen at the end.
 */
package com.daltetia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import classroom.ClassroomServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Starts the app with Robolectric as its host: mvn -q test -Dtest=Launch
 * [-Dactivity=com.daltetia.SplashActivity] [-Ddata=uri] [-Dseconds=5].
 * It starts the stand-in classroom server, runs the activity for the given seconds, follows each
 * activity that the one in front starts, and for each prints its texts and writes
 * target/screens/Activity.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    /**
     * Pairs a running activity with the start request that opened it; request is null for the
     * first activity, which nothing started.
     */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final ShadowActivity.IntentForResult request;

        Screen(ActivityController<? extends Activity> controller, ShadowActivity.IntentForResult request) {
            this.controller = controller;
            this.request = request;
        }
    }

    @Test
    public void launch() throws Exception {
        // Unlike Classroom.startAndPoint, this uses a fixed port and leaves App's endpoints as
        // they are; finally stops the server even when the run throws.
        ClassroomServer server = new ClassroomServer(8086, new File("stubs/classroom-data"));
        server.start(0, true);
        try {
            Intent intent = new Intent();
            String data = System.getProperty("data");
            // Only a non-empty data property turns the launch intent into ACTION_VIEW with that
            // URI; otherwise the intent stays empty.
            if (data != null && !data.isEmpty()) {
                intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(data));
            }
            String name = System.getProperty("activity", "com.daltetia.SplashActivity");
            Deque<Screen> screens = new ArrayDeque<>();
            screens.push(start(name, intent, null));
            // Each step lasts 100 ms, so seconds 5 gives 50 steps; the loop also ends early once
            // every screen has finished.
            int steps = Integer.parseInt(System.getProperty("seconds", "5")) * 10;
            for (int i = 0; i < steps && !screens.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
                follow(screens);
            }
            if (!screens.isEmpty()) {
                show(screens.peek().controller.get());
            }
        } finally {
            server.stop();
        }
    }

    /** Follows what the activity in front has started, or goes back to the one below when it has finished. */
    private void follow(Deque<Screen> screens) throws Exception {
        Activity front = screens.peek().controller.get();
        ShadowActivity shadow = shadowOf(front);
        // Each call takes and removes the oldest recorded start, so an activity started once is
        // followed once.
        ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
        if (next != null) {
            // An intent with no component is meant for another app, so it is reported and dropped,
            // and the front screen stays in front.
            if (next.intent.getComponent() == null) {
                System.out.println("== " + front.getClass().getSimpleName() + " hands to another app: " + next.intent);
                return;
            }
            // The front activity is captured before the new one covers it.
            show(front);
            screens.push(start(next.intent.getComponent().getClassName(), next.intent, next));
        } else if (front.isFinishing()) {
            show(front);
            Screen done = screens.pop();
            // A result is passed on only for a start with a non-negative request code, and only
            // when a screen remains below; shadow still belongs to the finished activity, so its
            // result code and intent are the ones delivered.
            if (done.request != null && done.request.requestCode >= 0 && !screens.isEmpty()) {
                shadowOf(screens.peek().controller.get()).receiveResult(done.request.intent,
                        shadow.getResultCode(), shadow.getResultIntent());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Screen start(String name, Intent intent, ShadowActivity.IntentForResult request) throws Exception {
        // A name that is not a class throws ClassNotFoundException and ends the run.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        System.out.println("== starts " + name);
        // setup drives the activity through create, start, resume and becoming visible before the
        // first step runs.
        return new Screen(Robolectric.buildActivity(type, intent).setup(), request);
    }

    /** Prints the texts of the activity's window and its dialogs, and writes its screenshot. */
    private void show(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + name);
        View decor = activity.getWindow().getDecorView();
        printTexts(decor);
        // Bitmap.createBitmap rejects a zero width or height, so a decor view that has not been
        // laid out still gets a 1 by 1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        // Each dialog that is still showing is dimmed over and then drawn centred; for example, a
        // 300 by 200 dialog on a 480 by 800 bitmap is shifted by 90 and 300.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) {
                continue;
            }
            View window = dialog.getWindow().getDecorView();
            System.out.println("-- dialog");
            printTexts(window);
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        // The file is named by the simple class name, so showing the same activity again
        // overwrites its earlier screenshot.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("-- screenshot " + file.getPath());
    }

    private void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with its whole subtree; the rest is
        // walked depth first, and only non-empty TextView texts are printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
