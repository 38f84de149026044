/*
 * Robolectric tests that drive BrowserActivity through its start intent, its WebView shadows and
 * the page bridge named AndroidBridge. open builds and resumes the activity. fromPage calls a
 * bridge method by reflection and then idles the main looper, so work it posts runs before the
 * asserts. callback wraps each app message the same way. Tests that need a server start a
 * ClassroomServer for the activity to fetch from.
 */
package com.daltetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.Button;
import android.widget.FrameLayout;

import classroom.ClassroomServer;

import com.daltetia.Model.User;
import com.daltetia.components.Player.DemoPlayerActivity;
import com.daltetia.custom.CustomDialog;
import com.daltetia.test.AuthActivity;
import com.daltetia.utils.App;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mob.MobSDK;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    /**
     * The home address the tests expect BrowserActivity to load. Its port matches the server that
     * updateDialogFor starts.
     */
    private static final String DOMAIN = "http://127.0.0.1:8086";
    /**
     * Gives each test fresh folders for server data and QR images, deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A null link leaves the intent with no action or data, as a plain launch. setup runs create,
     * start and resume, so webView exists on return.
     */
    private static ActivityController<BrowserActivity> open(String link) {
        Intent intent = new Intent();
        if (link != null) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
        }
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup();
    }

    /** What the page does through the bridge: AndroidBridge.send(...) or AndroidBridge.answer(...). */
    private static void fromPage(BrowserActivity activity, String method, String... args) throws Exception {
        // getMethod finds a public method taking one String per argument, and setAccessible lets
        // the call through even when the bridge's class is not public.
        Object bridge = shadowOf(activity.webView).getJavascriptInterface("AndroidBridge");
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method call = bridge.getClass().getMethod(method, types);
        call.setAccessible(true);
        call.invoke(bridge, (Object[]) args);
        // Runs whatever the bridge posted to the main thread, so toasts, loads and started
        // activities are visible to the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every app message here goes through send with handler name "callback" and callback id "cb1".
     * thePagesMessagesReachTheApp expects the answer to be addressed to cb1.
     */
    private static void callback(BrowserActivity activity, String json) throws Exception {
        fromPage(activity, "send", "callback", json, "cb1");
    }

    /**
     * Fires onPageFinished directly, as if the home page had finished loading, without any real
     * network load.
     */
    private static void pageLoaded(BrowserActivity activity) {
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, DOMAIN);
    }

    /**
     * The last URL the WebView was asked to load, including the javascript: URLs the activity uses
     * to call into the page.
     */
    private static String lastUrl(BrowserActivity activity) {
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    @Test
    public void aLinkOnTheDomainOpensItsUrlAndAnyOtherOpensTheDomain() {
        assertEquals(DOMAIN + "/course/1.html", lastUrl(open("daltetia://open?url=" + DOMAIN + "/course/1.html").get()));
        assertEquals(DOMAIN, lastUrl(open("daltetia://open?url=https://elsewhere.example/page").get()));
        assertEquals(DOMAIN, lastUrl(open(null).get()));
    }

    /**
     * Serves the given update JSON, opens the activity and waits for the live config to be
     * fetched. It then waits for a showing dialog other than before, returning null when none
     * appears in time.
     */
    private Dialog updateDialogFor(String update, Dialog before) throws Exception {
        File data = Classroom.data(folder.newFolder(), "{}", update);
        ClassroomServer server = Classroom.start(data, 8086);
        try {
            // Clears pushdomain, so the wait below cannot pass on a value left over from an
            // earlier call.
            com.daltetia.Model.App.rtmpserver.addProperty("pushdomain", "");
            open(null);
            Classroom.await(() -> "1400000001".equals(com.daltetia.Model.App.rtmpserver.get("pushdomain").getAsString()), 5);
            try {
                // Compared with before because getLatestDialog keeps returning the previous call's
                // dialog until a new one is shown.
                Classroom.await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing(), 2);
            } catch (AssertionError none) {
                return null;
            }
            return ShadowDialog.getLatestDialog();
        } finally {
            server.stop();
        }
    }

    @Test
    public void theUpdateCheckOffersANewerVersionAndTheLiveConfigIsFetched() throws Exception {
        AlertDialog optional = (AlertDialog) updateDialogFor("{\"versionName\":\"1.1\",\"upgradeInfo\":\"新版本\",\"updateUrl\":\"" + DOMAIN + "/a.apk\",\"isForce\":\"0\"}", null);
        assertNotNull(optional);
        assertEquals("新版本", ((android.widget.TextView) optional.findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, optional.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        AlertDialog forced = (AlertDialog) updateDialogFor("{\"versionName\":\"1.1.0\",\"upgradeInfo\":\"必须升级\",\"updateUrl\":\"" + DOMAIN + "/a.apk\",\"isForce\":\"1\"}", optional);
        assertNotNull(forced);
        assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertSame(null, updateDialogFor("{\"versionName\":\"1.0.0\",\"upgradeInfo\":\"\",\"updateUrl\":\"\",\"isForce\":\"0\"}", forced));
    }

    @Test
    public void aDownloadFromThePageIsSaved() throws Exception {
        ClassroomServer server = Classroom.startAndPoint(Classroom.data(folder.getRoot(), "{}", "{}"));
        try {
            BrowserActivity activity = open(null).get();
            File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // Creates the Downloads folder so the activity has somewhere to write.
            downloads.mkdirs();
            String url = "http://127.0.0.1:" + server.getListeningPort() + "/data/1151/files/notes.html";
            shadowOf(activity.webView).getDownloadListener().onDownloadStart(url, "", "", "text/html", 12);
            Classroom.await(() -> ShadowToast.showedToast("已保存到SD卡。"), 5);
            assertEquals("<p>notes</p>", new String(Files.readAllBytes(new File(downloads, "notes.html").toPath()), "UTF-8"));
            shadowOf(activity.webView).getDownloadListener().onDownloadStart(url + ".missing", "", "", "text/html", 12);
            Classroom.await(() -> ShadowToast.showedToast("下载失败。"), 5);
        } finally {
            server.stop();
        }
    }

    @Test
    public void theFileChooserReturnsThePickedFileToThePage() {
        BrowserActivity activity = open(null).get();
        Uri[][] picked = new Uri[1][];
        ValueCallback<Uri[]> page = value -> picked[0] = value;
        shadowOf(activity.webView).getWebChromeClient().onShowFileChooser(activity.webView, page, null);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/report.pdf")));
        assertEquals("content://files/report.pdf", picked[0][0].toString());
    }

    @Test
    public void theBackKeyGoesBackInThePage() {
        BrowserActivity activity = open(null).get();
        shadowOf(activity.webView).pushEntryToHistory(DOMAIN);
        shadowOf(activity.webView).pushEntryToHistory(DOMAIN + "/next.html");
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void payLinksLeaveThePage() {
        BrowserActivity activity = open(null).get();
        android.webkit.WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "weixin://wap/pay?prepay=1"));
        assertEquals("weixin://wap/pay?prepay=1", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "alipays://platformapi/startApp"));
        assertEquals("alipays://platformapi/startApp", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, DOMAIN + "/next.html"));

        // Makes the shadow application reject intents that no activity can handle. The pay app
        // then counts as missing, and an install dialog is expected instead of a started activity.
        shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "alipays://platformapi/startApp"));
        AlertDialog install = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(install.isShowing());
        assertEquals("立即安装", install.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void aFullScreenVideoCoversTheWindowAndLeavesIt() {
        BrowserActivity activity = open(null).get();
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        View video = new View(activity);
        boolean[] hidden = {false};
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View holder = decor.getChildAt(decor.getChildCount() - 1);
        assertSame(holder, video.getParent());
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, holder.getLayoutParams().width);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        chrome.onHideCustomView();
        assertTrue(hidden[0]);
        assertNotSame(holder, decor.getChildAt(decor.getChildCount() - 1));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void thePagesMessagesReachTheApp() throws Exception {
        BrowserActivity activity = open(null).get();
        pageLoaded(activity);
        assertTrue(lastUrl(activity).contains("window.AppBridge._handle(\"jsHandle\""));
        fromPage(activity, "answer", "java_1", "页面已就绪");
        assertTrue(ShadowToast.showedToast("页面已就绪"));

        callback(activity, "{\"action\":\"test\",\"value\":\"你好\"}");
        assertTrue(ShadowToast.showedToast("你好"));
        callback(activity, "{\"action\":\"profile\"}");
        // An action with no special handling is expected to toast the whole JSON and answer the
        // page.
        assertTrue(ShadowToast.showedToast("{\"action\":\"profile\"}"));
        // The answer is a javascript: URL calling _answer with cb1. Its argument is a JS string
        // whose inner quotes are escaped once for JS and once more for this Java literal.
        assertTrue(lastUrl(activity).startsWith("javascript:window.AppBridge._answer(\"cb1\",\"{action:\\\"callback\\\"}\")"));
        // agree must store inited as "true" and start MobSDK on the application context.
        callback(activity, "{\"action\":\"agree\"}");
        assertEquals("true", App.getInstance().sharedPreferencesUtils.getString("inited"));
        assertSame(RuntimeEnvironment.getApplication(), MobSDK.getContext());

        callback(activity, "{\"action\":\"CustomerServiceChat\",\"appId\":\"wx1\",\"corpId\":\"corp\",\"url\":\"https://work.example/kf\"}");
        // The only visible effect in this environment is a log whose tag starts with MicroMsg.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.tag.startsWith("MicroMsg")));
    }

    @Test
    public void theExitMessageFinishesEveryScreen() throws Exception {
        Activity player = Robolectric.buildActivity(DemoPlayerActivity.class).setup().get();
        BrowserActivity activity = open(null).get();
        callback(activity, "{\"action\":\"exit\"}");
        assertTrue(activity.isFinishing());
        assertTrue(player.isFinishing());
    }

    @Test
    public void shareOpensTheShareSheetAndAnswersThePage() throws Exception {
        App.getInstance().initapp();
        BrowserActivity activity = open(null).get();
        pageLoaded(activity);
        callback(activity, "{\"action\":\"share\",\"platform\":\"QQ\",\"title\":\"课程\",\"url\":\"" + DOMAIN + "/c\",\"message\":\"一起学习\",\"image\":\"\"}");
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("一起学习\n" + DOMAIN + "/c", send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(lastUrl(activity).contains("_handle(\"shareCallback\""));
    }

    @Test
    public void alipayAnswersUnpaid() throws Exception {
        callback(open(null).get(), "{\"action\":\"alipay\",\"param\":\"order=1\"}");
        assertTrue(ShadowToast.showedToast("支付失败>1 支付宝支付不可用"));
    }

    /**
     * Sends the scan message and checks that ScanActivity is started for a result. It points the
     * camera.frame property at the image before building the scanner, which is expected to finish
     * during setup. The scanner's result code and intent are then fed back to the browser.
     */
    private void scan(BrowserActivity activity, File frame) throws Exception {
        callback(activity, "{\"action\":\"scan\"}");
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), request.intent.getComponent().getClassName());
        System.setProperty("camera.frame", frame.getPath());
        ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class, request.intent).setup().get();
        assertTrue(scanner.isFinishing());
        shadowOf(activity).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    @Test
    public void aScannedCodeOpensItsUrlAndAFrameWithoutOneIsToasted() throws Exception {
        BrowserActivity activity = open(null).get();
        File code = folder.newFile("code.png");
        MatrixToImageWriter.writeToPath(new QRCodeWriter().encode(DOMAIN + "/scanned.html", BarcodeFormat.QR_CODE, 200, 200), "png", code.toPath());
        scan(activity, code);
        assertEquals(DOMAIN + "/scanned.html", lastUrl(activity));
        MatrixToImageWriter.writeToPath(new QRCodeWriter().encode("https://elsewhere.example/page", BarcodeFormat.QR_CODE, 200, 200), "png", code.toPath());
        scan(activity, code);
        assertEquals(DOMAIN + "/scanned.html", lastUrl(activity));

        File blank = folder.newFile("blank.jpg");
        Classroom.image(blank, java.awt.Color.WHITE);
        scan(activity, blank);
        assertTrue(ShadowToast.showedToast("解析二维码失败"));
    }

    @Test
    public void getMobileWithoutASimOpensTheLoginPage() throws Exception {
        BrowserActivity activity = open(null).get();
        callback(activity, "{\"action\":\"getMobile\"}");
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, request.intent).setup().get();
        assertTrue(auth.isFinishing());
        assertEquals(-1, shadowOf(auth).getResultIntent().getIntExtra("result_type", 0));
        shadowOf(activity).receiveResult(request.intent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        assertEquals("https://www.shop.example/wap/tmpl/member/login.html", lastUrl(activity));
    }

    @Test
    public void gotomeetingOpensTheRoomForThatUser() throws Exception {
        BrowserActivity activity = open(null).get();
        String user = "{\"id\":\"u42\",\"username\":\"%u5F20%u4E09\",\"room\":\"1151\",\"role\":\"4\",\"avator\":\"a.png\"}";
        callback(activity, "{\"action\":\"gotomeeting\",\"value\":\"" + Base64.getEncoder().encodeToString(user.getBytes("UTF-8")) + "\"}");
        assertEquals("张三", User.username);
        assertEquals("u42", User.userid);
        assertEquals("1151", User.room);
        assertEquals("4", User.role);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theCustomDialogsViewsCallTheirListeners() {
        BrowserActivity activity = open(null).get();
        activity.showdialog();
        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getResources().getDimensionPixelOffset(R.dimen.dilog_identitychange_width), dialog.getWindow().getAttributes().width);
        dialog.findViewById(R.id.customdialogimg1).performClick();
        assertTrue(ShadowToast.showedToast("选择经办人按钮"));
        dialog.findViewById(R.id.customdialogimg2).performClick();
        assertTrue(ShadowToast.showedToast("选择审批人按钮"));
        ((Button) dialog.findViewById(R.id.customdialogbtn)).performClick();
        assertTrue(ShadowToast.showedToast("点击确定按钮"));
    }

    @Test
    public void aLinksSceneReachesTheActivity() throws Exception {
        ActivityController<BrowserActivity> controller = open(null);
        BrowserActivity activity = controller.get();
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).launchMode);
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("daltetia://scene/course?id=7")));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.tag.equals("------------onReturnSceneData")
                && log.msg.equals("/course id : 7\r\n")));
    }

    @Test
    public void bothNotificationsArePosted() {
        BrowserActivity activity = open(null).get();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        activity.showNotifictionIcon(activity);
        assertEquals("标题", shadowOf(manager).getNotification(1001).extras.getString("android.title"));
        activity.showNotifictionIcon4(activity);
        assertEquals("Content title", shadowOf(manager).getNotification(1001).extras.getString("android.title"));
    }
}
