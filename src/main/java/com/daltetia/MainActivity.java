/*
 * Builds the room from the layout's fragments and a publisher view, fetches room info over HTTP,
 * and opens the room WebSocket, whose address carries the user as JSON. Incoming messages are
 * moved to the UI thread and turned into EventBus MessageEvents of type chat, whiteboard or video.
 * Changes to this user's fields also update the static User and restart or stop its own
 * publishing. Leaving, through the back view or when the end-time fragment fires, exits the
 * publisher room, turns the user's devices off, stops the heartbeat and closes the socket before
 * finishing.
 */
package com.daltetia;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonParser;
import com.daltetia.EventBus.MessageEvent;
import com.daltetia.Model.App;
import com.daltetia.Model.HeartBeat;
import com.daltetia.Model.User;
import com.daltetia.components.Publish.PublisherTX;
import com.daltetia.components.ShareScreen.ShareScreenFragment;
import com.daltetia.components.Video.VideoFragment;
import com.daltetia.components.endTime.endTimeFragment;
import com.daltetia.custom.BackView;
import com.daltetia.custom.HandView;
import com.daltetia.utils.BaseActivity;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The meeting room: video, whiteboard, chat, shared files and shared screen, joined through the
 * room's WebSocket, whose messages reach the parts as EventBus events.
 */
public class MainActivity extends BaseActivity {
    private static final String TAG = "MainActivity";
    private PublisherTX publisher;
    private HandView handView;
    /**
     * Created on the UI thread, so its delayed retries of publishOwnDevices run there too.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // App's static fields are filled here and by the network callbacks below, and are shared
        // with the room's other parts.
        App.context = getApplicationContext();
        App.init();

        FragmentManager fragments = getSupportFragmentManager();
        publisher = new PublisherTX(this);
        publisher.video = (VideoFragment) fragments.findFragmentById(R.id.main_video);
        // The fragments come from the layout, so the publisher can reach them as soon as it is
        // added below.
        publisher.sharescreen = (ShareScreenFragment) fragments.findFragmentById(R.id.main_sharescreen);
        ((ViewGroup) findViewById(R.id.main_publisher)).addView(publisher);

        handView = findViewById(R.id.main_hand);
        ((BackView) findViewById(R.id.main_back)).listener = new BackView.BackViewListener() {
            @Override
            public void goback() {
                leave();
            }
        };
        ((endTimeFragment) fragments.findFragmentById(R.id.main_endtime)).listener = new endTimeFragment.endTimeListener() {
            @Override
            public void endTime() {
                // Posted to the UI thread because leave finishes the activity; the back view's
                // callback is passed straight to leave.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        leave();
                    }
                });
            }
        };
        // Registered before the socket opens; unregistered in onDestroy.
        EventBus.getDefault().register(this);
        loadRoomInfo();
        connect();
    }

    private void loadRoomInfo() {
        // roomservice must already hold a query string, since the room is appended with an
        // ampersand.
        Request request = new Request.Builder().url(App.roomservice + "&room=" + User.room).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "room info failed " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on OkHttp's own thread and stores only the body member of the reply; a
                // failure is only logged and leaves App.roominfo unchanged.
                App.roominfo = new JsonParser().parse(response.body().string()).getAsJsonObject().getAsJsonObject("body");
            }
        });
    }

    private void connect() {
        try {
            JSONObject user = new JSONObject();
            user.put("id", User.id);
            user.put("userid", User.userid);
            user.put("username", User.username);
            user.put("avator", User.avator);
            user.put("role", User.role);
            user.put("room", User.room);
            user.put("video", User.video);
            user.put("mic", User.mic);
            user.put("device", User.device);
            // The whole user object, URL-encoded, is appended to imurl, so imurl must end where a
            // query value begins.
            App.im = new WebSocketClient(new URI(App.imurl + URLEncoder.encode(user.toString(), "utf-8"))) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                    // websocketstatus and the heartbeat follow the connection: set and started on
                    // open, cleared and stopped on close.
                    App.websocketstatus = true;
                    HeartBeat.start();
                }

                @Override
                public void onMessage(final String message) {
                    // Socket callbacks run on the client's own thread, so each message is moved to
                    // the UI thread before any event is posted.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onRoomMessage(message);
                        }
                    });
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    App.websocketstatus = false;
                    HeartBeat.stop();
                }

                @Override
                public void onError(Exception e) {
                    Log.d(TAG, "websocket error " + e.getMessage());
                }
            };
            App.im.connect();
        } catch (Exception e) {
            // A bad imurl or a failed encoding is only logged, and the room then has no socket.
            Log.d(TAG, "websocket " + e.getMessage());
        }
    }

    /** Turns one message of the room into the event that the room's parts listen for. */
    void onRoomMessage(String message) {
        try {
            JSONObject json = new JSONObject(message);
            // Messages with an unknown action are ignored; optString gives an empty string when
            // action is missing.
            switch (json.optString("action")) {
                case "public_msg":
                case "chathistory":
                    EventBus.getDefault().post(new MessageEvent("chat", json));
                    break;
                case "broadcast":
                    // Hand broadcasts are not sent to the whiteboard; every other broadcast goes
                    // there as the whole message.
                    if (!json.optString("type").equals("hand")) {
                        EventBus.getDefault().post(new MessageEvent("whiteboard", json));
                    }
                    break;
                case "changeuserfields":
                    changeUserFields(json);
                    break;
            }
        } catch (JSONException e) {
            Log.d(TAG, "message " + e.getMessage());
        }
    }

    private void changeUserFields(JSONObject json) throws JSONException {
        // keys and values are parallel comma lists: keys "video,mic" with values "on,off" give
        // video on and mic off; unpaired extra entries are ignored.
        String[] keys = json.getString("keys").split(",");
        String[] values = json.getString("values").split(",");
        String video = null;
        String mic = null;
        for (int i = 0; i < keys.length && i < values.length; i++) {
            if (keys[i].equals("video")) {
                video = values[i];
            } else if (keys[i].equals("mic")) {
                mic = values[i];
            }
        }
        // A message that changes neither video nor mic has no effect here.
        if (video == null && mic == null) {
            return;
        }
        String id = json.getString("id");
        if (video != null) {
            JSONObject event = new JSONObject();
            event.put("id", id);
            // Any value other than "on" counts as off and removes the video.
            if (!video.equals("on")) {
                App.uservideos.remove(id);
                event.put("action", "deletevideo");
            } else if (App.uservideos.contains(id)) {
                event.put("action", "refreshvideo");
            } else {
                App.uservideos.add(id);
                event.put("action", "addvideo");
                event.put("username", json.optString("username"));
                // role defaults to "2" when the message has none.
                event.put("role", json.optString("role", "2"));
            }
            EventBus.getDefault().post(new MessageEvent("video", event));
        }

        // Only a change to this user updates User, the hand view and publishing; a field the
        // message leaves out keeps its old value.
        if (id.equals(User.id)) {
            User.video = video == null ? User.video : video;
            User.mic = mic == null ? User.mic : mic;
            // Shows the video value when present, otherwise the mic value.
            handView.setdisplay(video == null ? mic : video);
            publishOwnDevices();
        }
    }

    /** Publishes the user's own video and mic as User has them, once the publisher has entered its room. */
    private void publishOwnDevices() {
        // Ends the retry loop once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        // While mTRTCCloud is null, the call retries every 500 milliseconds until it is set.
        if (publisher.mTRTCCloud == null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    publishOwnDevices();
                }
            }, 500);
            return;
        }
        boolean video = User.video.equals("on");
        boolean mic = User.mic.equals("on");
        // If either device is on, the stream runs and the other device is muted; with both off the
        // stream stops. Example: video off and mic on give startStream, muteVideo(true),
        // muteAudio(false).
        if (video || mic) {
            publisher.startStream();
            publisher.muteVideo(!video);
            publisher.muteAudio(!mic);
        } else {
            publisher.stopStream();
        }
    }

    /** The video player's full-screen button: the video area takes the whole screen, or its place again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (!event.type.equals("fullscreenvideo")) {
            return;
        }
        View board = findViewById(R.id.main_whiteboard);
        // Each event toggles: the board and the other panel are hidden together or shown together,
        // depending on the board's current state.
        int visibility = board.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        board.setVisibility(visibility);
        findViewById(R.id.main_others).setVisibility(visibility);
    }

    private void leave() {
        // Ignores a second call, such as the back button pressed after the end time has already
        // fired.
        if (isFinishing()) {
            return;
        }
        publisher.exitRoom();
        // Resetting User keeps the devices off if the room is entered again.
        User.video = "off";
        User.mic = "off";
        HeartBeat.stop();
        App.im.close();
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
