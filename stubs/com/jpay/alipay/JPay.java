package com.jpay.alipay;

import android.app.Activity;

/**
 * Stand-in for the JPay Alipay SDK. No payment service is here, so every payment answers unpaid.
 */
public class JPay {
    public static final int PAY_UNAVAILABLE = 1;
    private static JPay instance;

    /**
     * The activity is never used, unlike JPay, which pays through it.
     */
    public static JPay getIntance(Activity activity) {
        if (instance == null) {
            instance = new JPay();
        }
        return instance;
    }

    public void toAliPay(String payParameters, AliPayListener listener) {
        listener.onPayError(PAY_UNAVAILABLE, "支付宝支付不可用");
    }

    public interface AliPayListener {
        void onPaySuccess();

        void onPayError(int errorCode, String message);

        void onPayCancel();
    }
}
