/*
 * Builds the fixture that the room tests share. data writes a room folder and settings.json, and
 * start or startAndPoint serves that folder through ClassroomServer. startAndPoint also rewrites
 * the static endpoints in Model.App so the app talks to that server, and Member joins the same
 * room over the server's WebSocket. await and pass advance Robolectric's paused main looper and
 * real time together, because the server and sockets run on their own threads while app callbacks
 * wait on the main looper. Call data before start, and call startAndPoint before any activity
 * reads App's endpoints.
 */
package com.daltetia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import classroom.ClassroomServer;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Test helpers: a data folder and the stand-in classroom server, a second room client, and waiting. */
final class Classroom {
    static final String ROOM = "1151";

    private Classroom() {
    }

    /** A data folder with room 1151: the given room settings, one shared file, one document of two pages. */
    static File data(File dir, String roomJson, String updateJson) throws IOException {
        // roomJson is placed under rooms, keyed by ROOM, and updateJson is inserted as it is, so
        // both must be valid JSON text; for example, roomJson {"autoMic":0} ends the text with
        // "rooms":{"1151":{"autoMic":0}}}.
        String settings = "{\"live\":{\"type\":\"tencent\",\"pushdomain\":\"1400000001\",\"pushdomainkey\":\"key\","
                + "\"pulldomain\":\"127.0.0.1\",\"pulldomainkey\":\"key\"},\"update\":" + updateJson
                + ",\"rooms\":{\"" + ROOM + "\":" + roomJson + "}}";
        Files.write(new File(dir, "settings.json").toPath(), settings.getBytes(StandardCharsets.UTF_8));
        File files = new File(dir, ROOM + "/files");
        files.mkdirs();
        Files.write(new File(files, "notes.html").toPath(), "<p>notes</p>".getBytes(StandardCharsets.UTF_8));
        // The page images sit in a folder named like the document, and intro.txt sits beside that
        // folder, so documentUrl's intro.txt and the pages 1.jpg and 2.jpg belong together.
        File pages = new File(dir, ROOM + "/flexpaper/lesson/intro");
        pages.mkdirs();
        Files.write(new File(dir, ROOM + "/flexpaper/lesson/intro.txt").toPath(), "intro".getBytes(StandardCharsets.UTF_8));
        image(new File(pages, "1.jpg"), Color.LIGHT_GRAY);
        image(new File(pages, "2.jpg"), Color.GREEN);
        return dir;
    }

    /**
     * Writes a 160 by 120 JPEG filled with one colour; dispose releases the graphics context
     * before the image is encoded.
     */
    static void image(File file, Color color) throws IOException {
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 160, 120);
        g.dispose();
        ImageIO.write(image, "jpg", file);
    }

    static ClassroomServer start(File data, int port) throws IOException {
        ClassroomServer server = new ClassroomServer(port, data);
        server.start(0, true);
        return server;
    }

    /** Starts the server on a free port and points Model.App at it, as config.txt and setDomain do. */
    static ClassroomServer startAndPoint(File data) throws Exception {
        ClassroomServer server = start(data, 0);
        String base = "http://127.0.0.1:" + server.getListeningPort();
        // Both domains point at the same server, and setDomain derives every HTTP and WebSocket
        // endpoint from them; this state is global and stays until a later test overwrites it.
        com.daltetia.Model.App.config = new JSONObject().put("domain", base).put("zhibodomain", base);
        com.daltetia.Model.App.setDomain();
        return server;
    }

    static String documentUrl(ClassroomServer server) {
        return "http://127.0.0.1:" + server.getListeningPort() + "/data/" + ROOM + "/flexpaper/lesson/intro.txt";
    }

    /** Runs the main looper and lets real time pass until the condition holds. */
    static void await(BooleanSupplier condition, int seconds) {
        // The condition is checked before each 50 ms step, so one that already holds returns at
        // once; a false one fails with AssertionError after about the given seconds plus one step.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not reached within " + seconds + " s");
            }
            pass(50);
        }
    }

    static void pass(int millis) {
        // idleFor advances the paused main looper's clock and runs the tasks that fall due; the
        // sleep then gives the server and socket threads real time to deliver.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Another member of the room, as a plain WebSocket client that keeps what it receives. */
    static class Member extends WebSocketClient {
        /**
         * onMessage adds to this list on the client's reading thread while the test thread reads
         * it, so a copy-on-write list is used, which can be iterated while messages arrive.
         */
        final List<JSONObject> received = new CopyOnWriteArrayList<>();

        Member(ClassroomServer server, String id, String role) throws Exception {
            super(new URI("ws://127.0.0.1:" + server.getListeningPort() + "/ws/websocket/?request=" + URLEncoder.encode(
                    new JSONObject().put("id", id).put("username", id).put("role", role).put("room", ROOM)
                            .put("video", "off").put("mic", "off").toString(), "utf-8")));
            // Blocks until the handshake is done, so the member is in the room once the
            // constructor returns.
            connectBlocking();
        }

        /**
         * Returns the first message with that action in arrival order, or null while none has
         * come.
         */
        JSONObject find(String action) {
            for (JSONObject message : received) {
                if (message.optString("action").equals(action)) {
                    return message;
                }
            }
            return null;
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String message) {
            try {
                received.add(new JSONObject(message));
            } catch (Exception e) {
                // Text that is not a JSON object makes onMessage throw instead of storing it.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception e) {
        }
    }
}
