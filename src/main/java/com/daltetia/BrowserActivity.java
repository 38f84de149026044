/*
 * Hosts the app's web front end in a bridge-enabled WebView and links page JavaScript to native
 * features. onCreate first copies an optional deep-link url from the launching intent into
 * openurl. It then configures the WebView and its clients and registers the "callback" bridge
 * handler. Next it parses config.txt into the shared App.config and loads either openurl or the
 * configured domain. Bridge actions start other activities for a result, and onActivityResult
 * routes each result back by request code. It may reload the page, call a JavaScript handler, or
 * complete a pending file-chooser callback held in mFilePathCallback or mUploadMessage.
 */
package com.daltetia;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jpay.alipay.JPay;
import com.mob.MobSDK;
import com.mob.moblink.MobLink;
import com.mob.moblink.Scene;
import com.mob.moblink.SceneRestorable;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.daltetia.Model.User;
import com.daltetia.custom.CustomDialog;
import com.daltetia.test.AuthActivity;
import com.daltetia.utils.ActivityManager;
import com.daltetia.utils.App;
import com.daltetia.utils.Base64Utils;
import com.daltetia.utils.BaseActivity;
import com.daltetia.utils.DownloadTask;
import com.daltetia.utils.EscapeUnescape;
import com.daltetia.utils.SlowlyProgressBar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BrowserActivity  extends BaseActivity implements SceneRestorable {
    public static final String LOG_TAG = "BrowserActivity";
    /**
     * Request code for the multi-select file chooser built in onShowFileChooser; onActivityResult
     * answers mFilePathCallback when a result arrives under this code. It has the same value, 1,
     * as FILECHOOSER_RESULTCODE.
     */
    public static final int REQUEST_CODE_LOLIPOP = 1;
    /**
     * Request code for the single-file chooser started by the openFileChooser overloads; results
     * under this code are delivered to mUploadMessage.
     */
    private static final int RESULT_CODE_ICE_CREAM = 2;

    /**
     * Match-parent parameters shared by the fullscreen holder added to the decor view and by the
     * video view placed inside that holder.
     */
    protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * Pending answer for the current onShowFileChooser request. The WebView needs it answered
     * once, even with null when nothing was picked, before it accepts the next file input. Both
     * onActivityResult and a new chooser request answer it and then clear it.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Path, prefixed with "file:", of the temp file the camera intent was told to write to. It is
     * used as the chooser result when RESULT_OK comes back with no data intent, which is how a
     * camera capture returns.
     */
    private String mCameraPhotoPath;
    /**
     * Request code for ScanActivity, started by the "scan" bridge action.
     */
    private static final int REQUEST_CODE_QRCODE=3;
    /**
     * Request code for AuthActivity, started by the "getMobile" bridge action.
     */
    private static final int REQUEST_CODE_MOBILE=4;

    /**
     * Bridge WebView that shows the whole UI. Native code reaches the page through its registered
     * handlers and callHandler.
     */
    BridgeWebView webView;
    /**
     * Wraps the layout's ProgressBar. onPageStarted starts it and onProgressChanged advances it.
     */
    SlowlyProgressBar slowlyProgressBar;
    /**
     * Black holder added to the decor view while a video is fullscreen; null otherwise.
     */
    private FrameLayout fullscreenContainer;
    /**
     * View that the WebView handed over for fullscreen. It is non-null exactly while fullscreen is
     * shown, which is how showCustomView refuses a second request and how hideCustomView knows
     * there is something to remove.
     */
    private View customView;
    /**
     * Kept so that hideCustomView can tell the WebView that fullscreen has ended.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Single-Uri callback stored by the openFileChooser overloads and answered in the
     * RESULT_CODE_ICE_CREAM branch of onActivityResult.
     */
    private ValueCallback<Uri> mUploadMessage;
    private final static int FILECHOOSER_RESULTCODE = 1;
    private static final int PERMISSION_REQ_ID = 22;
    /**
     * checkSelfPermission requests this whole array whatever permission it was asked about, and
     * onRequestPermissionsResult reads only the first entry's result.
     */
    private static final String[] REQUESTED_PERMISSIONS = {//申请的权限
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Target url taken from the launch intent's "url" query parameter. onCreate loads it only if
     * isAppDomainUrl accepts it, and sets it back to null on both branches so it is never used
     * twice.
     */
    private  String openurl=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        Log.d(LOG_TAG, "hello world");

        // Hardware acceleration is set on the window before the WebView is set up and loads
        // anything.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);


        // Must run before the page load further down, because it fills openurl, which decides the
        // first page shown.
        getparams();


        // The WebView is configured by setupwebview before any client, handler or url is attached.
        webView = findViewById(R.id.browseractivity_webview);
        setupwebview(webView);
        ProgressBar progressBar = findViewById(R.id.browseractivity_progressBar);
        slowlyProgressBar = new SlowlyProgressBar(progressBar);


        // Extends the bridge library's client rather than a plain WebViewClient, so bridge
        // messages from the page are still intercepted. It adds progress start and the hand-off of
        // payment URL schemes to external apps.
        webView.setWebViewClient(new BridgeWebViewClient(webView) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                slowlyProgressBar.onProgressStart();
            }

            //在微信支付或者支付宝支付时，需要设置如下，否则拉不起支付应用。
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This payment scheme cannot be loaded by the WebView itself. It is sent out as an
                // ACTION_VIEW intent, and returning true keeps the WebView from trying to load it.
                if (url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        new AlertDialog.Builder(BrowserActivity.this)
                                .setMessage("未检测到支付宝客户端，请安装后重试。")
                                .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        // The install button opens a download page in whatever app
                                        // handles ACTION_VIEW for it, normally a browser.
                                        Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                        startActivity(new Intent(Intent.ACTION_VIEW, alipayUrl));
                                    }
                                }).setNegativeButton("取消", null).show();
                    }
                    return true;
                }
                // Every other URL gets the bridge client's default handling, which also picks up
                // bridge messages.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // DefaultHandler answers messages that the page sends to the bridge without naming a
        // handler.
        webView.setDefaultHandler(new DefaultHandler());
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // The file name is guessed from the URL, Content-Disposition and MIME type, and
                // the file goes to the public Downloads directory. DownloadTask then receives the
                // source url and this full path as its two arguments.
                String filename = URLUtil.guessFileName(url, contentDisposition, mimetype);
                String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + filename;
                DownloadTask downloadTask = new DownloadTask(BrowserActivity.this);
                downloadTask.execute(url, path);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Geolocation is granted to every origin that asks. Passing false as the third
                // argument means the grant is not remembered, so the next request from the same
                // origin comes through here again.
                callback.invoke(origin, true, false);//注意个函数，第二个参数就是是否同意定位权限，第三个是是否希望内核记住
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                //这里写入你自定义的window alert
                Toast.makeText(BrowserActivity.this, message, Toast.LENGTH_SHORT).show();
                // Cancelling the JsResult ends the JavaScript alert() call so the page is not left
                // blocked. Returning true stops the WebView from also showing its own dialog, so
                // the toast is the only thing the user sees.
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                // Confirm and prompt keep the WebView's default dialogs.
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Forwards the WebView's 0–100 progress value to the slow progress bar.
                slowlyProgressBar.onProgressChange(newProgress);
            }

            @Override
            public View getVideoLoadingProgressView() {//加载视频时候的画面
                // While a video is loading, an empty full-size frame is shown instead of a
                // spinner.
                FrameLayout frameLayout = new FrameLayout(BrowserActivity.this);
                frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return frameLayout;
            }


            //监听屏幕旋转,video播放全屏
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Fullscreen video first goes into the holder view and then forces landscape.
                // onHideCustomView undoes both steps in the same order.
                showCustomView(view, callback);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            @Override
            public void onHideCustomView() {
                hideCustomView();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }


            // Shared by the single-Uri overloads below. It opens a chooser for openable content of
            // the given type, and the result comes back under RESULT_CODE_ICE_CREAM.
            private void openFileChooser(String acceptType) {
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType(acceptType);
                BrowserActivity.this.startActivityForResult( Intent.createChooser( i, getString(com.daltetia.R.string.file_chooser) ), RESULT_CODE_ICE_CREAM );
            }

            private void onShowFileChooser(Intent intent) {
                // Builds a chooser whose main entry picks a file of any type. When a camera intent
                // was prepared, it is added as an extra first entry, so the user can pick a file
                // or take a photo. The result returns under REQUEST_CODE_LOLIPOP.
                Intent i = new Intent(Intent.ACTION_PICK, null);
                i.setType("*/*");
                Intent[] intentArray = intent != null ? new Intent[]{intent} : new Intent[0];
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, getString(com.daltetia.R.string.file_chooser));
                chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
                BrowserActivity.this.startActivityForResult(chooserIntent, REQUEST_CODE_LOLIPOP);
            }


            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // If an earlier request is still open, it is answered with null before being
                // replaced, so the WebView is not left waiting on a callback that would otherwise
                // be lost.
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = filePathCallback;

                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera is offered only when some activity can capture images and a temp file
                // could be created. Otherwise takePictureIntent becomes null, or stays unprepared
                // when nothing can capture, and the chooser shows only the file picker.
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    // Create the File where the photo should go

                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                        takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                    } catch (IOException ex) {
                        // Error occurred while creating the File
                        ex.printStackTrace();
                    }

                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        // The "file:" prefix lets Uri.parse in onActivityResult turn this path
                        // back into a file URI that the page can read.
                        mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                        // The camera writes the full image to this file instead of returning a
                        // thumbnail in the result intent. This is why a successful capture returns
                        // with no data intent.
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    } else {
                        takePictureIntent = null;
                    }
                }

                onShowFileChooser(takePictureIntent);

                // Returning true tells the WebView that the request was taken and that
                // filePathCallback will be answered later from onActivityResult.
                return true;
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                openFileChooser("*/*");
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                openFileChooser("*/*");
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                mUploadMessage = uploadFile;
                openFileChooser("*/*");
            }


        });
        // The page sends a JSON string whose "action" field selects one case below, and each case
        // reads its own further fields. Data that is not a JSON object, or a missing field that a
        // case reads, makes the parse or getAsString throw out of the handler. An action with no
        // matching case does nothing.
        webView.registerHandler("callback", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i(LOG_TAG, "callback handler " + data);
                JsonParser parser = new JsonParser();
                final JsonObject json= parser.parse(data).getAsJsonObject(); //创建JsonParser
                switch (json.get("action").getAsString()) {
                    case "getMobile": {
                        // AuthActivity's result comes back under REQUEST_CODE_MOBILE.
                        // onActivityResult then passes the number to the page's getMobileCallback
                        // handler or loads a login page.
                        Intent intent = new Intent(BrowserActivity.this, AuthActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_MOBILE);
                        break;
                    }

                    case "scan": {
                        // ScanActivity's result comes back under REQUEST_CODE_QRCODE. A scanned
                        // URL is loaded only if it is on the app's own domain.
                        Intent intent = new Intent(BrowserActivity.this, ScanActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_QRCODE);
                        break;
                    }
                    case "test": {
                        Toast.makeText(BrowserActivity.this, json.get("value").getAsString(), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case "gotomeeting":
                    {
                        // The page gets its reply before decoding starts, so it hears back even
                        // when decoding or parsing fails below.
                        function.onCallBack("{action:\"have gotomeeting\"}");
                        String encrypted = json.get("value").getAsString();
                        String decrypted="";
                        try {
                            // "value" holds Base64-encoded JSON. Its fields are copied into the
                            // static User fields that MainActivity reads. User.id is a new random
                            // UUID with its dashes removed, so it is 32 hex characters and differs
                            // on every entry.
                            decrypted=Base64Utils.decode(encrypted);
                            Log.i("Base64Utils",decrypted);
                            JSONObject jsonObject = new JSONObject(decrypted);
                            User.id = UUID.randomUUID().toString().replaceAll("-", "");
                            User.userid =jsonObject.getString("id");
                            // A "usename" key is accepted as a spelling of "username" by copying
                            // it across before reading. If both keys are present, the "usename"
                            // value wins.
                            if (jsonObject.has("usename"))
                            {
                                jsonObject.put("username",jsonObject.getString("usename"));
                            }
                            // The keys "id", "username", "room", "role" and "avator" are all
                            // required. If any is missing, getString throws JSONException, the
                            // catch logs it, and MainActivity is not started. Fields assigned
                            // before the failure keep their new values.
                            User.username = EscapeUnescape.unescape(jsonObject.getString("username"));
                            User.room = jsonObject.getString("room");
                            User.role = jsonObject.getString("role");
                            User.avator = jsonObject.getString("avator");
                            // The mode is set before startActivity so that MainActivity starts in
                            // "education" mode.
                            com.daltetia.Model.App.mode = "education";
                            Intent intent = new Intent();
                            //2. 指定当前Activity为Intent对象的启动源，跳转的目标为另外一个Activity
                            intent.setClass(BrowserActivity.this, MainActivity.class);
                            //3. 启动intent对应的Activity
                            startActivity(intent);
                        } catch (Exception e) {
                            Log.d("Base64Utils","Base64Utils.decryptBASE64 error " + e.getMessage());
                        }
                        // Runs on both paths. After a failed decode, decrypted is still the empty
                        // string it started as.
                        Log.d("Base64Utils","Base64Utils.decryptBASE64 "+decrypted);
                        break;
                    }

                    case "share": {
                        // share() builds and shows UI, so it is posted to the UI thread rather
                        // than run inside the bridge callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                share(json);
                            }
                        });
                        break;
                    }

                    case "alipay":
                    {
                        Log.d("alipay",json.get("param").getAsString());
                        // The page's "param" string is passed unchanged to JPay as the payment
                        // order. Success opens the order page under the configured domain; error
                        // and cancel only show a toast.
                        JPay iPay = JPay.getIntance(BrowserActivity.this);
                        iPay.toAliPay(json.get("param").getAsString(), new JPay.AliPayListener() {
                            @Override
                            public void onPaySuccess() {
                               Toast.makeText(BrowserActivity.this,"支付成功", Toast.LENGTH_SHORT).show();
                                try {
                                    // If App.config has no "domain" key, getString throws, and the
                                    // exception is only printed, so the page stays where it is.
                                    webView.loadUrl(com.daltetia.Model.App.config.getString("domain")+"/usercenter/order/index.html");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onPayError(int error_code, String message) {
                                Toast.makeText(BrowserActivity.this,"支付失败>"+error_code+" "+message, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onPayCancel() {
                                Toast.makeText(BrowserActivity.this,"取消了支付", Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    }
                    case "wxpay":
                    {

                        break;
                    }

                    case "exit":
                    {
                        // Finishes every activity that the shared ActivityManager is tracking.
                        ActivityManager.getInstance().finishActivitys();
                        break;
                    }
                    case "CustomerServiceChat":
                    {
                        // The app id, corpId and url all come from the page's JSON, so the page
                        // decides which customer-service chat is opened through WXAPIFactory.
                        String APP_ID = json.get("appId").getAsString();
                        IWXAPI api = WXAPIFactory.createWXAPI(BrowserActivity.this, APP_ID);
                        WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                        req.corpId = json.get("corpId").getAsString(); // 企业ID
                        req.url = json.get("url").getAsString(); // 开发者设置的客服URL
                        api.sendReq(req);
                        break;
                    }
                    case "profile":
                    {
                        // Shows the raw bridge data as a toast and replies to the page with a
                        // fixed object.
                        Toast.makeText(BrowserActivity.this,data, Toast.LENGTH_SHORT).show();
                        function.onCallBack("{action:\"callback\"}");
                        break;
                    }

                    case "agree":
                    {
                        Log.i("agree","agree===================");
                        // Runs the App's initapp and then saves "inited" as "true" in shared
                        // preferences, so the flag is written only after initialization has been
                        // called.
                        App.getInstance().initapp();
                        App.getInstance().sharedPreferencesUtils.putStr("inited","true");
                        break;
                    }
                }
            }
        });
        // Sends status "3" to the page's "jsHandle" handler as soon as the WebView is set up.
        // Whatever the page replies is logged and toasted by JsHandleCallback.
        webView.callHandler("jsHandle", "{\"status\":\"3\"}", new JsHandleCallback(this));
        // config.txt must contain a JSON object with a "domain" key. If parsing fails, the catch
        // below skips the first page load entirely, and App.config keeps its earlier value.
        String configstr = getConfig();

        try {
            com.daltetia.Model.App.config=new JSONObject(configstr);
            // setDomain runs right after App.config is replaced, so that it sees the new config.
            com.daltetia.Model.App.setDomain();

            // The deep-link url is loaded only when it uses http or https and its host matches the
            // configured domain's host, ignoring letter case. Any other value falls back to the
            // domain's home page. openurl is cleared on both branches.
            if (openurl!=null && isAppDomainUrl(openurl))
            {
                webView.loadUrl(openurl);
                openurl=null;
            }
            else
            {
                openurl=null;
                webView.loadUrl(com.daltetia.Model.App.config.getString("domain"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Puts default live-stream settings in place at once and then fetches the real ones
        // asynchronously. This does not hold up the page load above.
        getrtmpconfig();
        long color16=Integer.parseInt("ff0000", 16);
        String hexString = Integer.toHexString(Color.RED);
        String hex = "#" + hexString;


        Log.d("color16","color16 "+color16+" "+Color.parseColor("#FFFF0000")+" "+Color.parseColor("#FF0000")+" "+hex);

        // Passing false keeps the check silent when the app is current; a dialog appears only when
        // a newer version exists.
        checkUpdate(false);

    }


    /**
     * Reads the launch intent's data Uri. Only its "url" query parameter is kept, in openurl for
     * onCreate. The scheme, host, path, query and "arg1" are only logged.
     */
    private void getparams()
    {
        String scheme=null;
        String host=null;
        String path=null;
        String query=null;
        String url=null;
        String arg1=null;
        Intent intent = getIntent();
        scheme=intent.getScheme();
        if(intent!=null){

            Uri data = intent.getData();
            if (data!=null)
            {
                host = data.getHost();
                path = data.getPath();
                query = data.getQuery();
                url = data.getQueryParameter("url");
                openurl =url;
                arg1 = data.getQueryParameter("arg1");
            }
        }

        Log.d("getparams",scheme+"-"+host+"-"+path+"-"+query+"-"+url+"-"+arg1);

    }
    private boolean isAppDomainUrl(String url) {
        try {
            Uri target = Uri.parse(url);
            Uri base = Uri.parse(com.daltetia.Model.App.config.getString("domain"));
            String scheme = target.getScheme();
            String host = target.getHost();
            return scheme != null && host != null && base.getHost() != null
                    && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                    && host.equalsIgnoreCase(base.getHost());
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Reads the whole config.txt asset into a buffer sized by available() and decodes it with the
     * platform's default charset. It returns null if the asset cannot be opened or read.
     */
    private String getConfig() {
        InputStream configstream = null;
        try {
            configstream = getAssets().open("config.txt");
            int size = configstream.available();
            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            configstream.read(buffer);
            configstream.close();
            String configstr = new String(buffer);
            Log.d("config.txt","config.txt:"+configstr);
            return configstr;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Puts a default JSON object into App.rtmpserver so a value is present while the request is
     * still running. It then starts an asynchronous GET to App.getrtmpserver, whose response
     * RtmpConfigCallback parses to replace the default.
     */
    private void getrtmpconfig()
    {

        String rtmpserver="{\"type\":\"tencent\",\"pushdomain\":\"YOUR_SDK_APP_ID\",\"pushdomainkey\":\"YOUR_PUSH_DOMAIN_KEY\",\"pulldomain\":\"kurento\",\"pulldomainkey\":\"kurento\"}";//直播配置推流域名
        com.daltetia.Model.App.rtmpserver = new JsonParser().parse(rtmpserver).getAsJsonObject();
        new OkHttpClient().newCall(new Request.Builder().url(com.daltetia.Model.App.getrtmpserver).build()).enqueue(new RtmpConfigCallback(this));
    }
    /**
     * Enters fullscreen for a video view. A second request made while one is already showing is
     * refused at once by calling the new callback's onCustomViewHidden, so the WebView does not
     * wait on it.
     */
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        // The decor view is cast to FrameLayout so that the holder can cover the whole window,
        // above the activity's own layout.
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        fullscreenContainer = new FullscreenHolder(BrowserActivity.this);
        fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
        decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS);
        customView = view;
        setStatusBarVisibility(false);
        // The callback is saved last, after the view is on screen, so that hideCustomView can end
        // fullscreen by calling it.
        customViewCallback = callback;
    }

    // 视频播放退出全屏
    private void hideCustomView() {
        // Does nothing when not in fullscreen, so an extra hide call is harmless.
        if (customView == null) {
            return;
        }

        setStatusBarVisibility(true);
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        decor.removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;
        // The WebView is told about the exit only after the holder has been removed and the fields
        // cleared. A showCustomView call that follows at once can then proceed.
        customViewCallback.onCustomViewHidden();
    }

    private void setStatusBarVisibility(boolean visible) {
    }

    private void startCode2() {
    }

    /**
     * Black full-screen backdrop for fullscreen video. onTouchEvent always returns true, so
     * touches that the video view does not use never reach the views underneath.
     */
    static class FullscreenHolder extends FrameLayout {

        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }

    /**
     * The system back action is turned off here. The back key is handled in onKeyUp, which moves
     * back through the WebView's history instead of leaving the activity.
     */
    @Override
    public void onBackPressed() {       //屏蔽返回键
    }

    /**
     * Creates an empty file in the public Pictures directory for the camera to fill. Its name is
     * "JPEG_", then a yyyyMMdd_HHmmss timestamp, then a random suffix from createTempFile, ending
     * in ".jpg". It throws IOException when the file cannot be created, which onShowFileChooser
     * catches.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Routes each result by the request code given to startActivityForResult. Codes not listed
        // here are ignored.
        switch (requestCode) {
            case REQUEST_CODE_QRCODE:
                // The scanner reports result_type 1 with the text in result_string, or 2 when
                // decoding failed. A scanned value that is not a URL on the app's own domain is
                // ignored without any message.
                if (intent != null) {
                    Bundle bundle = intent.getExtras();
                    if (bundle == null) {
                        return;
                    }
                    if (bundle.getInt("result_type") == 1) {
                        String result = bundle.getString("result_string");
                        if (isAppDomainUrl(result)) {
                            webView.loadUrl(result);
                        }
                    } else if (bundle.getInt("result_type") == 2) {
                        Toast.makeText(this, "解析二维码失败", Toast.LENGTH_LONG).show();
                    }
                }
                break;

            case REQUEST_CODE_MOBILE:
                if (intent != null) {
                    Bundle bundle = intent.getExtras();
                    if (bundle == null) {
                        return;
                    }

                    // result_type 1 sends the number to the page's getMobileCallback handler.
                    // Types 0 and -1 open the login page, and -3 or any other value does nothing.
                    if (bundle.getInt("result_type") == 1) {
                        String result = bundle.getString("result_string");
                        Log.d("============","getMobileCallback"+result);
                        // The JSON is built by string concatenation, with the number placed
                        // unchanged inside the "mobile" string.
                        webView.callHandler("getMobileCallback", "{\"action\":\"getMobileCallback\",\"mobile\":\""+result+"\"}",  new CallBackFunction() {
                            @Override
                            public void onCallBack(String data) {

                            }
                        });
                    } else if (bundle.getInt("result_type") == 0) {
                        webView.loadUrl("https://www.shop.example/wap/tmpl/member/login.html");

                    } else if (bundle.getInt("result_type") == -1) {
                        webView.loadUrl("https://www.shop.example/wap/tmpl/member/login.html");
                    }
                    else if (bundle.getInt("result_type") == -3) {

                    }
                }
                break;

            case RESULT_CODE_ICE_CREAM: {
                // A cancelled chooser returns a null intent, which becomes a null value. That
                // still completes the callback, and clearing it makes room for the next request.
                Uri result = intent == null ? null : intent.getData();
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
            break;

            case REQUEST_CODE_LOLIPOP: {

                Uri[] results = null;
                // results stays null unless the chooser returned RESULT_OK. With no data intent
                // the saved camera path is used; otherwise the picked item's data string is used.
                // A null result still completes the WebView's request, and the callback is cleared
                // afterwards.
                if (resultCode == RESULT_OK) {
                    if (intent == null) {
                        // If there is not data, then we may have taken a photo
                        if (mCameraPhotoPath != null) {
                            Log.d("AppChooserFragment", mCameraPhotoPath);
                            results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                        }
                    } else {
                        String dataString = intent.getDataString();
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                }

                mFilePathCallback.onReceiveValue(results);
                mFilePathCallback = null;
            }
            break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //land
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //port
        }

    }


    //启动二维码扫描
    private void startCode() {
        Intent intent = new Intent(this, CaptureActivity.class);
        startActivityForResult(intent, REQUEST_CODE_QRCODE);
    }


    /**
     * Builds a CustomDialog from custom_dialog_layout in which the two image views and the button
     * all share one click listener, sorted by view id. Touching outside the dialog does not cancel
     * it.
     */
    public void showdialog()
    {

        View.OnClickListener onViewClick=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId())
                {
                    case R.id.customdialogimg1:
                    {
                        Toast.makeText(BrowserActivity.this, "选择经办人按钮",Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case R.id.customdialogimg2:
                    {
                        Toast.makeText(BrowserActivity.this, "选择审批人按钮",Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case R.id.customdialogbtn:
                    {
                        Toast.makeText(BrowserActivity.this, "点击确定按钮",Toast.LENGTH_SHORT).show();
                        break;
                    }
                }

            }
        };
        CustomDialog dialog=new CustomDialog.Builder(BrowserActivity.this)
                .style(R.style.Dialog)//Dialog样式
                .heightDimenRes(R.dimen.dilog_identitychange_height)//Dialog高度
                .widthDimenRes(R.dimen.dilog_identitychange_width)//Dialog宽度
                .cancelTouchout(false)//点击空白区域是否能够取消
                .view(R.layout.custom_dialog_layout)//设置Dialog布局
                .addViewOnclick(R.id.customdialogimg1, onViewClick)//根据id添加点击事件
                .addViewOnclick(R.id.customdialogimg2, onViewClick)
                .addViewOnclick(R.id.customdialogbtn, onViewClick)
                .build();
        dialog.show();
    }
    private void test()
    {
        Button btn=new Button(this);
        btn.setText("点击测试微信客服");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String APP_ID = "YOUR_WECHAT_APP_ID"; // 替换为微信开放平台上的APPID
                IWXAPI api = WXAPIFactory.createWXAPI(BrowserActivity.this, APP_ID);
                WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                req.corpId = "YOUR_CORP_ID"; // 企业ID
                req.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID"; // 开发者设置的客服URL
                api.sendReq(req);
            }
        });
        ConstraintLayout layout=this.findViewById(R.id.browseractivity_root);
        layout.addView(btn);
    }
    private void testgotomeeting()
    {
        try {
            String decoded = Base64Utils.decode("eyJ1c2VyaWQiOiIyNjQzMSIsInVzZXJuYW1lIjoiXHU1MjE4XHU1ZGU1XHU2ZDRiXHU4YmQ1XHU4ZDI2XHU1M2Y3Iiwicm9vbSI6IjExNTExIiwicm9sZSI6IjIiLCJ0aXRsZSI6Ilx1NTk3ZFx1NTBjZlx1NmNhMVx1OGJmNFx1NjYwZVx1NzUyOCIsInJldHVybnVybCI6Ilx1NTk3ZFx1NTBjZlx1NmNhMVx1OGJmNFx1NjYwZVx1NzUyOCJ9=");
            Log.d("Base64Utils",decoded);
            JSONObject jsonObject = new JSONObject(decoded);
            User.id = UUID.randomUUID().toString().replaceAll("-", "");
            User.userid =jsonObject.getString("userid");
            if (jsonObject.has("usename"))
            {
                jsonObject.put("username",jsonObject.getString("usename"));
            }

            User.username = EscapeUnescape.unescape(jsonObject.getString("username"));
            User.room = jsonObject.getString("room");
            User.role = jsonObject.getString("role");
            com.daltetia.Model.App.mode = "education";

            Intent intent = new Intent();
            //2. 指定当前Activity为Intent对象的启动源，跳转的目标为另外一个Activity
            intent.setClass(BrowserActivity.this, MainActivity.class);
            //3. 启动intent对应的Activity
            startActivity(intent);
        } catch (Exception e) {
            Log.d("Base64Utils","Base64Utils.decryptBASE64 error " + e.getMessage());
        }

    }
    /**
     * Configures the WebView before any client or page is attached. JavaScript is on, which the
     * bridge needs, and DOM storage, database and app cache are enabled. Wide viewport with
     * overview mode fits pages to the screen width. File-URL cross access is off, and mixed
     * content and media autoplay are limited on newer API levels.
     */
    private void setupwebview(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        // Replaces the whole user agent with this literal rather than appending to it, so pages
        // see only this string.
        webSettings.setUserAgentString("userAgentAppendAndroid");
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        //设置应用缓存的路径
        webSettings.setAppCachePath(getCacheDir().getAbsolutePath());
        webSettings.setSaveFormData(true);
        webSettings.setNeedInitialFocus(true);

        webSettings.setUseWideViewPort(true);//关键点
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setJavaScriptEnabled(true);


        webSettings.setSupportMultipleWindows(false);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setAllowContentAccess(true); // default
        webSettings.setAllowFileAccess(true);    // default
        webSettings.setAllowFileAccessFromFileURLs(false); // 默认为false
        webSettings.setAllowUniversalAccessFromFileURLs(false); // 默认为false
        webSettings.setLoadsImagesAutomatically(true); // default
        webSettings.setBlockNetworkImage(false); // default
        webSettings.setBlockNetworkLoads(false); // default
        webSettings.setSupportZoom(true); // default
        webSettings.setBuiltInZoomControls(false); // default 该设置下第三方内核无法进行缩放操作
        webSettings.setDisplayZoomControls(true); // default 如果builtInZoomControls(false), 该属性失效.
        webSettings.setDefaultTextEncodingName("UTF-8"); // default
        webSettings.setDefaultFontSize(16); // default 16, between 1 and 72.
        webSettings.setDefaultFixedFontSize(16); // default 16, between 1 and 72.
        webSettings.setMinimumFontSize(8); // default 8, between 1 and 72.
        webSettings.setMinimumLogicalFontSize(8); // default 8, between 1 and 72.
        webSettings.setTextZoom(100);// default 100, between 50 and 200
        //
        webSettings.setStandardFontFamily("sans-serif"); // default "sans-serif"
        webSettings.setSerifFontFamily("serif"); // default "serif"
        webSettings.setSansSerifFontFamily("sans-serif"); // default "sans-serif"
        webSettings.setFixedFontFamily("monospace"); // default "monospace"
        webSettings.setCursiveFontFamily("cursive"); // default "cursive"
        webSettings.setFantasyFontFamily("fantasy"); // default "fantasy"


        //
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            webSettings.setMediaPlaybackRequiresUserGesture(true);
        }
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            // From API 21, pages loaded over https cannot load any http subresources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            webSettings.setOffscreenPreRaster(false);
        }

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The web database and geolocation permission data are stored under the app's private
        // storage.
        webSettings.setDatabasePath(this.getDir("database", Context.MODE_PRIVATE).getPath());
        webSettings.setGeolocationDatabasePath(this.getFilesDir().getPath());

    }

    /**
     * The back key moves back through the WebView's history. When there is no history, goBack does
     * nothing, so back never closes this activity.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            webView.goBack();
        }
        return false;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        } else {
            return false;
        }
    }


    /**
     * Both notification methods post under this one id, so each new notification replaces the one
     * shown before.
     */
    private static final int NOTIFICATION_ID = 1001;

    /**
     * Builds a notification with the framework builder, using fixed sample text and the current
     * time. From Android 8 it creates channel "001" and assigns it before posting, because
     * notifications without a channel are not shown on those versions.
     */
    public void showNotifictionIcon4(Context context) {
        Log.d("showNotifictionIcon", "showNotifictionIcon");

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this);
        builder.setContentInfo("Content info");
        builder.setContentText("Content text");
        builder.setContentTitle("Content title");
        builder.setSmallIcon(R.mipmap.ic_launcher_round);
        builder.setSubText("Subtext");   //显示在标题下面的文字
        builder.setTicker("滚动消息......");
        builder.setWhen(System.currentTimeMillis());//通知时间
        /** Android 8.0 之后，调用通知通道 */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ONE_ID = "001";
            String CHANNEL_ONE_NAME = "my_channel";
            /** 创建通知通道（channel  ） */
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                    CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            /** 设置指示灯 */
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            /** 设置 badge 角标 */
            notificationChannel.setShowBadge(true);

            /** 创建通知通道 */
            manager.createNotificationChannel(notificationChannel);
            builder.setChannelId(CHANNEL_ONE_ID);
        }

        /** 发送通知 */
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Builds a notification with the compat builder. Tapping it opens BrowserActivity and
     * dismisses it, and it plays the default sound. FLAG_CANCEL_CURRENT replaces any earlier
     * PendingIntent for the same intent. From Android 8 it uses the same channel as
     * showNotifictionIcon4.
     */
    public void showNotifictionIcon(Context ctx) {

        // 1.获取一个通知构建器
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);

        Intent intent = new Intent(ctx, BrowserActivity.class); //点击该通知后要跳转的Activity
        //如果描述的PendingIntent已经存在，则在产生新的Intent之前会先取消掉当前的
        PendingIntent contentIntent = PendingIntent.getActivity(ctx,0,intent,PendingIntent.FLAG_CANCEL_CURRENT);

        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.icon_login_account);
        //设置通知出现时的声音
        builder.setDefaults(Notification.DEFAULT_SOUND);

        builder.setTicker("状态栏显示的文字");
        builder.setContentTitle("标题");
        builder.setContentText("通知内容");


        builder.setContentIntent(contentIntent);


        // 3.获取一个NotificationManager管理器 ,对通知栏进行统一管理
        NotificationManager nm = (NotificationManager) ctx.getSystemService(ctx.NOTIFICATION_SERVICE);

        /** Android 8.0 之后，调用通知通道 */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ONE_ID = "001";
            String CHANNEL_ONE_NAME = "my_channel";
            /** 创建通知通道（channel  ） */
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                    CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            /** 设置指示灯 */
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            /** 设置 badge 角标 */
            notificationChannel.setShowBadge(true);

            /** 创建通知通道 */
            nm.createNotificationChannel(notificationChannel);
            builder.setChannelId(CHANNEL_ONE_ID);
        }

        nm.notify(NOTIFICATION_ID, builder.build());

    }


    @Override
    protected void onStop() {

        super.onStop();
        Log.d("onStop","onStoponStoponStoponStoponStop");
    }

    /**
     * Fetches the update JSON, which has the keys versionName, upgradeInfo, updateUrl and isForce,
     * and compares its version with the installed one using versionNumber. OkHttp delivers the
     * response off the UI thread, so toasts and dialogs are posted with runOnUiThread. A network
     * failure is ignored without any message.
     */
    private void checkUpdate(final boolean shownotice)
    {
        {

            final OkHttpClient client = new OkHttpClient();
            // 异步请求
            String url = com.daltetia.Model.App.updateurl+"?"+System.currentTimeMillis();
            Log.d("file getdata url",url);
            Request request = new Request.Builder().url(url).method("GET", null).build();
            Call call = client.newCall(request);
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String s = response.body().string();
                    s=s.trim();
                    Log.d("file getdata", "===" + s + "===");
                    try {
                        final JSONObject json = new JSONObject(s);
                        // For example, an installed "1.2.0" gives 1002000, and a remote "1.10.0"
                        // gives 1010000. The remote number is larger, so the dialog is shown.
                        int localversionName=getAppVersionName(BrowserActivity.this);
                        int remoteversionName=versionNumber(json.getString("versionName"));
                        Log.d("versionName","remoteversionName:"+remoteversionName+"===localversionName:"+localversionName+"===");
                        // When the remote version is the same or older, the only sign is a toast,
                        // and only when shownotice was requested.
                        if (remoteversionName<=localversionName){
                            if (shownotice) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(BrowserActivity.this,"没有新版本。",Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            return;
                        }
                        Log.d("versionName","弹出提示");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                AlertDialog.Builder dialog=new AlertDialog.Builder(BrowserActivity.this);
                                // The dialog cannot be dismissed with back or by touching outside
                                // it. Pressing the upgrade button opens updateUrl in an external
                                // app.
                                dialog.setCancelable(false).setMessage(""+json.getString("upgradeInfo")).setPositiveButton("升级", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        try {
                                            Uri uploadUrl = Uri.parse(json.getString("updateUrl"));
                                            Intent intent = new Intent(Intent.ACTION_VIEW, uploadUrl);
                                            startActivity(intent);
                                        }
                                        catch (JSONException e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                // A cancel button is added only when isForce is exactly "0". With
                                // any other value the user can close the dialog only by choosing
                                // upgrade.
                                if (json.getString("isForce").equals("0")) {
                                    dialog.setNegativeButton("取消", null);
                                }
                                    dialog.create().show();// 创建dialog并显示
                                }catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } catch (JSONException e) {
                        Log.d("file getdata", e.getMessage());
                    }
                }
            });
        }

    }

    /**
     * Turns the installed versionName into the same comparable number that versionNumber produces.
     * If the lookup throws, the fallback "2147483647" becomes 2147483647×10^6, which is capped at
     * Integer.MAX_VALUE. No remote version can then be larger, so no update is offered.
     */
    public static int getAppVersionName(Context context) {
        String versionName = String.valueOf(Integer.MAX_VALUE);
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(),0);
            versionName = pi.versionName;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        Log.d("versionName1",versionName);
        Log.d("versionName2",versionName);

        return versionNumber(versionName);
    }

    /**
     * "1.10.2" gives 1010002: each of the first three parts takes three digits, so versions
     * compare part by part.
     */
    private static int versionNumber(String versionName) {
        String[] parts = versionName.split("\\.");
        long number = 0;
        for (int i = 0; i < 3; i++) {
            number = number * 1000 + (i < parts.length ? Long.parseLong(parts[i]) : 0);
        }
        return (int) Math.min(number, Integer.MAX_VALUE);
    }

    private void initpermission() {
        checkSelfPermission(REQUESTED_PERMISSIONS[0], PERMISSION_REQ_ID);
    }

    /**
     * check whether current activity has the given permission; requests it if not.
     *
     * @param permission
     * @param requestCode
     * @return if the permission is granted, return true. otherwise, return false
     */
    public boolean checkSelfPermission(String permission, int requestCode) {
        // If the given permission is missing, this requests every entry in REQUESTED_PERMISSIONS
        // and returns false at once. The user's answer arrives later in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, permission)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, REQUESTED_PERMISSIONS, requestCode);
            return false;
        }

        return true;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, which matches ACCESS_FINE_LOCATION. A denial just
        // shows a long toast that names the permission.
        if (requestCode == PERMISSION_REQ_ID) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {//没有权限
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Need permissions " + Manifest.permission.ACCESS_FINE_LOCATION, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }


    /**
     * Shares content described by the page's JSON, which must contain "platform", "title", "url",
     * "message" and "image". The page's platform replaces the default set just before it, and
     * "url" is used both as the title link and as the shared link. Only success is reported to the
     * page, through its shareCallback handler; errors and cancels are only logged.
     */
    public void share(JsonObject params) {

        final OnekeyShare oks = new OnekeyShare();
        Log.i("BrowserActivity", Wechat.NAME+" "+QQ.NAME);
        oks.setPlatform(Wechat.NAME);
        oks.setPlatform(params.get("platform").getAsString());

//分享标题
        oks.setTitle(params.get("title").getAsString());
// titleUrl QQ和QQ空间跳转链接
        oks.setTitleUrl(params.get("url").getAsString());
// text是分享文本
        oks.setText(params.get("message").getAsString());
// 网络图片的url
        oks.setImageUrl(params.get("image").getAsString());//网络图片rul

// url在微信、Facebook等平台中使用
        oks.setUrl(params.get("url").getAsString());

// 分享回调
oks.setCallback(new PlatformActionListener() {
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        Log.i(LOG_TAG,"onComplete "+i);
        webView.callHandler("shareCallback", "{\"action\":\"share\",\"status\":\"success\"}" , new CallBackFunction() {
            @Override
            public void onCallBack(String s) {

            }
        });
    }
    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        Log.i(LOG_TAG,"onError "+i);
    }
    @Override
    public void onCancel(Platform platform, int i) {
        Log.i(LOG_TAG,"onCancel "+i);
    }
});
        // The share UI is shown with the context held by MobSDK rather than with this activity.
        oks.show(MobSDK.getContext());
    }


    /**
     * The new intent is stored with setIntent before MobLink reads it, so getIntent returns the
     * new intent and MobLink can deliver its scene to onReturnSceneData. getparams is not called
     * again, so a "url" in the new intent is not loaded.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        MobLink.updateNewIntent(getIntent(), this);
    }

    /**
     * Called by MobLink with the restored scene. It logs the scene path and its parameters as "key
     * : value" lines; no page is loaded.
     */
    @Override
    public void onReturnSceneData(Scene scene) {
        //处理场景还原数据
        if (scene != null) {
            String path=scene.getPath();
            String params="";
            if (scene.getParams()!=null) {
                for (Map.Entry<String,Object> e : scene.getParams().entrySet()) {
                    params+=e.getKey()+" : "+e.getValue()+"\r\n";
                }
            }
            Log.d("------------onReturnSceneData",path+" "+params);
        }
        Log.d("------------onReturnSceneData","null");
   }
}
