/*
 * Tests custom views and helpers in isolation. Each test gets a fresh MAboutUsActivity as host,
 * attaches the view under test with shown, and drives it with synthetic touches or direct calls.
 * The MFormattion tests compare inputs with expected strings.
 */
package com.bravavel.financialmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.bravavel.financialmanagement.entity.MVersion;
import com.bravavel.financialmanagement.module.more.MAboutUsActivity;
import com.bravavel.financialmanagement.ui.MCaculateKeyBoardView;
import com.bravavel.financialmanagement.ui.MCustomDialog;
import com.bravavel.financialmanagement.ui.MLeftKeyBoardView;
import com.bravavel.financialmanagement.util.MFormattion;
import com.bravavel.financialmanagement.util.MSplashGallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** The controls and helpers that the screens use, and MFormattion's rules. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

    /**
     * JUnit creates a new test instance for each method, so every test starts with its own
     * activity.
     */
    private final Activity screen = Robolectric.buildActivity(MAboutUsActivity.class).setup().get();

    private <T extends android.view.View> T shown(T view) {
        LinearLayout root = new LinearLayout(screen);
        root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Setting the root as content and idling attaches and lays out the view, so its keys have
        // on-screen positions for touches.
        screen.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    /** Presses the key with this label, as a finger would. */
    private static void press(KeyboardView keyboard, String label) {
        for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
            if (label.equals(String.valueOf(key.label))) {
                long t = SystemClock.uptimeMillis();
                // Touches land on the key's centre; a key at x 0, width 100, y 50, height 40 is
                // hit at (50, 70).
                int x = key.x + key.width / 2, y = key.y + key.height / 2;
                keyboard.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                // Down and up 50 ms apart read as a tap, and idling runs whatever the keyboard
                // posts.
                keyboard.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no key " + label);
    }

    @Test
    public void calculatorKeyboardTypesDeletesAndCalculates() {
        MCaculateKeyBoardView keyboard = shown(new MCaculateKeyBoardView(screen, Robolectric.buildAttributeSet().build()));
        EditText amount = new EditText(screen);
        keyboard.setEditText(amount);
        // The limit is in characters and the dot counts, so "12.5" already fills it.
        keyboard.setMaxLength(4);
        final boolean[] calculated = {false};
        // The array lets the lambda record the call.
        keyboard.setOnCaculate(() -> calculated[0] = true);
        for (String key : new String[]{"1", "2", ".", "5", "9", "删除"}) {
            press(keyboard, key);
        }
        assertEquals("12.", amount.getText().toString()); // "9" went past the four allowed, then one deleted
        press(keyboard, "计算");
        assertTrue(calculated[0]);
    }

    @Test
    public void dialogBuiltWithoutButtonsShowsNone() {
        MCustomDialog dialog = new MCustomDialog(screen);
        dialog.show();
        // With no buttons configured, both the single and the double button rows stay hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.single_btn).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.double_btn).getVisibility());
    }

    @Test
    public void leftKeyboardTypesItsKeysWithinTheLimit() {
        MLeftKeyBoardView keyboard = shown(new MLeftKeyBoardView(screen, Robolectric.buildAttributeSet().build()));
        EditText code = new EditText(screen);
        keyboard.setEditText(code);
        keyboard.setMaxLength(2);
        for (String key : new String[]{"7", "0", "3"}) {
            press(keyboard, key);
        }
        // The third key is dropped once two characters are there.
        assertEquals("70", code.getText().toString());
    }

    @Test
    public void galleryMovesOneItemPerFlingAndMakesItsDots() {
        MSplashGallery gallery = shown(new MSplashGallery(screen));
        gallery.setAdapter(new ArrayAdapter<String>(screen, android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        gallery.onFling(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 10, 0),
                MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 20, 10, 0), -9000, 0);
        for (int frame = 0; frame < 100; frame++) { // the scroll reposts itself each frame
            // 100 frames of 16 ms give the scroll 1.6 simulated seconds to finish.
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(1, gallery.getSelectedItemPosition());

        RadioGroup indicator = new RadioGroup(screen);
        gallery.initDot(indicator, 3);
        assertEquals(3, indicator.getChildCount());
        // Each dot's tag is its index as an Integer, so the third dot carries 2.
        assertEquals(2, indicator.getChildAt(2).getTag());
    }

    @Test
    public void memoryObjectsRoundTripThroughPreferences() throws Exception {
        com.bravavel.financialmanagement.module.MBaseActivity base = (com.bravavel.financialmanagement.module.MBaseActivity) screen;
        MVersion version = new MVersion();
        version.versionName = "1.1";
        version.packageSize = 42L;
        // Reading back under the same key gives the same field values.
        base.saveMemoryObj("version", version);
        MVersion read = (MVersion) base.readMemoryObj("version");
        assertEquals("1.1", read.versionName);
        assertEquals(42L, read.packageSize);
        try {
            // Reading a key that was never saved throws IOException instead of returning null.
            base.readMemoryObj("missing");
            fail("a missing key has nothing to read");
        } catch (java.io.IOException expected) {
        }
    }

    @Test
    public void phoneNumbersAreElevenDigitsFrom12To18() {
        assertTrue(MFormattion.checkPhoneNum("13812345678"));
        // Spaces inside the number are accepted.
        assertTrue(MFormattion.checkPhoneNum("138 1234 5678"));
        // Second digits 1 and 9 are refused, as are ten digits and an empty string.
        assertTrue(!MFormattion.checkPhoneNum("11812345678"));
        assertTrue(!MFormattion.checkPhoneNum("19812345678"));
        assertTrue(!MFormattion.checkPhoneNum("1381234567"));
        assertTrue(!MFormattion.checkPhoneNum(""));
    }

    @Test
    public void hiddenAccountKeepsHeadAndTail() {
        assertNull(MFormattion.getHiddenAccount(null));
        // A two-character string comes back unchanged.
        assertEquals("ab", MFormattion.getHiddenAccount("ab"));
        // Four stars replace the middle in each case, and the kept ends grow with length: 4
        // characters keep 1 and 1, 7 keep 1 and 4, and 11 keep 3 and 4.
        assertEquals("a****d", MFormattion.getHiddenAccount("abcd"));
        assertEquals("1****4567", MFormattion.getHiddenAccount("1234567"));
        assertEquals("138****5678", MFormattion.getHiddenAccount("13812345678"));
    }

    @Test
    public void decimalsAndFullWidthTextAreNormalised() {
        assertEquals("39.45", MFormattion.FormatDecData("39.452", 2));
        // Null gives zero at the requested scale, while text that is not a number gives an empty
        // string.
        assertEquals("0.00", MFormattion.FormatDecData(null, 2));
        assertEquals("", MFormattion.FormatDecData("abc", 2));
        // Full-width digits, the comma, letters and the ideographic space U+3000 become their
        // ASCII forms.
        assertEquals("123, A", MFormattion.ToDBC("１２３，\u3000Ａ"));
        // Outer spaces are trimmed, 【】 become [], ！ and ： become ASCII, and 『』 are dropped.
        assertEquals("[注意]!x:", MFormattion.stringFilter(" 【注意】！『x』： "));
    }
}
