/*
 * Drives SplashActivity under Robolectric through its launch paths. On first launch an agreement
 * dialog appears: agree stores a flag and starts BrowserActivity at once, and disagree finishes
 * without storing anything. Once the flag is stored, the dialog is skipped and the browser starts
 * after a three-second delay. A last case follows the agreement's single link into PolicyActivity.
 */
package com.daltetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.daltetia.utils.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstLaunchShowsTheAgreementAndAgreeingOpensTheBrowser() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.agreement_agree).performClick();
        assertFalse(dialog.isShowing());
        // Agreeing stores the string "true"; the later-launch case seeds this same key and value
        // to skip the dialog.
        assertEquals("true", App.getInstance().sharedPreferencesUtils.getString("agree"));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Running the clock past three seconds shows that no second, delayed browser start was
        // queued behind the immediate one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void disagreeingClosesAndStoresNothing() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.agreement_disagree).performClick();
        assertTrue(splash.isFinishing());
        // The value is null rather than anything else, because disagreeing writes nothing at all.
        assertNull(App.getInstance().sharedPreferencesUtils.getString("agree"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aLaterLaunchOpensTheBrowserAfterThreeSeconds() {
        // The flag is seeded before the activity is built, so setup takes the delayed path.
        App.getInstance().sharedPreferencesUtils.putStr("agree", "true");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        // At 2900 ms the start is still pending, and the extra 100 ms that reaches 3000 ms fires
        // it, which pins the delay to three seconds within 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(BrowserActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void theAgreementsLinkOpensThePolicy() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.agreement_text);
        // The agreement text is a Spanned with exactly one ClickableSpan; calling its onClick
        // directly avoids hit-testing a position in the text.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(text);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PolicyActivity.class.getName(), next.getComponent().getClassName());
        // The started Intent is replayed into a fresh PolicyActivity to confirm the policy string
        // is among its visible texts.
        PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class, next).setup().get();
        assertTrue(TestViews.texts(policy.getWindow().getDecorView()).contains(policy.getString(R.string.policy_text)));
    }
}
