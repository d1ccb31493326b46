/*
 * Tests the user's own menu screens: favourites with their map, history, settings, and contact us.
 * Before each test, a session for user 1 is stored with a token built the way the app builds it.
 * The center helper posts directly to the backend with that same token, so a test can put the
 * server in a known state before opening a screen. Screens are built with Robolectric. Because
 * their data arrives asynchronously, the tests poll with TestSupport.idleUntil, and then read rows
 * from RecyclerView view holders or follow the intents the screens start.
 */
package evbevel.app3altareek.user.user3altarek;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import evbevel.app3altareek.user.user3altarek.Utilities.Helpers;
import evbevel.app3altareek.user.user3altarek.Utilities.SessionManager;
import evbevel.app3altareek.user.user3altarek.models.Center;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens of the menu that belong to the user: favourites and their map, history, settings, contact us. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    @BeforeClass
    public static void backend() throws Exception {
        TestSupport.startBackend();
    }

    /** The demo user's session, stored as LoginActivity stores it. */
    @Before
    public void logIn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        new SessionManager().setUserIdPref(context, 1);
        // The token must be stored under "user_token_pref" and match token(), or the screens'
        // requests would not be accepted as user 1's.
        new SessionManager().setUserTokenPref(context, "user_token_pref", token());
    }

    private static String token() throws Exception {
        // The token is the SHA-256 helper applied to the e-mail, then the user id 1, then the MD5
        // helper of the password, joined in that order.
        return Helpers.hash256("demo@example.com" + 1 + Helpers.md5("demo1234"));
    }

    /** What CenterDetail's requests do for the demo user: center/{action} on one centre; returns the reply's data. */
    private static JSONObject center(String action, int centerId) throws Exception {
        // setDoOutput together with writing a body turns the request into a POST to
        // center/{action}.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://centers.example/app/service/web/center/" + action).openConnection();
        connection.setDoOutput(true);
        JSONObject body = new JSONObject().put("lang", "en").put("userId", 1).put("token", token()).put("centerId", centerId);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The "\\A" delimiter makes next() return the whole reply as one token; getJSONObject
            // throws if the reply has no "data" object.
            return new JSONObject(in.useDelimiter("\\A").next()).getJSONObject("data");
        }
    }

    private static String rowText(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out, so
        // callers ask only for rows already shown.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static Center detailOpened(Intent intent) {
        assertEquals(CenterDetail.class.getName(), intent.getComponent().getClassName());
        return (Center) intent.getSerializableExtra("EXTRA_CATEGORIES_DETAIL");
    }

    @Test
    public void favouritesListOpenDetailsAndShowTheirMap() throws Exception {
        // favorite toggles the state. If the reply says "Removed", the call has just taken centre
        // 3 off the list, so a second call adds it back and the screen always opens with centre 3
        // as a favourite.
        if (center("favorite", 3).getString("msg").equals("Removed")) {
            center("favorite", 3);
        }
        ActivityController<FavouritesActivity> controller = Robolectric.buildActivity(FavouritesActivity.class).setup();
        final FavouritesActivity activity = controller.get();
        // The list loads asynchronously; the test waits until centre 3 is the first row.
        TestSupport.idleUntil(() -> !activity.centers.isEmpty() && activity.centers.get(0).getId() == 3);
        assertEquals("Maadi Tyres", rowText(activity.favouritesRecyclerView, 0, R.id.tv_center_name_fav));

        activity.favouritesRecyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(3, detailOpened(shadowOf(activity).getNextStartedActivity()).getId());

        activity.map.performClick();
        final MapCentersActivity map = Robolectric.buildActivity(MapCentersActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // m_map stays null until the map is ready, so markers are read only after it is set.
        TestSupport.idleUntil(() -> map.m_map != null);
        List<Marker> markers = map.m_map.getMarkers();
        // The favourites map shows one marker for each centre in the list.
        assertEquals(activity.centers.size(), markers.size());
        map.m_map.tapInfoWindow(markers.get(0));
        assertEquals(3, detailOpened(shadowOf(map).getNextStartedActivity()).getId());
        map.list.performClick();
        assertEquals(FavouritesActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());

        // removed in CenterDetail: gone when the list shows again
        center("favorite", 3);
        // After centre 3 is removed on the server, pausing and resuming the screen must reload the
        // list without it. This also leaves centre 3 unfavoured, which the guard at the top
        // handles on the next run.
        controller.pause().resume();
        TestSupport.idleUntil(() -> activity.centers.stream().noneMatch(center -> center.getId() == 3));
    }

    @Test
    public void historyShowsVisitedAndViewedCentres() throws Exception {
        // pin-here records a visit to centre 5 and center-details records a view of centre 6, so
        // each history list has a known first row.
        center("pin-here", 5);
        center("center-details", 6);
        final HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        TestSupport.idleUntil(() -> !activity.visitedCenters.isEmpty() && !activity.viewedCenters.isEmpty());
        assertEquals("Dokki Car Electrics", rowText(activity.visitedRecyclerView, 0, R.id.tv_title_visit_list));
        assertEquals("Mohandessin Car Care", rowText(activity.viewedRecyclerView, 0, R.id.tv_title_viewed_list));
    }

    @Test
    public void settingsBringTheHomeScreenBackInArabic() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // English is the checked language at the start; tapping Arabic stores "ar" under
        // language_key_pref.
        assertEquals(R.id.rb_english, settings.languageGroup.getCheckedRadioButtonId());
        settings.findViewById(R.id.rb_arabic).performClick();
        assertEquals("ar", new SessionManager().LanguagePref(settings, "language_key_pref"));

        Intent home = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The home screen is started with FLAG_ACTIVITY_CLEAR_TOP and rebuilt from that intent, so
        // the new language shows as a right-to-left layout and Arabic texts.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        assertEquals(View.LAYOUT_DIRECTION_RTL, main.getWindow().getDecorView().getLayoutDirection());
        assertEquals("بحث", main.etSearch.getHint().toString());
        // This label fills in asynchronously, so the test waits for any text before comparing it.
        TestSupport.idleUntil(() -> main.tvCarlifiting.getText().length() > 0);
        assertEquals("رفع السيارات", main.tvCarlifiting.getText().toString());
    }

    @Test
    public void contactUsShowsTheBriefAndOpensEachLink() throws Exception {
        // The screen is only created, not started, so a link tapped before the details arrive can
        // be checked to start nothing.
        ActivityController<ContactUsActivity> screen = Robolectric.buildActivity(ContactUsActivity.class).create();
        final ContactUsActivity activity = screen.get();
        // a link tapped before the details have come opens nothing
        activity.btnFb.performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        screen.start().resume().visible();
        // The details count as loaded once contactus is set; only then do the links have addresses
        // to open.
        TestSupport.idleUntil(() -> activity.contactus != null);
        assertTrue(activity.tvbreifcontactus.getText().toString().startsWith("We help drivers find trusted car service centres"));
        assertEquals("support@carservice.example", activity.tvemialconatctus.getText().toString());

        // Buttons and expected addresses are paired by index; each tap must start an ACTION_VIEW
        // intent with that address.
        View[] buttons = {activity.btnFb, activity.btnTw, activity.btnInsta, activity.btnYoutube, activity.btnWebsite};
        String[] urls = {"https://facebook.example/carservice", "https://twitter.example/carservice",
                "https://instagram.example/carservice", "https://youtube.example/carservice", "https://www.carservice.example"};
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].performClick();
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(urls[i], view.getDataString());
        }

        activity.tvemialconatctus.performClick();
        // Tapping the e-mail address starts a chooser that wraps a message/rfc822 intent carrying
        // the address and the subject "contact us".
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertArrayEquals(new String[]{"support@carservice.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("contact us", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
