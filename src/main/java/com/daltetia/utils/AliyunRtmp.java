/*
 * Builds the eight URLs from the room id and the four domain and key entries of rtmpserver. Every
 * path is signed through authKey and md5 with the same expiry and random string.
 */
package com.daltetia.utils;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Aliyun live URLs of stream roomid under the app "live", signed with an auth_key that holds for
 * an hour: expiry-rand-0-md5("/live/roomid-expiry-rand-0-key").
 * Entries 0 to 3: push URL, pull URL (rtmp), pull URL (flv), pull URL (m3u8); entries 4 to 7: push
 * server, push stream id with its auth_key, pull server, pull stream id with its auth_key.
 */
public class AliyunRtmp {

    public static String[] getRtmpUrl(String roomid, JsonObject rtmpserver) {
        // Expiry is in Unix seconds, one hour ahead: 1000000 s now gives 1003600.
        long expiry = System.currentTimeMillis() / 1000 + 3600;
        // The 32 hex digits of a random UUID without dashes, shared by all eight entries of one
        // call.
        String rand = UUID.randomUUID().toString().replace("-", "");
        // All four entries must be present in rtmpserver. A missing one makes get return null and
        // getAsString throw.
        String pushdomain = rtmpserver.get("pushdomain").getAsString();
        String pushkey = rtmpserver.get("pushdomainkey").getAsString();
        String pulldomain = rtmpserver.get("pulldomain").getAsString();
        String pullkey = rtmpserver.get("pulldomainkey").getAsString();
        // RTMP push and pull sign the bare stream path. The flv and m3u8 URLs sign the path with
        // their extension, so each of those needs its own auth_key.
        String pushStream = roomid + "?auth_key=" + authKey("/live/" + roomid, expiry, rand, pushkey);
        String pullStream = roomid + "?auth_key=" + authKey("/live/" + roomid, expiry, rand, pullkey);
        return new String[]{
                "rtmp://" + pushdomain + "/live/" + pushStream,
                "rtmp://" + pulldomain + "/live/" + pullStream,
                "http://" + pulldomain + "/live/" + roomid + ".flv?auth_key=" + authKey("/live/" + roomid + ".flv", expiry, rand, pullkey),
                "http://" + pulldomain + "/live/" + roomid + ".m3u8?auth_key=" + authKey("/live/" + roomid + ".m3u8", expiry, rand, pullkey),
                "rtmp://" + pushdomain + "/live",
                pushStream,
                "rtmp://" + pulldomain + "/live",
                pullStream};
    }

    static String authKey(String uri, long expiry, String rand, String key) {
        // For expiry 4600 and rand r, the prefix is "4600-r-0". The result is "4600-r-0-" followed
        // by the md5 of "uri-4600-r-0-key".
        String prefix = expiry + "-" + rand + "-0";
        return prefix + "-" + md5(uri + "-" + prefix + "-" + key);
    }

    private static String md5(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // BigInteger drops leading zero bytes, so %032x pads back to 32 hex digits; a hash
            // starting 0x0a prints as "0a…", not "a…".
            return String.format("%032x", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException e) {
            // MD5 is one of the digests every Java platform must provide, so this branch is not
            // reached in practice.
            throw new IllegalStateException(e);
        }
    }
}
