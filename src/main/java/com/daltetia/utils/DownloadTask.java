/*
 * Downloads one URL into a local file on a background thread, then shows a centered toast on the
 * UI thread saying whether it worked. execute takes the URL first and the destination path second.
 * The failed flag set during the transfer is what onPostExecute reads to pick the message.
 */
package com.daltetia.utils;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Void, Void> {
    public static final String LOG_TAG = "DownloadTask";

    private String url;
    private String destPath;
    private Activity activity;
    private boolean failed;

    public DownloadTask(Activity activity) {
        super();
        this.activity = activity;
    }


    @Override
    protected void onPreExecute() {
        Log.d(LOG_TAG, "开始下载");
    }

    // 后台执行部分
    @Override
    protected Void doInBackground(String... params) {
        // Both params are required; with fewer than two, an ArrayIndexOutOfBoundsException is
        // thrown before any network work.
        url = params[0];
        destPath = params[1];
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;

        try {
            URL url = new URL(params[0]);
            connection = (HttpURLConnection) url.openConnection();
            // Connect and read each allow 15 seconds (15 * 1000 ms). A stall past either throws an
            // IOException, which marks the download failed.
            connection.setConnectTimeout(15 * 1000);
            connection.setReadTimeout(15 * 1000);
            input = connection.getInputStream();
            output = new FileOutputStream(params[1]);

            // Copies in 10 KB chunks (1024 * 10 = 10240 bytes) until read returns -1 at the end of
            // the stream.
            byte buffer[] = new byte[1024 * 10];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            input.close();

        } catch (IOException e) {
            failed = true;
            Log.d(LOG_TAG, e.toString());
        } finally {
            // Cleanup runs whether or not the copy succeeded. A failure while closing the file
            // also counts as a failed download.
            if (connection != null) {
                connection.disconnect();
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    failed = true;
                    Log.d(LOG_TAG, e.toString());
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        Log.d(LOG_TAG, "完成下载");
        Toast toast = Toast.makeText(activity, failed ? "下载失败。" : "已保存到SD卡。", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private String getMIMEType(String url) {
        String suffix = MimeTypeMap.getFileExtensionFromUrl(url);
        Log.d(LOG_TAG, suffix);
        return suffix != null ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix) : null;
    }
}
