/*
 * Unit tests for the static helpers in Model: App.getstream, the cookie store, endpoint building
 * by setIp and setDomain, HeartBeat's ping loop over App.im, and Role's table. Each test first
 * sets the App statics it reads, because those are shared across tests in the same run.
 */
package com.daltetia.Model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.daltetia.RecordingSocket;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    private static void rtmp(String json) {
        // Replaces the live config that getstream reads.
        App.rtmpserver = JsonParser.parseString(json).getAsJsonObject();
    }

    @Test
    public void getstreamFollowsTheLiveConfigType() throws Exception {
        rtmp("{\"type\":\"custom\"}");
        // With type custom, App.rtmp serves as both push and pull server, and the id serves as
        // both stream names.
        assertArrayEquals(new String[]{App.rtmp, "r1", App.rtmp, "r1"}, App.getstream("r1"));
        rtmp("{\"type\":\"tencent\"}");
        assertArrayEquals(new String[]{"pushserver", "pushid", "pullserver", "pullid"}, App.getstream("r1"));

        rtmp("{\"type\":\"aliyun\",\"pushdomain\":\"push.example\",\"pushdomainkey\":\"pk\",\"pulldomain\":\"pull.example\",\"pulldomainkey\":\"qk\"}");
        String[] stream = App.getstream("r1");
        assertEquals("rtmp://push.example/live", stream[0]);
        assertEquals("rtmp://pull.example/live", stream[2]);
        for (String[] pair : new String[][]{{stream[1], "pk"}, {stream[3], "qk"}}) {
            // Each aliyun stream name is the id plus ?auth_key=timestamp-random-0-hash, with the
            // timestamp in seconds in the future; the hash is the MD5 of
            // /live/r1-timestamp-random-0-key as 32 hex digits, and %032x keeps leading zeros.
            String[] auth = pair[0].split("\\?auth_key=");
            assertEquals("r1", auth[0]);
            String[] parts = auth[1].split("-");
            assertTrue(Long.parseLong(parts[0]) > System.currentTimeMillis() / 1000);
            assertEquals("0", parts[2]);
            String signed = "/live/r1-" + parts[0] + "-" + parts[1] + "-0-" + pair[1];
            assertEquals(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(signed.getBytes("UTF-8")))), parts[3]);
        }
    }

    @Test
    public void getcookieWritesBackItsDefaultForAnEmptyValue() {
        App.context = RuntimeEnvironment.getApplication();
        App.init();
        assertEquals("d", App.getcookie("k", "d"));
        // An empty value is stored; getcookie then returns the default for it and also writes that
        // default into the setting preferences.
        App.setcookie("", "k");
        assertEquals("x", App.getcookie("k", "x"));
        assertEquals("x", App.context.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("k", null));
        App.setcookie("v", "k");
        assertEquals("v", App.getcookie("k", "x"));
    }

    @Test
    public void setIpAndSetDomainRebuildTheEndpoints() throws Exception {
        String update = App.updateurl;
        // setIp builds every endpoint from the address with fixed ports 8086, 1935 and 5080, and
        // leaves updateurl as it was.
        App.setIp("127.0.0.2");
        assertEquals("http://127.0.0.2:8086/api/?", App.httpservice);
        assertEquals("ws://127.0.0.2:8086/websocket/?request=", App.imurl);
        assertEquals("rtmp://127.0.0.2:1935/live", App.rtmp);
        assertEquals("http://127.0.0.2:5080/webservice2/SnapShotService", App.snapshot);
        assertEquals(update, App.updateurl);

        App.config = new JSONObject("{\"domain\":\"https://a.example\",\"zhibodomain\":\"https://b.example\"}");
        // An https zhibodomain yields a wss socket URL, and an http one yields ws.
        App.setDomain();
        assertEquals("wss://b.example/ws/websocket/?request=", App.imurl);
        assertEquals("https://b.example/api/?action=getroom", App.roomservice);
        App.config = new JSONObject("{\"domain\":\"http://c.example\",\"zhibodomain\":\"http://d.example\"}");
        App.setDomain();
        assertEquals("ws://d.example/ws/websocket/?request=", App.imurl);
        assertEquals("http://d.example/update.json", App.updateurl);

        App.config = new JSONObject("{\"domain\":\"http://e.example\"}");
        // Without zhibodomain, website and getrtmpserver follow domain, but httpservice keeps the
        // d.example value from the previous call.
        App.setDomain();
        assertEquals("http://e.example", App.website);
        assertEquals("http://e.example/index.php?s=/live/index/getrtmpconfig.html", App.getrtmpserver);
        assertEquals("http://d.example/api/?", App.httpservice);
    }

    @Test
    public void heartBeatPingsWhileOpenUntilStopped() throws Exception {
        RecordingSocket socket = new RecordingSocket();
        App.im = socket;
        int counter = App.pingCounter;
        HeartBeat.start();
        // Within 600 ms exactly one ping is sent and pingCounter rises by one.
        Thread.sleep(600);
        assertEquals(1, socket.pings);
        assertEquals(counter + 1, App.pingCounter);
        HeartBeat.stop();
        assertNull(HeartBeat.task);
        assertNull(HeartBeat.timeoutObj);

        socket.open = false;
        // With the socket closed, reset still counts a ping in pingCounter but sends none.
        HeartBeat.reset();
        Thread.sleep(600);
        assertEquals(1, socket.pings);
        assertEquals(counter + 2, App.pingCounter);
        HeartBeat.stop();
    }

    @Test
    public void roleTableHoldsTheFiveRoles() throws Exception {
        JSONArray roles = Role.getInstance().getRoles();
        // Five entries: the first has an empty rights string, the fourth ends with sendcmd, and
        // the second lacks video.
        assertEquals(5, roles.length());
        assertEquals("", roles.getJSONObject(0).getString("roles"));
        assertTrue(roles.getJSONObject(3).getString("roles").endsWith("sendcmd"));
        assertTrue(!roles.getJSONObject(1).getString("roles").contains("video"));
    }
}
