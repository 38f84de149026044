/*
 * Holds the meeting client's process-wide state in static fields: server endpoints, media
 * settings, room and stream config, user lists and popup handles. init must run after context is
 * set, because it opens the "setting" preferences that getcookie and setcookie use through one
 * shared editor. setIp rebuilds the address-based URLs from a single host, and setDomain rebuilds
 * them from the domain keys in config. For the URLs both of them set, whichever runs last decides
 * the value. getstream turns the rtmpserver type into push and pull addresses, and showbrowser
 * swaps in a new file-browser popup with its own FilePlayer.
 */
package com.daltetia.Model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.daltetia.components.File.FilePlayer;
import com.daltetia.utils.AliyunRtmp;

import java.util.ArrayList;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class App {

    public static String title = "xx";
    public static String website = "http://www.site.example";
    public static Context context;
    public static WebSocketClient im;
    public static HeartBeat hb = new HeartBeat();
    public static String code = "h264";
    public static String os = "mobile";
    public static String mode = "meeting";
    public static int handtime = 15;
    public static int soundvolume = 100;
    public static int micvolume = 100;
    /**
     * 1024 * 20 gives 20480.
     */
    public static int defaultBandwidth = 1024 * 20;//视频的传输带宽
    public static int fps = 20;
    public static int keyFrameInterval = 30;
    public static int videoquality = 80;
    public static int encodeQuality = 6;
    /**
     * HeartBeat's timer task increments this on every tick, whether or not the socket is open and
     * a ping is sent.
     */
    public static int pingCounter = 0;
    /**
     * These four untyped lists are emptied by init, so entries added before init are lost.
     */
    public static ArrayList userlist = new ArrayList();
    public static ArrayList uservideos = new ArrayList();
    public static ArrayList handlist = new ArrayList();
    public static ArrayList messagelist = new ArrayList();
    public static String cameraindex = "0";
    public static String micindex = "0";
    public static String speakindex = "0";
    public static String resolution = "640x480";
    public static JSONArray objectcalltherollrespond = new JSONArray();
    public static String listenercalltherollrespond = "";
    public static String ip = "203.0.113.10";
    public static Boolean websocketstatus = false;
    /**
     * The "type" member selects the branch in getstream, and it must be present or getstream
     * throws. Parsed once when the class loads.
     */
    public static JsonObject rtmpserver = new JsonParser().parse("{\"type\":\"custom\",\"pushdomain\":\"push.live.example\",\"pushdomainkey\":\"PUSH_DOMAIN_KEY_PLACEHOLDER\",\"pulldomain\":\"pull.live.example\",\"pulldomainkey\":\"PULL_DOMAIN_KEY_PLACEHOLDER\"}").getAsJsonObject();
    /**
     * Parsed when the class loads; text that is not a JSON object would make class initialization
     * fail.
     */
    public static JsonObject roominfo = new JsonParser().parse("{\"classroom_id\":1151,\"roomName\":\"示例老师冲刺班\",\"roomMaxUsers\":999,\"goods_commonid\":102228,\"roomMode\":0,\"discussFlag\":1,\"videosFlag\":1,\"autoMic\":0,\"dibbling\":1,\"downloadFlag\":1,\"saveChatFlag\":1,\"visitor\":0,\"note\":\"欢迎来到直播间\",\"rtmptVideo\":\"null\",\"h264Flag\":\"null\",\"qiangdan_id\":\"null\",\"endtime\":\"2021-08-28 14:00:00\"}").getAsJsonObject();
    public static String getrtmpserver = "http://xxxx/index.php?s=/live/index/getrtmpconfig.html";
    /**
     * These URLs are concatenated from ip only once, at class load. Assigning ip directly does not
     * update them, so use setIp.
     */
    public static String httpservice = "http://" + ip + ":8086/api/?";
    public static String loginservice = "http://" + ip + ":8086/api/?";
    public static String roomservice = "http://" + ip + ":8086/api/?action=getroom";
    public static String imurl = "ws://" + ip + ":8086/websocket/?request=";
    public static String documenturl = "http://" + ip + ":8086/api/?";
    public static int calltherolltime = 20;
    public static String research = "http://" + ip + ":8086/api/?";
    public static String whiteboard = "http://" + ip + ":8086/api/?";
    public static String flexpaper = "http://" + ip + ":8086/api/?action=getflexpaper&room={room}";
    public static String whiteboardimage = "http://" + ip + ":5080/webservice2/uploadwidthheight";
    public static String rtmp = "rtmp://" + ip + ":1935/live";
    public static String UploadDoc = "http://" + ip + ":5080/webservice2/UploadService";
    public static String practise = "http://" + ip + ":8086/api/?";
    public static String gpynames = ",S808AF,IR-3700,S808AF,,,";
    public static String gpywidth = "1920";
    public static String gpyheight = "1080";
    public static String snapshot = "http://" + ip + ":5080/webservice2/SnapShotService";
    public static String UploadFile = "http://" + ip + ":5080/webservice2/UploadService";
    public static String updateurl = "https://www.update.example/download/updateandroid.json";
    public static String forceexitmessage = "您被管理员请出了课堂";
    public static int forceexitsecond = 3;

    public static int key = 0;
    public static BasePopupView filebrowser = null;
    public static BasePopupView loading = null;
    public static JSONObject config;
    public static FilePlayer fp;
    /**
     * Both stay null until init runs, so calling getcookie or setcookie before init throws a
     * NullPointerException.
     */
    private static SharedPreferences cookie;
    private static SharedPreferences.Editor editor;

    public static void init() {
        // context must already be assigned, or this line throws.
        App.cookie = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        //调用edit()获得编辑器
        App.editor = App.cookie.edit();
        // Replaces the "mobile" default with "AND".
        os = "AND";

        userlist.clear();
        uservideos.clear();
        handlist.clear();
        messagelist.clear();
    }

    /**
     * Returns four entries: push server, push stream id, pull server and pull stream id. When the
     * type is neither "aliyun" nor "custom", the four fixed names set below are returned
     * unchanged.
     */
    public static String[] getstream(String roomid) {
        String[] rtmpurl = new String[4];
        rtmpurl[0] = "pushserver";
        rtmpurl[1] = "pushid";
        rtmpurl[2] = "pullserver";
        rtmpurl[3] = "pullid";
        switch (App.rtmpserver.get("type").getAsString()) {
            case "aliyun":
                // Only entries 4 to 7 of AliyunRtmp's result are used, copied into positions 0 to
                // 3.
                String[] aliyunurl = AliyunRtmp.getRtmpUrl(roomid, App.rtmpserver);
                rtmpurl[0] = aliyunurl[4];
                rtmpurl[1] = aliyunurl[5];
                rtmpurl[2] = aliyunurl[6];
                rtmpurl[3] = aliyunurl[7];
                break;
            case "custom":
                // Pushing and pulling use the same server and the same stream, for example {rtmp,
                // "room2", rtmp, "room2"} for roomid "room2".
                rtmpurl = new String[]{rtmp, roomid, rtmp, roomid};
                break;
        }
        return rtmpurl;
    }

    public static String getcookie(String key, String defaultvalue) {
        // A stored empty string counts the same as a missing key. The default is written back, so
        // that later reads find it in storage.
        if (App.cookie.getString(key, "").equals("")) {
            setcookie(defaultvalue, key);
            return defaultvalue;
        }
        return App.cookie.getString(key, "");
    }

    /**
     * The argument order is value, then key, which is the reverse of getcookie. commit writes the
     * change synchronously.
     */
    public static void setcookie(String value, String key) {
        App.editor.putString(key, value);
        App.editor.commit();
        //此处做保存操作
    }

    /**
     * website, getrtmpserver and updateurl are left as they are, and only setDomain changes them.
     */
    public static void setIp(String ip) {
        App.ip = ip;
        httpservice = "http://" + ip + ":8086/api/?";
        loginservice = "http://" + ip + ":8086/api/?";
        roomservice = "http://" + ip + ":8086/api/?action=getroom";
        imurl = "ws://" + ip + ":8086/websocket/?request=";
        documenturl = "http://" + ip + ":8086/api/?";
        research = "http://" + ip + ":8086/api/?";
        whiteboard = "http://" + ip + ":8086/api/?";
        flexpaper = "http://" + ip + ":8086/api/?action=getflexpaper&room={room}";
        whiteboardimage = "http://" + ip + ":5080/webservice2/uploadwidthheight";
        rtmp = "rtmp://" + ip + ":1935/live";
        UploadDoc = "http://" + ip + ":5080/webservice2/UploadService";
        practise = "http://" + ip + ":8086/api/?";
        snapshot = "http://" + ip + ":5080/webservice2/SnapShotService";
        UploadFile = "http://" + ip + ":5080/webservice2/UploadService";


    }


    /**
     * Reads the "domain" and "zhibodomain" keys from config. If config is null or a key is
     * missing, the exception is swallowed part way through: fields assigned before the failure
     * keep their new values, and the rest keep their old ones.
     */
    public static void setDomain() {
        try {
            website = config.getString("domain");
            getrtmpserver = config.getString("domain") + "/index.php?s=/live/index/getrtmpconfig.html";
            App.httpservice = config.getString("zhibodomain") + "/api/?";
            App.loginservice = config.getString("zhibodomain") + "/api/?";
            App.roomservice = config.getString("zhibodomain") + "/api/?action=getroom";
            App.imurl = config.getString("zhibodomain").replaceFirst("^http", "ws") + "/ws/websocket/?request=";
            App.documenturl = config.getString("zhibodomain") + "/api/?";
            App.research = config.getString("zhibodomain") + "/api/?";
            App.whiteboard = config.getString("zhibodomain") + "/api/?";
            App.flexpaper = config.getString("zhibodomain") + "/api/?action=getflexpaper&room={room}";
            App.whiteboardimage = config.getString("zhibodomain") + "/webservice2/uploadwidthheight";
            // Still built from ip rather than from a config domain.
            App.rtmp = "rtmp://" + ip + ":1935/live";
            App.UploadDoc = config.getString("zhibodomain") + "/webservice2/UploadService";
            App.practise = config.getString("zhibodomain") + "/api/?";
            App.snapshot = config.getString("zhibodomain") + "/webservice2/SnapShotService";
            App.UploadFile = config.getString("zhibodomain") + "/webservice2/UploadService";
            App.updateurl = config.getString("zhibodomain") + "/update.json";
        } catch (Exception e) {

        }
    }

    public static void showbrowser(Activity activity, JSONObject data) {


        // Only a popup that is showing gets dismissed and cleared. A popup that is not showing
        // keeps its reference until the assignment below replaces it.
        if (App.filebrowser != null) {//每次点击前先关闭一下
            if (App.filebrowser.isShow()) {
                App.filebrowser.dismiss();

                App.filebrowser = null;
            }
        }

        // fp is replaced before the popup opens. The dismiss callback tears down this popup's own
        // player, even when a later popup has replaced App.fp by then.
        final FilePlayer player = new FilePlayer(activity, data);
        App.fp = player;


        App.fp.activity = activity;


        // The popup cannot be closed by tapping outside it and draws no shadow background.
        App.filebrowser = new XPopup.Builder(activity).
                        dismissOnTouchOutside(false).
                        hasShadowBg(false).
                        setPopupCallback(new SimpleCallback() {
                            @Override
                            public void onShow() {

                            }

                            @Override
                            public boolean onBackPressed() {
                                return false;
                            }

                            @Override
                            public void onDismiss() {
                                Log.d("showbrowser onDismiss", "showbrowser onDismiss");
                                try {
                                    player.onDestory();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).
                        asCustom(fp).
                        show();


    }

    public static int getVideoBandWidthByWidth(int wid) {
        return 0;
    }
}
