/*
 * Checks that the home screen's circular menu opens and closes as expected. Each test builds
 * MainActivity with Robolectric, clicks the round menu button, and advances the main looper's
 * clock so delayed work can finish before it checks the visibility of the overlay and the buttons.
 * The first test walks all nine sub-buttons, reopening the menu each time, because picking an
 * entry closes it. The second test closes the menu without picking anything, first with back and
 * then with a tap on the overlay.
 */
package evbevel.app3altareek.user.user3altarek;

import android.content.Intent;
import android.view.View;

import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen as the app joins it: base layout, circular menu, and the nine screens the menu opens. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityMenuTest {

    @BeforeClass
    public static void backend() throws Exception {
        // The backend is started once for the whole class, before any activity is built.
        TestSupport.startBackend();
    }

    @Test
    public void menuButtonsOpenTheirScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.btnMenu.getVisibility());
        // The two arrays are paired by index: button i must start screens[i], so a button added to
        // one array needs its screen at the same place in the other.
        SubActionButton[] buttons = {activity.btnSubSearch, activity.btnSubCategories, activity.btnSubFavorites,
                activity.btnSubNews, activity.btnSubAdvices, activity.btnSubHistory, activity.btnSubProfile,
                activity.btnSubSettings, activity.btnSubContactUs};
        Class<?>[] screens = {SearchActivity.class, AllCategoryListActivity.class, FavouritesActivity.class,
                NewsListActivity.class, AdviceListActivity.class, HistoryActivity.class, ProfileActivity.class,
                SettingActivity.class, ContactUsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.btnMenu.performClick();
            // Moves the main looper's clock on by 700 ms, so work posted with a delay up to then
            // has run before the overlay's visibility is read.
            ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
            assertEquals(View.VISIBLE, activity.menuScreen.getVisibility());
            assertTrue(buttons[i].isShown());
            buttons[i].performClick();
            // getNextStartedActivity takes the next recorded intent off the queue; if the click
            // started nothing it is null, and the next line fails on getComponent.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
            // Picking an entry must leave the overlay gone and the round button visible again,
            // which is why each iteration clicks btnMenu afresh.
            assertEquals(View.GONE, activity.menuScreen.getVisibility());
            assertEquals(View.VISIBLE, activity.btnMenu.getVisibility());
        }
    }

    @Test
    public void backOrATapOutsideClosesTheMenu() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.btnMenu.performClick();
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        activity.onBackPressed();
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, activity.menuScreen.getVisibility());
        assertEquals(View.GONE, activity.fabLayer.getVisibility());
        // Back with the menu open only closes the menu; the activity itself must not be finishing.
        assertTrue(!activity.isFinishing());

        activity.btnMenu.performClick();
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        // A tap on the overlay outside the buttons is the second way to close the menu; afterwards
        // the sub-buttons are no longer shown.
        activity.menuScreen.performClick();
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, activity.menuScreen.getVisibility());
        assertTrue(!activity.btnSubSearch.isShown());
    }
}
