/*
 * Shows one shared file in a centered popup: its "title" in a header and its "url" loaded in a
 * WebView, with a progress bar following the load. onCreate wires the close button to dismiss,
 * fills the title, configures the WebView through setupwebview, hooks the page-start and progress
 * callbacks into SlowlyProgressBar, and only then loads the url. onDestory blanks the page on the
 * UI thread, but does so only when a caller has set the public activity field.
 */
package com.daltetia.components.File;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.CenterPopupView;
import com.daltetia.R;
import com.daltetia.utils.SlowlyProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

public class FilePlayer extends CenterPopupView {


    private Context context;
    private JSONObject data;
    public Activity activity;
    private WebView webView;
    private SlowlyProgressBar slowlyProgressBar;



    /**
     * data should carry "title" and "url"; either one missing is only logged, leaving the title
     * unset or no page loaded.
     */
    public FilePlayer(Context context,JSONObject data) {
        super(context);

        this.context = context;
        this.data = data;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        ImageView close = findViewById(R.id.fileplayerlayout_close);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        TextView title = findViewById(R.id.fileplayerlayout_title);
        try {
            title.setText(data.getString("title"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        webView = findViewById(R.id.fileplayerlayout_webview);
        // Settings are applied before the first loadUrl, so that load already uses them.
        setupwebview(webView);

        slowlyProgressBar = new SlowlyProgressBar(findViewById(R.id.fileplayerlayout_progressBar));
        // Setting any WebViewClient keeps link navigation inside this WebView; here it also
        // restarts the progress bar for each new page.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                slowlyProgressBar.onProgressStart();
            }
        });

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100 as reported by the WebView.
                slowlyProgressBar.onProgressChange(newProgress);
            }
        });

        try {
            webView.loadUrl( data.getString("url") );
            Log.d("webView.loadUrl","webView.loadUrl " + data.getString("url"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onDestory() {
        // activity is never assigned inside this class, so this does nothing unless the caller has
        // set it.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("onDestory","onDestory webView");
                    if (webView != null) {
                        // Loading about:blank replaces the current page with an empty one.
                        webView.loadUrl("about:blank");

                    }

                }
            });
        }
    }

    /**
     * Turns on DOM storage, databases, app cache, geolocation and JavaScript, keeps pages from
     * opening new windows, fits wide pages to the screen, and fixes fonts, text size and encoding.
     */
    private void setupwebview(WebView webview){

        WebSettings webseting = webview.getSettings();

        webseting.setDomStorageEnabled(true);
        webseting.setDatabaseEnabled(true);

        webseting.setAppCacheEnabled(true);
        webseting.setAppCachePath(context.getCacheDir().getAbsolutePath());

        webseting.setGeolocationEnabled(true);

        webseting.setSaveFormData(true);
        webseting.setNeedInitialFocus(true);


        webseting.setUseWideViewPort(true);
        webseting.setLoadWithOverviewMode(true);
        webseting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        webseting.setJavaScriptEnabled(true);

        // support multipl window
        webseting.setSupportMultipleWindows(false);

        // javascript open window
        webseting.setJavaScriptCanOpenWindowsAutomatically(false);

        webseting.setAllowContentAccess(true);
        webseting.setAllowFileAccess(true);
        webseting.setAllowFileAccessFromFileURLs(false);

        webseting.setAllowUniversalAccessFromFileURLs(false);

        webseting.setLoadsImagesAutomatically(true);
        webseting.setBlockNetworkImage(false); // block load image in network
        webseting.setBlockNetworkLoads(false);// block any network load

        webseting.setSupportZoom(true);
        webseting.setBuiltInZoomControls(false);
        webseting.setDisplayZoomControls(true);

        webseting.setDefaultTextEncodingName("UTF-8");
        webseting.setDefaultFontSize(16);
        webseting.setDefaultFixedFontSize(16);

        webseting.setMinimumFontSize(8);
        webseting.setMinimumLogicalFontSize(8);
        webseting.setTextZoom(100);


        webseting.setStandardFontFamily("sans-serif");
        webseting.setSerifFontFamily("serif");
        webseting.setSansSerifFontFamily("sans-serif");
        webseting.setFixedFontFamily("monospace");
        webseting.setCursiveFontFamily("cursive");
        webseting.setFantasyFontFamily("fantasy");


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Media on the page starts only after a user gesture.
            webseting.setMediaPlaybackRequiresUserGesture(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // An https page may not load any http subresource.
            webseting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            webseting.setOffscreenPreRaster(false);
        }

        webseting.setRenderPriority(WebSettings.RenderPriority.HIGH);


        // getDir creates app_database inside the app's private data folder.
        webseting.setDatabasePath( context.getDir("database", Context.MODE_PRIVATE).getPath());
        webseting.setGeolocationDatabasePath( context.getFilesDir().getPath() );

    }

    @Override
    protected int getMaxHeight() {
        return super.getMaxHeight();
    }

    @Override
    protected int getMaxWidth() {
        return super.getMaxWidth();
    }

    @Override
    protected int getPopupHeight() {
        return 0;
    }

    @Override
    protected int getPopupWidth() {
        return 0;
    }

    @Override
    // 返回自定义弹窗的布局
    protected int getImplLayoutId() {
        // The layout must contain the close, title, webview and progressBar views looked up in
        // onCreate.
        return R.layout.fileplayerlayout;
    }

    @Override
    protected PopupAnimator getPopupAnimator() {
        return super.getPopupAnimator();
    }
}
