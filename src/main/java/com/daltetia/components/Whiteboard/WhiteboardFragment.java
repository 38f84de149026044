/*
 * Hosts the library's whiteboard fragment and keeps its drawing in sync with a room. Strokes drawn
 * locally come back through WBCallback, are tagged with user, room, document path and page, and go
 * out over App.im. Incoming messages arrive through EventBus as MessageEvent and are dispatched by
 * setMessage. About one second after creation, loadflexpaper asks the server which document is
 * active for the room, sets path and page, and loads that page's image as the background. It then
 * calls loadwhiteboard to replay the strokes stored for that page, while later page and document
 * changes come in as messages that clear the canvas, reload stored strokes and swap the
 * background.
 */
package com.daltetia.components.Whiteboard;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.lxj.xpopup.XPopup;
import com.cynorel.whiteboardlib.bean.StrokeRecord;
import com.cynorel.whiteboardlib.bean.WhiteboardCallback;
import com.cynorel.whiteboardlib.fragment.WhiteBoardFragment;
import com.cynorel.whiteboardlib.view.SketchView;
import com.daltetia.EventBus.MessageEvent;
import com.daltetia.Model.App;
import com.daltetia.Model.User;
import com.daltetia.R;
import com.daltetia.components.Module.ICommunication;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 白板
 */
public class WhiteboardFragment extends Fragment implements ICommunication, RadioGroup.OnCheckedChangeListener, WhiteboardCallback {

    /**
     * Library fragment created in initview; it is null until then, and every drawing call here
     * goes through its mSketchView.
     */
    public WhiteBoardFragment whiteBoardFragment;

    /**
     * URL of the current document; getPath strips its extension to build page image URLs, so it
     * must contain a dot. loadflexpaper or a page message replaces this initial value.
     */
    public String path = "http://www.png";

    /**
     * One-based page number of the current document, sent with every outgoing stroke and used in
     * page image names.
     */
    public int page = 1;

    @Override
    public void WBCallback(JSONObject json) {
        try {
            json.put("from", User.username);
            json.put("fromid", User.id);
            json.put("room", User.room);
            json.put("flexpaper", path);
            json.put("page", page);
            json.put("action", "broadcast");//单播，广播
            Log.d("WBCallback", "WBCallback " + json.toString());
            App.im.send(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.fragment_whiteboard, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initview();
    }

    /**
     * Adds the child fragment, hooks the settings button and registers for EventBus. commit() is
     * asynchronous, so mSketchView is only touched later, from the delayed task.
     */
    private void initview() {
        FragmentManager n = getFragmentManager();
        FragmentTransaction t = n.beginTransaction();
        whiteBoardFragment = WhiteBoardFragment.newInstance();
        // Set before commit so the library reports strokes to this fragment from its first draw.
        whiteBoardFragment.wbcallback = this;
        t.add(R.id.whiteboardFrameLayout, whiteBoardFragment, "wb").commit();
        getView().findViewById(R.id.whiteboard_setup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showsetup();
            }
        });
        // Paired with unregister in onDestroy; until then whiteboard events reach onMessageEvent
        // on the main thread.
        EventBus.getDefault().register(this);
        final Activity activity = getActivity();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling inside the task makes the Timer one-shot and ends its thread.
                timer.cancel();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("file getdata 1", "file getdata 1");
                        // The view may have gone during the one-second delay; returning keeps
                        // loadflexpaper and the tool setup off a destroyed screen.
                        if (getView() == null) {
                            return;
                        }
                        loadflexpaper();
                        enableTool(false);
                    }
                });
            }
        }, 1000);
    }

    private void enableTool(Boolean en) {
        onCheckedChanged(null, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void getMessage() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Only events typed whiteboard are handled; their data object goes straight to setMessage
        // on the main thread.
        if (!event.type.equals("whiteboard")) return;
        setMessage(event.data);
    }

    /**
     * Fetches the room's document list from App.flexpaper with {room} replaced by User.room. The
     * reply is read as an object whose body array holds entries; each entry with status "1" posts
     * a runnable that sets path and page, loads that page image and calls loadwhiteboard, so with
     * several such entries the last one posted wins. A network failure is only logged.
     */
    public void loadflexpaper() {
        OkHttpClient client = new OkHttpClient();
        String url = App.flexpaper.replace("{room}", User.room);
        Log.d("loadflexpaper url", url);
        // Captured on the calling thread so the OkHttp callback thread can post back to the UI
        // thread.
        final Activity activity = getActivity();
        Request request = new Request.Builder()
                .url(url)
                .method("GET", null)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("loadflexpaper error", "loadflexpaper" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on an OkHttp worker thread, so views are only touched inside the posted
                // runnables.
                String s = response.body().string().trim();
                Log.d("loadflexpaper success", "loadflexpaper" + s + "===");
                try {
                    JSONArray j = new JSONObject(s).getJSONArray("body");
                    for (int i = 0; i < j.length(); i++) {
                        JSONObject jj = j.getJSONObject(i);
                        if (jj.getString("status").equals("1")) {
                            //.../flexpaper/分组名称/文档名称.文档后缀
                            final String flexpaper = jj.getString("url");
                            // page arrives as a string and is parsed; a non-numeric value throws
                            // NumberFormatException, which the JSONException catch does not
                            // handle.
                            final int shown = Integer.parseInt(jj.getString("page"));
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getView() == null) {
                                        return;
                                    }
                                    path = flexpaper;
                                    page = shown;
                                    whiteBoardFragment.mSketchView.setBackgroundByHttp(getPath() + page + ".jpg");
                                    loadwhiteboard();
                                    Log.d("image", "image" + getPath() + page + ".jpg");
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    Log.d("file getdata", e.getMessage());
                }
            }
        });
    }
    private void loadwhiteboard() {
        OkHttpClient client = new OkHttpClient();
        // Built from the current path and page, so callers must set both first; path is appended
        // as-is, without URL encoding.
        String url = App.whiteboard + "action=getwhiteboard&flexpaper=" + path + "&page=" + page + "&room=" + User.room;
        Log.d("url", url);
        final Activity activity = getActivity();
        Request request = new Request.Builder()
                .url(url)
                .method("GET", null)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("loadflexpaper", "loadflexpaper" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String s = response.body().string().trim();
                Log.d("loadwhiteboard", "loadwhiteboard" + s + "===");
                try {
                    JSONArray j = new JSONObject(s).getJSONArray("body");
                    for (int i = 0; i < j.length(); i++) {
                        JSONObject jj = j.getJSONObject(i);


                        // Each body entry holds a stored message as a JSON string; fromid and id
                        // are overwritten with "0" so setMessage's check against User.id lets
                        // replayed strokes through, including this user's own.
                        final JSONObject ja = new JSONObject(jj.getString("message"));
                        ja.put("fromid", "0");
                        ja.put("id", "0");
                        // One runnable per entry, posted in array order, so strokes are replayed
                        // in the order the server lists them.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getView() != null) {
                                    setMessage(ja);
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    Log.d("file getdata", e.getMessage());
                }
            }
        });
    }

    public String getPath() {
        // Drops everything from the last dot and appends a slash, e.g. a/b/doc.pdf becomes
        // a/b/doc/; with no dot, lastIndexOf gives -1 and substring throws.
        return path.substring(0, path.lastIndexOf(".")) + "/";
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Also reached from enableTool with a null group and id 0; it sets the library fragment's
        // stroke type to 8, applies it to the sketch view and turns scrolling off.
        whiteBoardFragment.strokeType = 8;
        whiteBoardFragment.mSketchView.setStrokeType(whiteBoardFragment.strokeType);
        whiteBoardFragment.enableScroll(false);
    }

    private void showsetup() {
        // data is null; the popup reaches the sketch view only through parent, which must be set
        // before show() runs Setup.onCreate, and hasShadowBg(false) leaves the board visible
        // behind it.
        Setup s = new Setup(getActivity(), null);
        s.parent = this;
        new XPopup.Builder(getActivity())
                .hasShadowBg(false) // 去掉半透明背景
                .asCustom(s)
                .show();
    }

    @Override
    public void setMessage(JSONObject value) {
        try {
            // Only the broadcast action is handled; other actions do nothing, and a missing action
            // or type key throws JSONException, which is printed.
            switch (value.getString("action")) {
                case "broadcast":
                    switch (value.getString("type")) {
                        case "whiteboardLine":
                            // Shape messages from this user are dropped because the local view
                            // already drew them; clear, remove, page, document and role messages
                            // apply whoever sent them.
                            if (value.getString("fromid").equals(User.id)) return;
                            // drawObject runs on the calling thread, which is the main thread via
                            // EventBus or the replay runnables, and only the redraw is posted
                            // through runOnUiThread.
                            whiteBoardFragment.mSketchView.drawObject(StrokeRecord.STROKE_TYPE_DRAW, value);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    whiteBoardFragment.mSketchView.invalidate();
                                }
                            });
                            break;
                        case "whiteboardStraightLine":
                            if (value.getString("fromid").equals(User.id)) return;
                            whiteBoardFragment.mSketchView.drawObject(StrokeRecord.STROKE_TYPE_LINE, value);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    whiteBoardFragment.mSketchView.invalidate();
                                }
                            });
                            break;
                        case "whiteboardRectang":
                            if (value.getString("fromid").equals(User.id)) return;
                            whiteBoardFragment.mSketchView.drawObject(StrokeRecord.STROKE_TYPE_RECTANGLE, value);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    whiteBoardFragment.mSketchView.invalidate();
                                }
                            });
                            break;
                        case "whiteboardEllipse": {
                            if (value.getString("fromid").equals(User.id)) return;
                            whiteBoardFragment.mSketchView.drawObject(StrokeRecord.STROKE_TYPE_CIRCLE, value);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    whiteBoardFragment.mSketchView.invalidate();
                                }
                            });
                        }
                        break;
                        // Ellipse and cycle messages both draw as STROKE_TYPE_CIRCLE.
                        case "whiteboardCycle": {
                            if (value.getString("fromid").equals(User.id)) return;
                            whiteBoardFragment.mSketchView.drawObject(StrokeRecord.STROKE_TYPE_CIRCLE, value);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    whiteBoardFragment.mSketchView.invalidate();
                                }
                            });
                        }
                        break;
                        case "whiteboardArrow": {
                            if (value.getString("fromid").equals(User.id)) return;
                            whiteBoardFragment.mSketchView.drawObject(StrokeRecord.STROKE_TYPE_ARROW, value);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    whiteBoardFragment.mSketchView.invalidate();
                                }
                            });
                        }
                        break;
                        case "whiteboardText": {
                            if (value.getString("fromid").equals(User.id)) return;
                            whiteBoardFragment.mSketchView.drawObject(StrokeRecord.STROKE_TYPE_TEXT, value);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    whiteBoardFragment.mSketchView.invalidate();
                                }
                            });
                        }
                        break;
                        case "whiteboardImage":
                            if (value.getString("fromid").equals(User.id)) return;
                            //收到远程加载图片
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    whiteBoardFragment.mSketchView.drawObject(SketchView.IMAGE, value);
                                    whiteBoardFragment.mSketchView.invalidate();
                                }
                            });
                            break;
                        case "whiteboardclear": {
                            whiteBoardFragment.mSketchView.drawObject(SketchView.CLEAR, value);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    whiteBoardFragment.mSketchView.invalidate();
                                }
                            });
                        }
                        break;
                        case "whiteboardremove":
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // list is a comma-separated string of shape ids handed to
                                        // delshap; a missing list key is printed and nothing is
                                        // removed.
                                        whiteBoardFragment.mSketchView.delshap(value.getString("list").split(","));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            break;
                        case "whiteboardpage":
                            // page and path are updated before getPath and loadwhiteboard read
                            // them; erase clears the old page first, and loadwhiteboard's replay
                            // only arrives after its network reply, so the cleared canvas is
                            // refilled with the new page's strokes.
                            page = Integer.parseInt(value.getString("page"));
                            path = value.getString("flexpaper");
                            Log.d("setMessage whiteboardpage", "setMessage whiteboardpage" + getPath() + page + ".jpg===");
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    whiteBoardFragment.mSketchView.erase();
                                }
                            });
                            loadwhiteboard();
                            whiteBoardFragment.mSketchView.setBackgroundByHttp(getPath() + page + ".jpg");
                            break;
                        case "showflexpaper":
                            // A newly shown document always starts at page 1; after that it runs
                            // the same clear, replay and background sequence as whiteboardpage.
                            page = 1;
                            path = value.getString("flexpaper");
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    whiteBoardFragment.mSketchView.erase();
                                }
                            });
                            loadwhiteboard();
                            whiteBoardFragment.mSketchView.setBackgroundByHttp(getPath() + page + ".jpg");
                            break;
                        case "sendcmd":
                            // newrole is stored in User.role as a string and parsed back; roles
                            // above 2 call enableTool(true), all others enableTool(false).
                            User.role = value.getInt("newrole") + "";
                            if (Integer.parseInt(User.role) > 2) {
                                enableTool(true);
                            } else {
                                enableTool(false);
                            }
                            break;
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Retries every 1000 ms, starting at once, until whiteBoardFragment exists, then passes
     * navwidth to it and cancels the Timer. Each attempt calls getActivity() from the timer
     * thread, so the fragment must stay attached while waiting.
     */
    public void scaledView(int navwidth) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (whiteBoardFragment != null) {
                            whiteBoardFragment.scaledView(navwidth);
                            timer.cancel();
                        }
                    }
                });

            }
        }, 0, 1000);
    }

}
