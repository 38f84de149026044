package com.tencent.trtc;

import android.content.Context;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the TRTC SDK's video cloud, whose camera, renderer and servers are not here: a plain
 * in-process video cloud. It keeps what it is set to, reports entering and leaving the room to its
 * listener, attaches the local preview and remote streams to the views it is given and detaches
 * them again. TRTCCloud objects that entered the same roomId learn of each other's local video
 * (onUserVideoAvailable): the app has the shared instance, another participant is another object.
 */
public class TRTCCloud {
    private static TRTCCloud instance;
    private static final Map<Integer, List<TRTCCloud>> rooms = new HashMap<>();

    private TRTCCloudListener listener;
    private final Map<String, Object> settings = new HashMap<>();
    private final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();
    private TRTCCloudDef.TRTCParams roomParams;
    private TXCloudVideoView localView;
    private int role = TRTCCloudDef.TRTCRoleAudience;
    private boolean localAudio;
    private boolean localVideoMuted;
    private boolean localAudioMuted;
    private boolean sending;

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCCloud();
        }
        return instance;
    }

    public static synchronized void destroySharedInstance() {
        instance = null;
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public void enableCustomVideoCapture(boolean enable) {
        settings.put("customVideoCapture", enable);
    }

    public void setLocalViewFillMode(int mode) {
        settings.put("localViewFillMode", mode);
    }

    public void setLocalViewRotation(int rotation) {
        settings.put("localViewRotation", rotation);
    }

    public void setAudioRoute(int route) {
        settings.put("audioRoute", route);
    }

    public void setGSensorMode(int mode) {
        settings.put("gSensorMode", mode);
    }

    public void setVideoEncoderMirror(boolean mirror) {
        settings.put("videoEncoderMirror", mirror);
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
        settings.put("videoEncoderParam", param);
    }

    public void setNetworkQosParam(TRTCCloudDef.TRTCNetworkQosParam param) {
        settings.put("networkQosParam", param);
    }

    public int enableEncSmallVideoStream(boolean enable, TRTCCloudDef.TRTCVideoEncParam param) {
        settings.put("smallVideoStream", enable);
        return 0;
    }

    public void setPriorRemoteVideoStreamType(int type) {
        settings.put("priorRemoteVideoStreamType", type);
    }

    public void setLocalViewMirror(int mirror) {
        settings.put("localViewMirror", mirror);
    }

    public void setBeautyStyle(int style, int beauty, int whitening, int ruddiness) {
        settings.put("beautyStyle", new int[]{style, beauty, whitening, ruddiness});
    }

    public void setLocalRenderParams(TRTCCloudDef.TRTCRenderParams params) {
        settings.put("localRenderParams", params);
    }

    public void setRemoteRenderParams(String userId, int streamType, TRTCCloudDef.TRTCRenderParams params) {
        settings.put("remoteRenderParams:" + userId, params);
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        roomParams = params;
        role = params.role;
        sending = false;
        List<TRTCCloud> others = others();
        synchronized (rooms) {
            for (List<TRTCCloud> room : rooms.values()) {
                room.remove(this);
            }
            rooms.computeIfAbsent(params.roomId, id -> new ArrayList<>()).add(this);
        }
        if (listener != null) {
            // This stub always reports 0 here, while the TRTC SDK reports a positive number of
            // milliseconds that the entry took, or a negative error code on failure. Code that
            // counts only a result above 0 as a successful entry will therefore treat this entry
            // as failed.
            listener.onEnterRoom(0);
            for (TRTCCloud other : others) {
                if (other.sending) {
                    listener.onUserVideoAvailable(other.roomParams.userId, true);
                }
            }
        }
        send(localView != null && !localVideoMuted);
    }

    /** The other clouds in this one's room. */
    private List<TRTCCloud> others() {
        synchronized (rooms) {
            List<TRTCCloud> others = new ArrayList<>(rooms.getOrDefault(roomParams.roomId, new ArrayList<>()));
            others.remove(this);
            return others;
        }
    }

    /** Tells the others in the room when this cloud starts or stops sending its local video. */
    private void send(boolean video) {
        if (roomParams == null || video == sending) {
            return;
        }
        sending = video;
        for (TRTCCloud other : others()) {
            if (other.listener != null) {
                other.listener.onUserVideoAvailable(roomParams.userId, video);
            }
        }
    }

    public void exitRoom() {
        send(false);
        synchronized (rooms) {
            if (roomParams != null) {
                rooms.get(roomParams.roomId).remove(this);
            }
        }
        roomParams = null;
        if (listener != null) {
            listener.onExitRoom(0);
        }
    }

    public TRTCCloudDef.TRTCParams getRoomParams() {
        return roomParams;
    }

    public void switchRole(int role) {
        // Only the role is stored here, and the stub still sends local video by the preview and
        // mute state alone. In the TRTC SDK's live scene, an audience member does not publish
        // video until it switches to anchor.
        this.role = role;
    }

    public void startLocalAudio() {
        localAudio = true;
    }

    public void stopLocalAudio() {
        localAudio = false;
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        stopLocalPreview();
        localView = view;
        view.setStream("local");
        send(!localVideoMuted);
    }

    public void stopLocalPreview() {
        if (localView != null) {
            localView.setStream(null);
            localView = null;
        }
        send(false);
    }

    public TXCloudVideoView getLocalView() {
        return localView;
    }

    public void startRemoteView(String userId, TXCloudVideoView view) {
        stopRemoteView(userId);
        remoteViews.put(userId, view);
        view.setStream(userId);
    }

    public void stopRemoteView(String userId) {
        TXCloudVideoView view = remoteViews.remove(userId);
        if (view != null) {
            view.setStream(null);
        }
    }

    public void muteLocalVideo(boolean mute) {
        localVideoMuted = mute;
        send(localView != null && !mute);
    }

    public void muteLocalAudio(boolean mute) {
        localAudioMuted = mute;
    }

    public boolean isLocalVideoMuted() {
        return localVideoMuted;
    }

    public boolean isLocalAudioMuted() {
        return localAudioMuted;
    }
}
