/*
 * A RelativeLayout tile for one participant, whose video is drawn by a TXCloudVideoView that other
 * code fetches through getvideoview and attaches a stream to. The tile itself only manages a
 * nickname label and an exit-fullscreen image. Clicking that image posts a fullscreenvideo
 * MessageEvent on the default EventBus carrying this tile's id. The host must set activity before
 * play, which shows the URL-decoded nickname on the UI thread.
 */
package com.daltetia.components.Player;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.daltetia.EventBus.MessageEvent;
import com.daltetia.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayerTX extends RelativeLayout {
    private static final String TAG = VideoPlayerTX.class.getSimpleName();

    private TXCloudVideoView mVideoView;

    public Activity activity;
    public String id = "";
    public String nickname = "";
    public TextView nick;
    public ImageView fullscreen;
    private Context context;
    private TextView mStatInfoTextView;
    private SurfaceView mSurfaceView;



    private int mSurfaceWidth = 0;
    private int mSurfaceHeight = 0;

    /**
     * Not read by any method in this class.
     */
    public String VideoPath = "rtmp:/xxx:1935/live/155981621109970275972";


    public View root;

    public VideoPlayerTX(Context context)
    {
        super(context, null, 0);
        this.context = context;
        // Inflated with attachToRoot true, so the layout becomes this view's child and root refers
        // to this view.
        root = LayoutInflater.from(context).inflate(R.layout.videoplayertx_layout,this, true);


        mVideoView = root.findViewById(R.id.videoplayer_video);




        nick= root.findViewById(R.id.videoplayer_nickname);
        nick.setVisibility(View.INVISIBLE);
        // nickname is still empty here, because fields can only be assigned after the constructor
        // returns; setnick or play fill the label later.
        nick.setText(nickname);




        ImageView exitfullscreen = root.findViewById(R.id.exitfullscreen);
        exitfullscreen.setOnClickListener(new OnClickListener(){


            @Override
            public void onClick(View v) {
                try {
                    JSONObject d = new JSONObject();
                    d.put("action", "fullscreenvideo");
                    // id is read at click time, so the value assigned after construction is the
                    // one sent.
                    d.put("id", id);
                    EventBus.getDefault().post(new MessageEvent("fullscreenvideo", d));
                } catch (JSONException e) {}

            }});




    }



    public TXCloudVideoView getvideoview()
    {
        return this.mVideoView;
    }

    /**
     * Shows the name as given, without the URL decoding play applies; the label also stays hidden
     * until play makes it visible.
     */
    public void setnick(String nickname )
    {
        this.nickname = nickname;
        this.nick.setText(nickname);
    }

    public void play()
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    // Decoding maps %XX escapes and + to characters, so a+b is shown as a b.
                    nick.setText(URLDecoder.decode(nickname, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                nick.setVisibility(View.VISIBLE);

            }
        });
    }
    public void stop()
    {
    }




}
