/*
 * Tests MGoBack, the stack of "back2" bundles that back navigation follows, and the exit dialog of
 * the catalog screens. Each bundle names the screen to return to. shrink removes a found entry and
 * every entry above it, and goBack either finishes back to a screen named in the stack or starts
 * that screen directly. MGoBack is a singleton, so entries pushed in one step stay for the steps
 * after it.
 */
package com.bravavel.financialmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.bravavel.financialmanagement.module.ProductCataActivity;
import com.bravavel.financialmanagement.module.ProductMainCataActivity;
import com.bravavel.financialmanagement.module.ProductMainCatalogActivity;
import com.bravavel.financialmanagement.module.main.MMainActivity;
import com.bravavel.financialmanagement.module.more.MAboutUsActivity;
import com.bravavel.financialmanagement.module.more.MFeedbackActivity;
import com.bravavel.financialmanagement.module.more.MMoreMainActivity;
import com.bravavel.financialmanagement.util.MGoBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Going back through MGoBack, and the catalog screens' exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends ServiceTestBase {

    /**
     * One shared key-down event, handed straight to onKeyDown.
     */
    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    /**
     * Builds the kind of entry MGoBack keeps: "back2" holds the class name of a screen.
     */
    private static Bundle back2(Class<?> screen) {
        Bundle b = new Bundle();
        b.putString("back2", screen.getName());
        return b;
    }

    @Test
    public void titleBarBackAndBackKeyReturnToTheScreenThatOpened() throws Exception {
        MMainActivity main = Robolectric.buildActivity(MMainActivity.class).setup().get();
        main.findViewById(R.id.query).performClick();
        MMoreMainActivity more = next(main);
        // The title bar's left button finishes only the More screen and leaves the main screen
        // open.
        more.findViewById(R.id.leftButton).performClick();
        assertTrue(more.isFinishing());
        assertFalse(main.isFinishing());

        main.findViewById(R.id.query).performClick();
        more = next(main);
        android.widget.ListView list = (android.widget.ListView) more.findViewById(R.id.list);
        // A null view is enough here; position 1 opens feedback.
        list.performItemClick(null, 1, 1);
        MFeedbackActivity feedback = next(more);
        feedback.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertTrue(feedback.isFinishing());
        assertFalse(more.isFinishing());
        more.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertTrue(more.isFinishing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void emptyStackFinishesAllAndStartsTheMainScreen() throws Exception {
        // With nothing to return to, back finishes this screen and starts the main screen.
        MAboutUsActivity about = Robolectric.buildActivity(MAboutUsActivity.class).setup().get();
        about.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertTrue(about.isFinishing());
        Intent main = shadowOf(about).getNextStartedActivity();
        assertEquals(MMainActivity.class.getName(), main.getComponent().getClassName());
        // Masks the flags so the check needs only CLEAR_TOP to be set, whatever other flags come
        // with it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void backStackShrinksAndGoesBackToATarget() throws Exception {
        MGoBack goBack = MGoBack.getInstance();
        goBack.push(back2(MMainActivity.class));
        goBack.push(back2(MMoreMainActivity.class));
        goBack.push(back2(MFeedbackActivity.class));
        assertTrue(goBack.isTop(MFeedbackActivity.class.getName()));
        // The stack holds main, more and feedback. The match is found at index 0 and is returned,
        // and the size stays 3.
        assertEquals(0, goBack.shrink(MMainActivity.class.getName(), 3)); // a match at the bottom is kept
        assertEquals(3, goBack.getBackStackSize());
        // More is found at index 1; it and feedback above it are removed, which leaves only main.
        assertEquals(1, goBack.shrink(MMoreMainActivity.class.getName()));
        assertEquals(1, goBack.getBackStackSize()); // the match and all above it are gone
        // Feedback was removed with more, so it is not found.
        assertEquals(-1, goBack.shrink(MFeedbackActivity.class.getName()));

        goBack.push(back2(MMoreMainActivity.class));
        goBack.push(back2(MFeedbackActivity.class));
        MAboutUsActivity about = Robolectric.buildActivity(MAboutUsActivity.class).setup().get();
        // More is in the stack, so goBack finishes this screen and removes more and feedback from
        // the stack.
        goBack.goBack(about, MMoreMainActivity.class); // in the stack: back to it
        assertTrue(about.isFinishing());
        assertEquals(1, goBack.getBackStackSize());
        assertTrue(goBack.isTop(MMainActivity.class.getName()));

        MAboutUsActivity other = Robolectric.buildActivity(MAboutUsActivity.class).setup().get();
        // ProductCataActivity is not in the stack, so it is started and the stack keeps its one
        // entry.
        goBack.goBack(other, ProductCataActivity.class); // not in the stack: started directly
        assertEquals(ProductCataActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, goBack.getBackStackSize());
        goBack.clean();
        // After clean the stack is empty and pop returns null.
        assertNull(goBack.pop());

        goBack.setBackStackSize(1); // pads the empty stack with a null entry
        assertFalse(goBack.isTop(MMainActivity.class.getName()));
        goBack.push(back2(MMoreMainActivity.class));
        // Going back to more removes it and leaves only the null pad.
        goBack.goBack(Robolectric.buildActivity(MAboutUsActivity.class).setup().get(), MMoreMainActivity.class);
        MAboutUsActivity last = Robolectric.buildActivity(MAboutUsActivity.class).setup().get();
        goBack.goBack(last, ProductCataActivity.class); // the pad is passed over, not found
        assertEquals(ProductCataActivity.class.getName(), shadowOf(last).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void catalogScreensAskBeforeExitingTheApp() throws Exception {
        // All three catalog screens must handle back the same way.
        Class<?>[] screens = {ProductCataActivity.class, ProductMainCataActivity.class, ProductMainCatalogActivity.class};
        for (Class<?> screen : screens) {
            // Started first, so the test can show that confirming the exit also finishes screens
            // that are still open below the catalog.
            MAboutUsActivity below = Robolectric.buildActivity(MAboutUsActivity.class).setup().get();
            Activity catalog = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            // Back is consumed and raises the confirm dialog instead of leaving.
            assertTrue(catalog.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
            assertEquals("您确认要退出系统？", dialogText());
            // dialog_btn_two cancels, and the catalog stays open.
            clickDialog(R.id.dialog_btn_two);
            assertFalse(catalog.isFinishing());
            catalog.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
            // dialog_btn_one confirms, which finishes both the catalog and the screen below it.
            clickDialog(R.id.dialog_btn_one);
            assertTrue(catalog.isFinishing() && below.isFinishing());
        }
    }
}
