/*
 * Tests AuthActivity's login page and the phone-number client without any carrier network. Before
 * each case the telephony service reports a SIM operator code. Every open also shows the
 * fetch-failure toast, which open() asserts. The cases then press the dialog's buttons and check
 * whether the activity finishes and which result it sets.
 */
package com.daltetia.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.daltetia.R;
import com.evledex.richoauthdemo.PhoneNumberNetForTencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {

    @Before
    public void simReported() {
        TelephonyManager phone = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(phone).setSimOperator("46000");
    }

    private AuthActivity open() {
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        // The toast is already present right after setup, so the gateway failure is reported
        // during setup itself.
        assertTrue(ShadowToast.showedToast("获取失败:无法连接运营商认证网关"));
        return activity;
    }

    @Test
    public void withASimTheLoginPageIsBuiltAndItsFailureToasted() {
        AuthActivity activity = open();
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page.isShowing());
        assertFalse(activity.isFinishing());
        // The return arrow only closes the dialog: the activity stays open and sets no result.
        page.findViewById(R.id.cmcc_ouath_navi_return).performClick();
        assertFalse(page.isShowing());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void theOtherWayEndsWithResultTypeZero() {
        AuthActivity activity = open();
        Dialog page = ShadowDialog.getLatestDialog();
        // This button finishes with RESULT_OK and result_type 0; -9 is only the fallback read if
        // the extra were absent.
        page.findViewById(R.id.cmcc_ouath_other_way_psw).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(page.isShowing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra("result_type", -9));
    }

    @Test
    public void closeEndsCancelled() {
        AuthActivity activity = open();
        // The back button finishes with RESULT_CANCELED instead.
        ShadowDialog.getLatestDialog().findViewById(R.id.cmcc_ouath_back).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void aNetworkFailureIsReportedAsSuch() throws Exception {
        // A port that was bound and then released has no listener, so connections to it are
        // refused.
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // The JVM's HTTPS proxy properties point at that dead port, so the client's request cannot
        // get out and fails.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(closed));
        try {
            String[] failure = new String[1];
            PhoneNumberNetForTencent net = new PhoneNumberNetForTencent(RuntimeEnvironment.getApplication());
            net.setOnPhoneNumberListener(new PhoneNumberNetForTencent.OnPhoneNumberListener() {
                @Override
                public void onPhoneNumberSuccess(String phoneNumber) {
                }

                @Override
                public void onPhoneNumberFailure(String errorMsg) {
                    failure[0] = errorMsg;
                }
            });
            // Any request fails at the proxy, so these arguments do not affect the outcome.
            net.getPhoneNumber("token", "1");
            // Up to 100 rounds that advance the main looper by 50 ms and then sleep 50 ms, giving
            // both the background request and any callback posted to the main looper time to run.
            for (int i = 0; i < 100 && failure[0] == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }
            assertEquals("网络异常", failure[0]);
        } finally {
            // Clearing the properties in finally keeps the proxy from leaking into later tests in
            // the same JVM.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }
}
