/*
 * Hosts video player views in two containers: the horizontal strip videosgroup, whose scroll view
 * is shown only while it holds players, and teachervideo. The fragment registers with the default
 * EventBus in onActivityCreated and unregisters in onDestroy. onMessageEvent passes "video" events
 * to setMessage, which turns the "action" string into add, add to teachervideo, refresh or delete.
 * initview runs two seconds after activity creation and takes every size from teachervideo's
 * width. Refresh, delete and getVideoViewByUserid find players by their id in both containers.
 */
package com.daltetia.components.Video;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.daltetia.EventBus.MessageEvent;
import com.daltetia.Model.App;
import com.daltetia.R;
import com.daltetia.components.Module.ICommunication;
import com.daltetia.components.Player.VideoPlayerTX;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoFragment extends Fragment implements ICommunication {
    HorizontalScrollView horizontalScrollView;
    LinearLayout teachervideo;
    LinearLayout videosgroup;
    private String TAG = "VideoFragment:";
    private int columns = 4;//设置每行数量
    int itemwidth= 0;//每个item的宽
    int itemheight= 0;//每个item的高
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // The view fields are null until this runs; every later method uses them.
        View mView = inflater.inflate(
                R.layout.fragment_video, container, false);
        videosgroup = mView.findViewById(R.id.video_fragment_videos);
        teachervideo = mView.findViewById(R.id.teachervideo);
        horizontalScrollView = mView.findViewById(R.id.horizontalScrollView);
        return mView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("file getdata 0","file getdata 0");
        // Registration lasts until onDestroy rather than following the view, so events can arrive
        // before initview has set the item sizes.
        EventBus.getDefault().register(this);
        // The Handler is made on the main thread, so the delayed runnable runs there; getWidth is
        // 0 before the first layout pass, and the 2000 ms delay lets initview read a real width.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The view may have been destroyed during the delay, so no view is touched then.
                if (getView() == null) {
                    return;
                }
                // Already on the UI thread, so runOnUiThread runs initview at once instead of
                // queueing it.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initview();

                    }
                });

            }
        },2000);
    }

    @Override
    public void onStart() {
        super.onStart();

    }
    private void initview(){
        ViewGroup.LayoutParams  layoutParams = horizontalScrollView.getLayoutParams();
        int width = teachervideo.getWidth();
        Log.d("set height",width+" "+layoutParams.height);
        layoutParams.width = width;
        // Integer math from left to right gives a 16:9 height for half the width: a width of 1080
        // gives 540, then 4860, then 303.
        layoutParams.height = width/2*9/16;
        Log.d("set height",width+" "+layoutParams.height);
        // The mutated params are set again so the new size takes effect.
        horizontalScrollView.setLayoutParams(layoutParams);
        // The strip is hidden while it holds no player; the first addvideo makes it visible.
        horizontalScrollView.setVisibility(videosgroup.getChildCount() == 0 ? View.GONE : View.VISIBLE);
        //设置videosgroup尺寸
        ViewGroup.LayoutParams l = videosgroup.getLayoutParams();
        l.width = width;
        l.height = width/2*9/16;
        videosgroup.setLayoutParams(l);
        // Item sizes are used by addvideo and stay 0 until initview has run; players added before
        // then get them here.
        itemheight = width/2*9/16;
        itemwidth = width/2;
        for (int j = 0; j < videosgroup.getChildCount(); j++) {
            View player = videosgroup.getChildAt(j);
            player.getLayoutParams().width = itemwidth;
            player.getLayoutParams().height = itemheight;
            player.requestLayout();
        }
        Log.d("itemwidth",itemwidth+" "+itemheight);

    }
    @Override
    public void getMessage() {

    }
    public void show(boolean is){

    }
@Override
public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
}

    //接收消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        Log.d("onMessageEvent video",event.type+" "+event.data.toString());
        // Events of any other type are ignored.
        if(!event.type.equals("video"))
            return;
        setMessage(event.data);
    }

    @Override
    public void setMessage(final JSONObject value) {
        try {
            int i=-1;
            switch (value.getString("action")){
                case "addvideo":i=0;break;
                case "addvideoteacher":i=1;break;
                case "refreshvideo":i=2;break;
                case "deletevideo":i=3;break;
            }
            switch (i){
                //添加视频窗口
                case 0: {
                    //教师端不添加
                    if(Integer.parseInt(value.getString("role"))>=4){
                        value.remove("action");
                        value.put("action","addvideoteacher");
                        setMessage(value);
                        return;
                    }
                    // Called on the main thread, as from onMessageEvent, this runs at once; from
                    // another thread it is queued, and the log after it can come first.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                horizontalScrollView.setVisibility(View.VISIBLE);
                                Log.d("setVisibility",horizontalScrollView.getVisibility()+" "+horizontalScrollView.getWidth()+" "+horizontalScrollView.getHeight());
                                VideoPlayerTX player = new VideoPlayerTX(getContext());
                                player.id = value.getString("id");
                                // Elements 2 and 3 of the array from App.getstream, joined by "/",
                                // make the player's VideoPath.
                                String[] stream = App.getstream(player.id);
                                player.VideoPath = stream[2]+"/"+stream[3];
                                player.nickname = value.getString("username");
                                player.activity = getActivity();
                                // WRAP_CONTENT is replaced by the item sizes, which are 0 before
                                // initview; initview later resizes players added that early.
                                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                layoutParams1.width = itemwidth;
                                layoutParams1.height = itemheight;
                                player.setLayoutParams(layoutParams1);
                                videosgroup.addView(player);
                                // play runs after addView, so the player is already attached.
                                player.play();
                                Log.d("===========addvideo", itemwidth+" "+itemheight);

                            } catch (JSONException e) {
                            }
                        }
                    });
                    Log.d("===========addvideo", "===========addvideo");
                    break;
                }
                //教师端添加视频窗口
                case 1: {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                VideoPlayerTX player = new VideoPlayerTX(getContext());
                                player.id = value.getString("id");
                                String[] stream = App.getstream(player.id);
                                player.VideoPath = stream[2]+"/"+stream[3];
                                player.nickname = value.getString("username");
                                player.activity = getActivity();
                                // The player fills teachervideo; the strip's visibility is not
                                // changed here.
                                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                player.setLayoutParams(layoutParams1);
                                teachervideo.addView(player);
                                player.play();
                                Log.d("===========addvideo",layoutParams1.leftMargin+" "+layoutParams1.topMargin);

                            } catch (JSONException e) {
                            }
                        }
                    });
                    Log.d("addvideoteacher", "===========addvideoteacher");
                    break;
                }
                //刷新视频窗口
                case 2: {
                    // Refresh runs on the caller's thread without posting, casts every child to
                    // VideoPlayerTX, and calls getvideoview on the last matching player in each
                    // container, ignoring the result.
                    for (int j = videosgroup.getChildCount() - 1; j >= 0; j--) {
                        VideoPlayerTX player = (VideoPlayerTX) videosgroup.getChildAt(j);
                        if(player.id.equals(value.getString("id")))
                        {
                            player.getvideoview();
                            break;
                        }
                    }
                    for (int j = teachervideo.getChildCount() - 1; j >= 0; j--) {
                        VideoPlayerTX player = (VideoPlayerTX) teachervideo.getChildAt(j);
                        if(player.id.equals(value.getString("id")))
                        {
                            player.getvideoview();
                            break;
                        }
                    }
                    break;
                }
                //删除视频窗口
                case 3:{
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Going backwards keeps indices not yet visited valid after
                                // removeViewAt; the break removes at most one match per container.
                                for (int j = videosgroup.getChildCount() - 1; j >= 0; j--) {
                                    VideoPlayerTX player = (VideoPlayerTX) videosgroup.getChildAt(j);
                                    Log.i("deletevideo", "player.id：" + player.id + " value.getString(id):" + value.getString("id"));
                                    System.out.println("================player.id：" + player.id + " value.getString(id):" + value.getString("id"));
                                    if(player.id.equals(value.getString("id")))
                                    {
                                        videosgroup.removeViewAt(j);
                                        break;
                                    }
                                }
                                Log.i("deletevideo", "deletevideo " +videosgroup.getChildCount());
                                // Hides the strip once it is empty again, matching the rule
                                // initview applies.
                                if(videosgroup.getChildCount()==0) {
                                    horizontalScrollView.setVisibility(View.GONE);
                                    Log.d("deletevideo", "deletevideo has hide "+videosgroup.getChildCount());
                                }
                                for (int j = teachervideo.getChildCount() - 1; j >= 0; j--) {
                                    VideoPlayerTX player = (VideoPlayerTX) teachervideo.getChildAt(j);
                                    if(player.id.equals(value.getString("id")))
                                    {
                                        teachervideo.removeViewAt(j);
                                        break;
                                    }
                                }
                            } catch (JSONException e) {
                            }
                        }
                    });
                    break;
                }
            }
            Log.d("setMessage",value.getString("action"));
        } catch (JSONException e) {
        }
    }
    /**
     * Searches videosgroup and then teachervideo from the front, returns the view of the first
     * player whose id matches, and returns null when none does.
     */
    public TXCloudVideoView getVideoViewByUserid(String id){
        for (int i=0;i<videosgroup.getChildCount();i++){
            VideoPlayerTX player = (VideoPlayerTX) videosgroup.getChildAt(i);
            if(player.id.equals(id)) {
                return player.getvideoview();
            }
        }
        for (int i=0;i<teachervideo.getChildCount();i++){
            VideoPlayerTX player = (VideoPlayerTX) teachervideo.getChildAt(i);
            if(player.id.equals(id)) {
                return player.getvideoview();
            }
        }
        return null;
    }
}
