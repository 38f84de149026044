/*
 * Runs a chat panel inside a hosting activity, sending text to a room and showing what the server
 * returns. onCreateView inflates the layout, and onActivityCreated then calls initview, which
 * needs getView() to be non-null, before the fragment joins EventBus. The send button builds a
 * "public_msg" JSON string by placeholder replacement and passes it to App.im. A Timer asks for
 * "chathistory" once the socket opens. Replies come back as MessageEvent of type "chat" and reach
 * setMessage, which cleans each entry and appends it to mAdapter.
 */
package com.daltetia.components.Chat;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.stfalcon.chatkit.messages.MessagesList;
import com.daltetia.EventBus.MessageEvent;
import com.daltetia.Model.App;
import com.daltetia.Model.User;
import com.daltetia.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import me.himanshusoni.chatmessageview.ChatMessageView;

import org.apache.commons.lang3.StringEscapeUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

public class ChatFragment extends Fragment {
    LinearLayout fragment_chat_group;
    EditText fragment_chat_input;
    Button fragment_chat_send, toggle;
    /**
     * Shared by the TimerTask, which cancels it from the Timer thread once history is requested,
     * and by onDestroy, which cancels it when the fragment goes away.
     */
    Timer timer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_chat, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initview runs before register so that mAdapter and mRecyclerView exist before any
        // subscribed event reaches setMessage.
        initview();
        EventBus.getDefault().register(this);
    }

    public static int getScreenWidth(Context context) {
        // Reads the default display's metrics and returns widthPixels, the width in pixels for the
        // current orientation.
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    private void initview() {

        fragment_chat_group = getView().findViewById(R.id.fragment_chat_group);
        mChatMessageView = getView().findViewById(R.id.chatMessageView);


        mRecyclerView = getView().findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter starts with an empty list, and setMessage appends to it.
        mAdapter = new ChatMessageAdapter(getContext(), new ArrayList<ChatMessage>());
        mRecyclerView.setAdapter(mAdapter);


        fragment_chat_send = getView().findViewById(R.id.fragment_chat_send);
        fragment_chat_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle is assigned later in initview, but clicks only arrive after initview
                // returns, so it is already set here.
                Log.d("匿名内部类", toggle.getText().toString());
                String msg_str = fragment_chat_input.getText().toString().trim();

                // Input is trimmed first, so text made only of spaces counts as empty and only
                // shows the toast.
                if (msg_str.length() == 0) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), "请输入内容", Toast.LENGTH_SHORT).show();
                        }
                    });


                } else {

                    Date date = new Date();//获取当前的系统时间

                    //时间格式化
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    String format_date_str = simpleDateFormat.format(date);
                    String current_timestamp = date.getTime() + "";
                    // Date.getTime() gives milliseconds, and dropping the last three characters
                    // turns them into whole seconds; for example "1234567890123" becomes
                    // "1234567890".
                    current_timestamp = current_timestamp.substring(0, current_timestamp.length() - 3);//13位转10位


                    String message = "%3Crtf%3E%0A%20%20%3ChtmlText%3E&lt;P%20ALIGN=%22LEFT%22&gt;&lt;FONT%20FACE=%22%E5%AE%8B%E4%BD%93%22%20SIZE=%2212%22%20COLOR=%22#666666%22%20LETTERSPACING=%220%22%20KERNING=%220%22&gt;{msg}&lt;/FONT&gt;&lt;/P&gt;%3C/htmlText%3E%0A%20%20%3Csprites/%3E%0A%3C/rtf%3E";
                    // escape the user text so it stays a valid JSON string value
                    String quoted_msg = JSONObject.quote(msg_str);
                    // JSONObject.quote adds surrounding double quotes, which the substring
                    // removes; for example a"b is quoted as "a\"b" and inserted as a\"b.
                    message = message.replace("{msg}", quoted_msg.substring(1, quoted_msg.length() - 1));

                    // The outgoing payload is built by text replacement, not by JSONObject, so the
                    // id, room and avator values go in exactly as stored in User.
                    String msg = "{\"action\":\"public_msg\",\"userid\":\"{id}\",\"username\":\"{username}\",\"avator\":\"{avator}\",\"room\":\"{room}\",\"message\":\"{msg}\",\"date\":\"{date}\",\"datetime\":\"{time}\"}";
                    msg = msg.replace("{id}", User.id);

                    msg = msg.replace("{room}", User.room);
                    msg = msg.replace("{avator}", User.avator);

                    try {
                        // The username is URL-encoded here, and setMessage URL-decodes it on the
                        // way back; if encoding threw, the literal "{username}" would stay in the
                        // payload.
                        msg = msg.replace("{username}", URLEncoder.encode(User.username, "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    msg = msg.replace("{msg}", message);
                    msg = msg.replace("{date}", format_date_str);
                    msg = msg.replace("{time}", current_timestamp);


                    Log.d("chat msg", msg);

                    App.im.send(msg); //执行发送
                    // The input box is cleared only after send returns.
                    fragment_chat_input.setText("");//清空聊天输入框中的内容

                }
            }
        });

        fragment_chat_input = getView().findViewById(R.id.fragment_chat_input);

        toggle = getView().findViewById(R.id.fragment_chat_toggle);
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("匿名内部类", toggle.getText().toString());

                // Only VISIBLE counts as open, so GONE or INVISIBLE both lead to showing the group
                // again.
                int group_visible = fragment_chat_group.getVisibility();
                if (group_visible == View.VISIBLE) {
                    fragment_chat_group.setVisibility(View.GONE);
                    toggle.setText("打\n开\n聊\n天");
                } else {
                    fragment_chat_group.setVisibility(View.VISIBLE);
                    toggle.setText("关\n闭\n聊\n天");
                }
            }
        });

        //调用查询历史聊天记录事件
        timer = new Timer();

        // Polls every second until the socket is open, then asks for the history once and stops.
        // It runs on the Timer thread, and it keeps polling until the socket is open or the
        // fragment is destroyed.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // App.im may still be null before the connection is created, so it is checked
                // before isOpen.
                if (App.im != null && App.im.isOpen()) {
                    // The task cancels its own Timer before sending, so no later run starts, even
                    // though this run goes on to send once.
                    timer.cancel();
                    App.im.send("{\"action\":\"chathistory\"}");
                }
            }

        }, 0, 1000);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Timer.cancel may be called again after the task has already cancelled it; unregistering
        // stops events from reaching a destroyed fragment.
        timer.cancel();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN mode delivers on the UI thread, so adapter changes in setMessage happen on the thread
     * that owns the RecyclerView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.type.equals("chat") == false) return;
        setMessage(event.data);

    }

    public void setMessage(JSONObject message) {
        try {
            // Both actions share one path; any other action falls out of the switch. A missing key
            // throws JSONException, which ends the whole batch, and entries added before the throw
            // stay in the adapter.
            String action = message.getString("action");
            switch (action) {
                case "public_msg":
                case "chathistory":
                    // "data" holds a JSON array encoded as a string, so it is parsed a second
                    // time.
                    JSONArray msg_ary = new JSONArray(message.getString("data"));

                    // An empty array returns before the scroll, leaving the list unchanged.
                    if (msg_ary.length() < 1) {
                        return;
                    }

                    // The array is read from last index to first, so with three entries they are
                    // appended in the order 2, 1, 0.
                    for (int i = msg_ary.length() - 1; i >= 0; i--) {
                        JSONObject object = msg_ary.getJSONObject(i);
                        String content = object.getString("message");
                        try {
                            // The first decode turns the percent-encoded outer tags into real tags
                            // so the regex below can strip them. Tags that were sent as HTML
                            // entities survive the regex and are removed after the unescape. A %
                            // that starts no escape stays a plain %.
                            content = URLDecoder.decode(content.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // Strips every run from "<" to the next ">", including markup that is only
                        // present after the first decode.
                        content = content.replaceAll("<[^>]*>", "");//去掉所有html标记
                        Log.d("chat msg", "chat msg " + content);

                        try {
                            // The same lone-% guard applies to the second decode; for example
                            // "50%" becomes "50%25" and decodes back to "50%".
                            content = URLDecoder.decode(content.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // Turns HTML entities into characters, which can create new tags that the
                        // regex above never saw.
                        String unescape = StringEscapeUtils.unescapeHtml4(content);//去掉转以字符

                        // Jsoup parses the text as HTML and text() keeps only the text nodes,
                        // dropping tags that came from entities and normalising whitespace.
                        unescape = Jsoup.parse(unescape).text();//去掉所以标签且解码
                        Log.d("chat msg", "chat msg " + unescape);

                        boolean self = false;

                        // The sender is matched by userid against User.id, so messages sent from
                        // this account under any name show as self.
                        if (User.id.equals(object.getString("userid"))) {//判断是否是自己发送的信息
                            self = true;
                        } else {
                            self = false;
                        }

                        String username = object.getString("username");

                        try {//解码
                            username = URLDecoder.decode(username, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        String avator = object.getString("avator");
                        ChatMessage chatMessage = new ChatMessage(username, unescape, self, false, avator);
                        mAdapter.add(chatMessage);
                    }

                    // Scrolls to the last item; with five items, it scrolls to position 4.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
                        }
                    });
                    break;


            }
        } catch (JSONException e) {

        }
    }

    /**
     * Appends the text as the user's own message, then mimicOtherMessage appends the same text as
     * the other side and scrolls to the end.
     */
    private void sendMessage(String s) {
        ChatMessage chatMessage = new ChatMessage(s, true, false);
        mAdapter.add(chatMessage);

        // Mimic a reply to the sent message
        mimicOtherMessage(s);
    }

    private void mimicOtherMessage(String msg) {
        ChatMessage chatMessage = new ChatMessage(msg, false, false);
        mAdapter.add(chatMessage);

        mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
    }

    private RecyclerView mRecyclerView;
    private ChatMessageAdapter mAdapter;

    private ChatMessageView mChatMessageView;
    private MessagesList messagesList;


}
