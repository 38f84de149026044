/*
 * Exchanges a user token for a phone number through a signed Volley request. getPhoneNumber builds
 * a ten-digit random and a seconds timestamp, signs them with the app key through SHA256Util, and
 * queues the request on a queue shared by all instances. Both callbacks report to the listener, so
 * setOnPhoneNumberListener must be called before getPhoneNumber.
 */
package com.evledex.richoauthdemo;

import android.content.Context;

import com.rich.oauth.util.SHA256Util;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调用服务端接口使用
 * 1，通过token获取手机号
 * 2，使用volley请求
 */

public class PhoneNumberNetForTencent {
    private static RequestQueue queue;
    private Context mContext;
    private final String NET_TENCENT_URL_TEST = "https://test.tim.qq.com/v5/rapidauth/validate";
    private final String NET_TENCENT_URL = "https://yun.tim.qq.com/v5/rapidauth/validate";

    public PhoneNumberNetForTencent(Context context) {
        this.mContext = context;
    }

    /**
     * @param token     用户token
     * @param operators 运营商类型
     */
    public void getPhoneNumber(String token, final String operators) {
        //常量-腾讯后台信息
        String appKey = "YOUR_APP_KEY";
        String sdkAppId = "YOUR_SDK_APP_ID";
        //参数
        Random random = new Random();
        // Each half is 10000 plus nextInt(89999), so 10000 to 99998; joined they give ten digits,
        // e.g. 12345 and 67890 give 1234567890.
        String randomStr = String.valueOf(10000 + random.nextInt(89999)) + String.valueOf(10000 + random.nextInt(89999));
        String time = String.valueOf(System.currentTimeMillis() / 1000);

        // The same randomStr and time go into the signed string, the URL and the body, so they
        // must stay identical across all three.
        String string = "appkey=" + appKey + "&random=" + randomStr + "&time=" + time;
        String sha256StrJava = SHA256Util.getSHA256StrJava(string);
        String urlFinal = NET_TENCENT_URL + "?sdkappid=" + sdkAppId + "&random=" + randomStr;
        JSONObject params = getParams(sha256StrJava, time, operators, token);
        BaseJsonRequest request = new BaseJsonRequest(
                urlFinal,
                params,
                jsonObject -> {
                    // Both result and mobile must be present; a result of 0 means success, and any
                    // other value reports errmsg, which optString turns into an empty string when
                    // absent.
                    if (jsonObject != null && jsonObject.has("result") && jsonObject.has("mobile")) {
                        String result = jsonObject.optString("result");
                        String errmsg = jsonObject.optString("errmsg");
                        String mobile = jsonObject.optString("mobile");
                        if ("0".equals(result)) {
                            //获取手机号成功
                            mListener.onPhoneNumberSuccess(mobile);
                        } else {
                            //获取手机号失败
                            mListener.onPhoneNumberFailure(errmsg);
                        }
                    } else {
                        //获取手机号异常
                        mListener.onPhoneNumberFailure("服务端返回数据异常");
                    }
                },
                volleyError -> {
                    NetworkResponse response = volleyError.networkResponse;
                    // No network response means no HTTP reply arrived, such as on a timeout or
                    // lost connection.
                    if (null == response) {
                        mListener.onPhoneNumberFailure("网络异常");
                        return;
                    }
                    byte[] data = response.data;

                    // Otherwise the raw response body, decoded with the platform charset, becomes
                    // the error message.
                    mListener.onPhoneNumberFailure(new String(data));
                });
        // Volley waits 20 seconds, retries once, and with backoff multiplier 1.0 the retry keeps
        // the same 20-second timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(
                20 * 1000, // socket timeout
                1, // max number of retries
                1.0f
        ));

        // Created once, from the application context, so the shared static queue does not keep the
        // caller's Context.
        if (queue == null) {
            queue = Volley.newRequestQueue(mContext.getApplicationContext());
        }
        queue.add(request);

    }

    private JSONObject getParams(String sig, String time, String carrier, String token) {
        JSONObject params = new JSONObject();
        try {
            params.put("sig", sig);
            params.put("carrier", carrier);
            params.put("token", token);
            params.put("time", time);
        } catch (JSONException e) {
            // On a JSONException the partly filled object is still returned and sent.
            e.printStackTrace();
        }
        return params;
    }


    /**
     * 获取手机号的回调接口
     */
    public interface OnPhoneNumberListener {
        void onPhoneNumberSuccess(String phoneNumber);

        void onPhoneNumberFailure(String errorMsg);
    }

    private OnPhoneNumberListener mListener;

    public void setOnPhoneNumberListener(OnPhoneNumberListener listener) {
        mListener = listener;
    }
}
