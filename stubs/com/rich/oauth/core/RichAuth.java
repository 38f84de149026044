package com.rich.oauth.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import com.rich.oauth.callback.PreLoginCallback;
import com.rich.oauth.callback.TokenCallback;

/**
 * Stand-in for the carrier one-tap sign-in SDK. No carrier gateway can be reached from here:
 * pre-login succeeds only when the phone reports a SIM operator, and login shows the login page
 * and then reports onTokenFailureResult. closeOauthPage closes that page.
 */
public class RichAuth {
    private static final RichAuth INSTANCE = new RichAuth();
    private Dialog authPage;

    public static RichAuth getInstance() {
        return INSTANCE;
    }

    private static String simOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        return operator == null ? "" : operator;
    }

    public void preLogin(Activity activity, PreLoginCallback callback) {
        if (simOperator(activity).isEmpty()) {
            callback.onPreLoginFailure("未检测到SIM卡");
        } else {
            callback.onPreLoginSuccess();
        }
    }

    /** "1" China Mobile, "2" China Unicom, "3" China Telecom, "0" for any other or no SIM. */
    public String getOperatorType(Context context) {
        switch (simOperator(context)) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return "1";
            case "46001":
            case "46006":
            case "46009":
                return "2";
            case "46003":
            case "46005":
            case "46011":
                return "3";
            default:
                return "0";
        }
    }

    public void login(Activity activity, TokenCallback callback, UIConfigBuild config) {
        closeOauthPage();
        authPage = new Dialog(activity, android.R.style.Theme_Light_NoTitleBar);
        if (config.authContentView.getParent() != null) {
            ((ViewGroup) config.authContentView.getParent()).removeView(config.authContentView);
        }
        authPage.setContentView(config.authContentView);
        authPage.show();
        callback.onTokenFailureResult("无法连接运营商认证网关");
    }

    public void closeOauthPage() {
        if (authPage != null) {
            authPage.dismiss();
            authPage = null;
        }
    }
}
