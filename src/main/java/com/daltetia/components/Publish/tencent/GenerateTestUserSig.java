/*
 * Builds a signed, Base64-encoded user token from the user id, the app id and the current time in
 * seconds.
 */
package com.daltetia.components.Publish.tencent;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A user signature for entering a video room: the user, the app id and the time, signed with
 * HMAC-SHA256 under the app's key, all in Base64.
 */
public class GenerateTestUserSig {

    public static String genTestUserSig(String userId, String sdkAppId, String key) {
        try {
            // Fields are joined by newlines. For example, user u1, app 1400 and time 1000 s give
            // "u1\n1400\n1000", and that same text is both signed and carried in the token.
            String content = userId + "\n" + sdkAppId + "\n" + (System.currentTimeMillis() / 1000);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String sig = Base64.encodeToString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            // The signature is appended as a fourth line and the whole text is Base64-encoded
            // again; NO_WRAP keeps the result on one line.
            return Base64.encodeToString((content + "\n" + sig).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
