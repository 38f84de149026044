/*
 * A RelativeLayout that joins the current user to a TRTC room and publishes their camera and
 * microphone. The constructor polls every three seconds until App.websocketstatus is true, then
 * creates the shared TRTCCloud, applies capture and encoder settings and enters User.room as
 * audience. startStream switches to anchor and starts audio and preview, stopStream mutes and
 * returns to audience, and exitRoom leaves and destroys the shared instance. The nested listener
 * attaches remote and screen-share video to views from the video and sharescreen fragments, which
 * the host must assign first.
 */
package com.daltetia.components.Publish;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.daltetia.MainActivity;
import com.daltetia.Model.App;
import com.daltetia.Model.User;
import com.daltetia.R;
import com.daltetia.components.Publish.tencent.GenerateTestUserSig;
import com.daltetia.components.ShareScreen.ShareScreenFragment;
import com.daltetia.components.Video.VideoFragment;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class PublisherTX extends RelativeLayout {

    private static final String TAG = "PublisherTX";
    /**
     * Null until the websocket wait finishes; startStream, stopStream, muteVideo and muteAudio use
     * it directly, so they must not run before room entry.
     */
    public TRTCCloud mTRTCCloud;  // SDK 核心类
    private TRTCCloudListener mTRTCListener;

    MainActivity activity;
    TXCloudVideoView view;
    public VideoFragment video;
    public ShareScreenFragment sharescreen;
    /**
     * Both flags start true, so the first livestart publishes with video and audio muted;
     * livestart always reapplies the last requested state.
     */
    private boolean videomute = true;
    private boolean audiomute = true;
    /**
     * False lets the SDK capture and render the camera itself; it is passed to
     * enableCustomVideoCapture in both initTRTCSDK and enterRoom.
     */
    private boolean mIsCustomCaptureAndRender = false;
    View root;

    public PublisherTX(Context context) {
        super(context);


        // The context must be a MainActivity; any other context throws ClassCastException here.
        activity = (MainActivity)context;

        root = LayoutInflater.from(context).inflate(R.layout.fragment_publisherali,this, true);
        view = root.findViewById(R.id.view);


        // 等待 websocket 连接后再进房
        Timer timer = new Timer();
        // The first check runs after 3000 ms and repeats every 3000 ms on the Timer thread, and
        // each tick moves to the UI thread. Polling stops when the activity is finishing or
        // destroyed, or once the websocket is up.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG,"wait App.websocketstatus");
                        if (activity.isFinishing() || activity.isDestroyed()) {
                            timer.cancel();
                        } else if (App.websocketstatus == true) {
                            Log.d(TAG,"App.websocketstatus finish");
                            timer.cancel();

                            // initTRTCSDK must come first, because enterRoom uses mTRTCCloud.
                            initTRTCSDK();
                            enterRoom();
                        }

                    }
                });

            }
        }, 3000, 3000);


    }
    public void initView()
    {

    }

    public void setUrl(String url)
    {

    }

    public void startStream()
    {

        // Needs the room already entered and the video fragment assigned, since livestart uses
        // both.
        livestart();

    }

    public void stopStream()
    {
        // Muting before liveend leaves videomute and audiomute true, so a later startStream
        // resumes muted.
        muteVideo(true);
        muteAudio(true);
        liveend();

    }
    private void initTRTCSDK() {
        // 设置 SDK 事件回调
        mTRTCListener = new TRTCCloudListenerImpl(activity, this);
        // 创建 SDK 实例，sharedInstance 是一个单例
        mTRTCCloud = TRTCCloud.sharedInstance(activity.getApplicationContext());
        // 设置 SDK 侦听器
        mTRTCCloud.setListener(mTRTCListener);

        // 设置是否由外部设置视频采集和渲染
        mTRTCCloud.enableCustomVideoCapture(mIsCustomCaptureAndRender);
    }

    // 设置本地预览画面的填充模式
    private void setVideoFillMode(boolean isFillMode) {
        int mode;
        if (isFillMode) {
            mode = TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL;
        } else {
            mode = TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT;
        }
        mTRTCCloud.setLocalViewFillMode(mode);
    }


    // 设置本地画面的旋转角度
    private void setVideoRotation(boolean isPortrait) {
        // true passes 0 and false passes 1; enterRoom always passes true.
        int rotation = isPortrait ? 0 : 1;
        // 设置本地画面旋转角度
        mTRTCCloud.setLocalViewRotation(rotation);
    }

    // 切换是否开启扬声器
    private void enableAudioHandFree(boolean enable)
    {
        int mode;
        if (enable) {
            mode = TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER;
        } else {
            mode = TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE;
        }
        mTRTCCloud.setAudioRoute(mode);

    }


    private void enableGSensor(boolean gSensor) {

        if (gSensor) {
            //设置重力感应,并锁定
            mTRTCCloud.setGSensorMode(TRTCCloudDef.TRTC_GSENSOR_MODE_UIFIXLAYOUT);
        } else {
            //关闭重力感应
            mTRTCCloud.setGSensorMode(TRTCCloudDef.TRTC_GSENSOR_MODE_DISABLE);
        }

    }

    // 启用/禁用视频编码镜像
    private void enableVideoEncMirror(boolean enable) {
        mTRTCCloud.setVideoEncoderMirror(enable);
    }

    // 初始化分辨率、帧率和码值等视频编码参数
    private void setTRTCCloudParam() {
        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        // The resolution code is passed as it stands; the main stream uses 15 fps, bitrate 600 and
        // landscape resolution mode.
        encParam.videoResolution = 106;
        encParam.videoFps = 15;
        encParam.videoBitrate = 600;
        encParam.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE;
        mTRTCCloud.setVideoEncoderParam(encParam);

        TRTCCloudDef.TRTCNetworkQosParam qosParam = new TRTCCloudDef.TRTCNetworkQosParam();
        // Bandwidth control is left to the server, preferring picture clarity.
        qosParam.controlMode = TRTCCloudDef.VIDEO_QOS_CONTROL_SERVER;
        qosParam.preference = TRTCCloudDef.TRTC_VIDEO_QOS_PREFERENCE_CLEAR;
        mTRTCCloud.setNetworkQosParam(qosParam);


        TRTCCloudDef.TRTCVideoEncParam encsmallParam = new TRTCCloudDef.TRTCVideoEncParam();
        encsmallParam.videoResolution = 100;
        encsmallParam.videoFps = 15;
        encsmallParam.videoBitrate = 100;
        encsmallParam.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE;
        // The small-stream parameters are built, but false keeps the small stream off, and remote
        // users are requested in the big stream, matching the BIG render params set in the
        // listener.
        mTRTCCloud.enableEncSmallVideoStream(false, encsmallParam);
        mTRTCCloud.setPriorRemoteVideoStreamType(TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);

    }

    // 设置本地预览画面是否镜像
    private void setLocalViewMirror(int localMirror) {
        mTRTCCloud.setLocalViewMirror(localMirror);

    }

    private void enterRoom()
    {
        mTRTCCloud.enableCustomVideoCapture(mIsCustomCaptureAndRender);


        /**
         * 设置美颜
         * stytle:    美颜风格，TRTC_BEAUTY_STYLE_SMOOTH: 光滑, TRTC_BEAUTY_STYLE_NATURE: 自然, TRTC_BEAUTY_STYLE_PITU: 优图
         * beautyLevel: 美颜级别，取值范围0 - 9；0表示关闭，9表示效果最明显
         * whiteningLevel: 美白级别，取值范围0 - 9；0表示关闭，9表示效果最明显
         * ruddinessLevel: 红润级别，取值范围0 - 9；0表示关闭，9表示效果最明显
         */
        // 初始化美颜信息
        mTRTCCloud.setBeautyStyle(TRTCCloudDef.TRTC_BEAUTY_STYLE_SMOOTH, 5, 5, 5);
        // These local settings are applied while still audience, so they are in place when
        // livestart later switches to anchor.
        setVideoFillMode(true);
        setVideoRotation(true);
        enableAudioHandFree(true);
        enableGSensor(true);
        enableVideoEncMirror(true);

        setLocalViewMirror(TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_AUTO);

        setTRTCCloudParam();

        TRTCCloudDef.TRTCParams trtcParams = new TRTCCloudDef.TRTCParams();
        // The value stored under pushdomain is parsed as the numeric app id; Integer.parseInt
        // throws NumberFormatException if it or User.room is not a decimal integer, e.g. room 1234
        // parses but 12a4 fails.
        trtcParams.sdkAppId = Integer.parseInt(App.rtmpserver.get("pushdomain").getAsString());
        trtcParams.userId =  User.id;
        trtcParams.roomId = Integer.parseInt(User.room);
        // The signature is computed on the device from User.id, the pushdomain value and the
        // pushdomainkey value.
        trtcParams.userSig =  GenerateTestUserSig.genTestUserSig(User.id,App.rtmpserver.get("pushdomain").getAsString(),App.rtmpserver.get("pushdomainkey").getAsString());
        // Entering as audience means nothing is published until livestart switches the role to
        // anchor.
        trtcParams.role = TRTCCloudDef.TRTCRoleAudience;
        mTRTCCloud.enterRoom(trtcParams,  TRTCCloudDef.TRTC_APP_SCENE_LIVE);
        Log.i(TAG, "enterRoom appid:  " + App.rtmpserver.get("pushdomain").getAsString());
    }

    public void exitRoom()
    {
        // The null check lets exitRoom run even when the websocket wait never finished; the shared
        // instance is destroyed either way.
        if (mTRTCCloud != null) {
            this.mTRTCCloud.stopLocalAudio();
            this.mTRTCCloud.stopLocalPreview();
            this.mTRTCCloud.exitRoom();
            mTRTCCloud.setListener(null);
        }
        // Once cleared, the stream and mute methods must not be called on this instance, because
        // nothing here runs initTRTCSDK again.
        mTRTCCloud = null;

        // 销毁单例
        TRTCCloud.destroySharedInstance();

    }


    /**
     * 方法描述：开始直播
     */
    public void livestart() {
        mTRTCCloud.switchRole(TRTCCloudDef.TRTCRoleAnchor);

        mTRTCCloud.startLocalAudio();
        // The preview view is looked up by User.id in the video fragment when streaming starts,
        // replacing the layout's own view; if no tile exists yet, the camera preview is not
        // started but audio still is.
        view = video.getVideoViewByUserid(User.id);


        if(view!=null)
        {
            Log.d("log","找到video");
            mTRTCCloud.startLocalPreview(true, view);
            TRTCCloudDef.TRTCRenderParams params = new TRTCCloudDef.TRTCRenderParams();
            params.fillMode = TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT;
            mTRTCCloud.setLocalRenderParams(params);
        }
        else
        {
            Log.d("log","找不到video");
        }

        // Reapplying the stored flags means each start honours the last mute state, which begins
        // as muted.
        muteVideo(videomute);
        muteAudio(audiomute);
    }

    public void liveend()
    {
        // Switching back to audience stops publishing but stays in the room, so livestart can
        // later switch to anchor without entering again.
        mTRTCCloud.switchRole(TRTCCloudDef.TRTCRoleAudience);
        mTRTCCloud.stopLocalAudio();
        mTRTCCloud.stopLocalPreview();
    }

    public void muteVideo(boolean mute)
    {
        videomute = mute;
        // The local tile is hidden while video is muted and shown otherwise; if the fragment has
        // no tile for User.id, only the SDK mute applies.
        mTRTCCloud.muteLocalVideo(mute);
        TXCloudVideoView view = video.getVideoViewByUserid(User.id);
        if(view!=null)
        {
            Log.d("log","找到video");
            view.setVisibility(videomute?View.INVISIBLE:View.VISIBLE);
        }
        else
        {
            Log.d("log","找不到video");
        }
    }
    public void muteAudio(boolean mute)
    {
        audiomute = mute;
        // Only the SDK mute and the stored flag change; no view is touched.
        mTRTCCloud.muteLocalAudio(mute);
    }

    /**
     * Static, with weak references, so the listener the SDK holds does not keep the activity or
     * the publisher reachable.
     */
    static class TRTCCloudListenerImpl extends TRTCCloudListener {
        private WeakReference<MainActivity> mContext;
        private WeakReference<PublisherTX> publisher;

        public TRTCCloudListenerImpl(MainActivity activity, PublisherTX po) {
            super();
            mContext = new WeakReference<>(activity);

            publisher = new WeakReference<>(po);
        }

        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            Log.d(TAG, "sdk callback onError " + errCode + " " + errMsg);
            MainActivity activity = mContext.get();
            // The toast appears only while the activity is still reachable; the error is logged
            // either way.
            if (activity != null) {
                Toast.makeText(activity, "onError: " + errMsg + "[" + errCode + "]", Toast.LENGTH_SHORT).show();

            }
        }



        @Override
        public void onEnterRoom(long elapsed) {
            Log.i(TAG, "onEnterRoom:");
        }



        @Override
        public void onExitRoom(int reason) {

        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            // Screen share is recognised by user id: for room 42 the sharing user is
            // 42_sharescreen and goes to the sharescreen fragment's view, while every other user
            // goes to its own tile.
            PublisherTX publisherTX = publisher.get();
            TXCloudVideoView remoteView = null;
            if (available) {
                // 共享屏幕的画面显示到共享屏幕窗口
                if(userId.equals(User.room+"_sharescreen"))
                    remoteView = publisherTX.sharescreen.getVideoView();
                else
                    remoteView = publisherTX.video.getVideoViewByUserid(userId);
                // If no tile exists yet, the stream is not attached, but render params are still
                // set for the user's big stream.
                if(remoteView!=null)
                    publisherTX.mTRTCCloud.startRemoteView(userId, remoteView);
                Log.i(TAG, "onUserVideoAvailable: userId = " + userId + " available = " + available+ " remoteView=" + remoteView);

                TRTCCloudDef.TRTCRenderParams params = new TRTCCloudDef.TRTCRenderParams();
                params.fillMode = TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT;
                publisherTX.mTRTCCloud.setRemoteRenderParams(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, params);

            } else {
                // When video becomes unavailable, rendering stops for any user, including the
                // screen-share user.
                publisherTX.mTRTCCloud.stopRemoteView(userId);
            }

        }


    }
}
