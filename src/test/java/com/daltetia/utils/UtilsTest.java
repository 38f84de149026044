/*
 * Checks the utility classes through their public calls, each test pinning both a round trip and
 * its edge results: null or empty for text that is not Base64, -1 defaults for missing preference
 * numbers, null when cutting padding leaves nothing, and incomplete escapes kept as text.
 * Robolectric supplies the application context the preferences need, and a main looper whose clock
 * the progress-bar test runs forward by hand.
 */
package com.daltetia.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.evledex.richoauthdemo.volley.ArrayUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The Robolectric runner lets the ProgressBar and the Context-backed preferences run on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void base64EncodesAndDecodes() {
        assertEquals("6K++5aCCIGNsYXNz", Base64Utils.encode("课堂 class"));
        assertEquals("课堂 class", Base64Utils.decode(Base64Utils.encode("课堂 class")));
        // Text that is not Base64, and null, must give null from decode rather than throwing.
        assertNull(Base64Utils.decode("%%%"));
        assertNull(Base64Utils.decode(null));

        // Decoding the encryptBASE64 text of "a b c" must give "abc", with the spaces gone. The
        // encoded text itself, trimmed, must not equal encode("abc"), and it must end with a line
        // break.
        String five = Base64Utils.encryptBASE64("a b c");
        assertNotEquals(Base64Utils.encode("abc"), five.trim());
        assertTrue(five.endsWith("\n"));
        assertEquals("abc", Base64Utils.decryptBASE64(five));
        // Here bad input gives an empty string, where decode gave null.
        assertEquals("", Base64Utils.decryptBASE64("%%%"));

        // Blank text gives null, and "AQID" must come back as the bytes 1, 2, 3.
        assertNull(Base64Utils.decodeImg("  "));
        assertArrayEquals(new byte[]{1, 2, 3}, Base64Utils.decodeImg("AQID"));
    }

    @Test
    public void desRoundTripsAndAWrongKeyFails() throws Exception {
        // Both keys have eight characters, the eight bytes a DES key takes. encryptForDES is
        // called on an instance, while decryptForDES is called statically.
        String secret = new SecretUtilTools().encryptForDES("课堂密钥", "12345678");
        assertEquals("课堂密钥", SecretUtilTools.decryptForDES(secret, "12345678"));
        String wrong;
        // A wrong key may throw BadPaddingException, which counts as null, or it may return other
        // text. Either passes, and only getting the original text back fails.
        try {
            wrong = SecretUtilTools.decryptForDES(secret, "87654321");
        } catch (javax.crypto.BadPaddingException e) {
            wrong = null;
        }
        assertNotEquals("课堂密钥", wrong);
    }

    @Test
    public void sharedPreferencesKeepEachTypeAndClear() {
        SharedPreferencesUtils prefs = new SharedPreferencesUtils(RuntimeEnvironment.getApplication(), "t");
        // A fresh store reports absence as null for strings, -1 for int and long, and the passed
        // default for booleans.
        assertNull(prefs.getString("s"));
        assertEquals(-1, prefs.getInt("i"));
        assertEquals(-1L, prefs.getLong("l"));
        assertTrue(prefs.getBoolean("b", true));
        prefs.putValues(new SharedPreferencesUtils.ContentValue("s", "x"), new SharedPreferencesUtils.ContentValue("i", 3),
                new SharedPreferencesUtils.ContentValue("l", 4L), new SharedPreferencesUtils.ContentValue("b", false));
        assertEquals("x", prefs.getString("s"));
        assertEquals(3, prefs.getInt("i"));
        assertEquals(4L, prefs.getLong("l"));
        assertFalse(prefs.getBoolean("b", true));
        // putStr reports success as true and overwrites the earlier "x".
        assertTrue(prefs.putStr("s", "y"));
        assertEquals("y", prefs.getString("s"));
        // After clear, the fresh-store defaults come back.
        prefs.clear();
        assertNull(prefs.getString("s"));
        assertEquals(-1, prefs.getInt("i"));
    }

    @Test
    public void arrayUtilsConcatenateAndCutPadding() {
        assertArrayEquals(new byte[]{1, 2, 3}, ArrayUtils.concat(new byte[]{1, 2}, new byte[]{3}));
        // A null first array makes the whole result null.
        assertNull(ArrayUtils.concat(null, new byte[]{3}));
        assertArrayEquals(new byte[]{1, 2}, ArrayUtils.noPadding(new byte[]{1, 2, 0, 0}, 0));
        assertArrayEquals(new byte[]{1, 2}, ArrayUtils.noPadding(new byte[]{1, 2, 3}, 2));
        assertArrayEquals(new byte[]{1}, ArrayUtils.noPadding(new byte[]{1}, 5));
        // When nothing would be left, null is expected rather than an empty array.
        assertNull(ArrayUtils.noPadding(new byte[]{0, 0}, 0));
    }

    @Test
    public void unescapeDecodesOnlyWholeEscapes() {
        // %u takes four hex digits and % takes two, so this string gives two characters, a space
        // and "A".
        assertEquals("张三 A", EscapeUnescape.unescape("%u5F20%u4E09%20%41"));
        // Escapes that are cut short or hold non-hex digits stay as they are: %zz, %u with only
        // two digits, and % with one digit at the end.
        assertEquals("%zz%u12%4", EscapeUnescape.unescape("%zz%u12%4"));
    }

    @Test
    public void slowlyProgressBarMovesAndHidesAtTheEnd() {
        // The horizontal style makes the bar determinate, so getProgress reflects what was set.
        ProgressBar bar = new ProgressBar(RuntimeEnvironment.getApplication(), null, android.R.attr.progressBarStyleHorizontal);
        SlowlyProgressBar slowly = new SlowlyProgressBar(bar);
        // The bar is hidden first so the test can see onProgressStart show it again.
        bar.setVisibility(View.GONE);
        slowly.onProgressStart();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(0, bar.getProgress());
        slowly.onProgressChange(60);
        // The bar must read 60 only after the main looper is run forward 500 ms, not straight
        // after onProgressChange.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(60, bar.getProgress());
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Reaching 100 must hide the bar within the next 500 ms.
        slowly.onProgressChange(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, bar.getVisibility());
    }
}
