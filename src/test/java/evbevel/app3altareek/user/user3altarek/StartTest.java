package evbevel.app3altareek.user.user3altarek;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import evbevel.app3altareek.user.user3altarek.Utilities.Helpers;
import evbevel.app3altareek.user.user3altarek.Utilities.SessionManager;
import evbevel.app3altareek.user.user3altarek.models.Categories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: the launcher's login and the home screen filled from the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void backend() throws Exception {
        TestSupport.startBackend();
    }

    private static LoginActivity login(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.etUseremail.setText(email);
        login.etUserpass.setText(password);
        login.BtnLogin.performClick();
        return login;
    }

    @Test
    public void rightPasswordOpensHomeWithTheSessionStored() throws Exception {
        List<String> sent = TestSupport.sentUrls();
        final LoginActivity login = login("demo@example.com", "demo1234");
        TestSupport.idleUntil(() -> login.isFinishing());
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        SessionManager session = new SessionManager();
        assertEquals(1, session.UserIdPref(login));
        assertEquals(Helpers.hash256("demo@example.com" + 1 + Helpers.md5("demo1234")),
                session.UserTokenPref(login, "user_token_pref"));
        assertEquals("verification", session.VerificationPref(login, "verification_key_pref"));
        assertEquals("the password goes over https", "https://backend.example/app/service/web/member/login", sent.get(0));
    }

    @Test
    public void wrongOrEmptyFieldsAreRefused() throws Exception {
        LoginActivity login = login("", "");
        assertNotNull(login.etUseremail.getError());

        login = login("demo@example.com", "wrong-password");
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong email or password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void homeWarnsWithoutConnectionOrLocation() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> messages = new ArrayList<>();
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = (TextView) dialog.findViewById(android.R.id.message);
            if (message != null) {
                messages.add(message.getText().toString());
            }
        }
        assertTrue(messages.contains(home.getString(R.string.check_your_connection)));
        assertTrue(messages.contains(home.getString(R.string.gps_settings_message)));
    }

    @Test
    public void homeShowsCategoriesAndNewsAndOpensThem() throws Exception {
        List<String> sent = TestSupport.sentUrls();
        long timers = timerThreads();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity home = screen.get();
        TestSupport.idleUntil(() -> home.categories.size() == 4 && home.newsList.size() > 0
                && hasStandInImage(home.ivCarlifiting) && hasStandInImage(home.ivCarpaint));
        assertEquals("Car Lifting", home.tvCarlifiting.getText().toString());
        assertEquals("Car Paint", home.tvCarpaint.getText().toString());
        assertEquals(home.newsList.size(), home.newsPager.getAdapter().getCount());

        long now = SystemClock.uptimeMillis();
        home.btnCarlifiting.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        home.btnCarlifiting.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        Intent category = shadowOf(home).getNextStartedActivity();
        assertEquals(ListSubCategoryActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("Car Lifting", ((Categories) category.getSerializableExtra("EXTRA_CATEGORIES_DETAIL")).getTitle());

        NewsSlide slide = new NewsSlide(home);
        slide.page.performClick();
        Intent news = shadowOf(home).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
        final NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, news).setup().get();
        TestSupport.idleUntil(() -> slide.title.equals(detail.txtTitle.getText().toString()));

        home.etSearch.performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(sent.contains("https://backend.example/app/service/web/news/home"));

        // the slider's timer ends with the screen
        assertEquals(timers + 1, timerThreads());
        screen.pause().stop().destroy();
        TestSupport.idleUntil(() -> timerThreads() == timers);
    }

    private static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    /** The slider's page on show, with its title. */
    private static class NewsSlide {
        final android.view.View page;
        final String title;

        NewsSlide(MainActivity home) {
            page = home.newsList.get(home.newsPager.getCurrentItem()).getView();
            title = ((TextView) page.findViewById(R.id.tv_slider_title)).getText().toString();
        }
    }

    /** The stand-in's category pictures are 96 pixels high; the error picture is 64. */
    private static boolean hasStandInImage(android.widget.ImageView view) {
        Drawable drawable = view.getDrawable();
        return drawable != null && drawable.getIntrinsicHeight() == 96;
    }
}
