/*
 * Drives SearchActivity through its views under Robolectric against the backend. Expected results
 * are computed by centres() from the backend's data file, so each assertion compares the list with
 * the ids a query should match. Every test starts from device(), which stores the demo user's
 * session, grants fine location, sets a GPS location and clears static state. Steps that send a
 * request go through answered(), which waits for that request's progress dialog to close and then
 * runs the main looper. Results are compared as sorted id sets, with order checked separately
 * through values() and assertSorted(); the KnownPlaces shadow, installed through @Config, makes
 * the geocoder answer only the names a test registers.
 */
package evbevel.app3altareek.user.user3altarek;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Predicate;

import evbevel.app3altareek.user.user3altarek.Utilities.Helpers;
import evbevel.app3altareek.user.user3altarek.Utilities.SessionManager;
import evbevel.app3altareek.user.user3altarek.constant.Constant;
import evbevel.app3altareek.user.user3altarek.models.Center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search: SearchActivity as the home screen's search field opens it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SearchActivityTest.KnownPlaces.class)
public class SearchActivityTest {

    /** The device's GPS fix in these tests: Raml station, Alexandria. */
    static final double GPS_LAT = 31.2001, GPS_LNG = 29.9187;

    /**
     * Once per class, as in RegistrationTest.
     */
    @BeforeClass
    public static void backend() throws Exception {
        TestSupport.startBackend();
    }

    /**
     * Runs before every test, so each one starts logged in with a GPS location and with the static
     * values of the previous test reset.
     */
    @Before
    public void device() throws Exception {
        loggedInWithGps();
    }

    /** Keyword search; the row shows title, district, hours, distance, rating and logo; no match shows "no result". */
    @Test
    public void aWordListsItsCentresAndAWordWithoutMatchShowsNoResult() throws Exception {
        SearchActivity search = fromHome();
        search(search, "tyres");
        // Expected ids are every centre in the data whose lowercased English title contains
        // "tyres"; a centre missing from the list, or an extra one, fails.
        assertEquals(centres(c -> title(c).contains("tyres")), ids(search.centerArray));
        Center centre = search.centerArray.get(0);
        // Row 0 must show the same centre as centerArray's first entry; the row is read from the
        // RecyclerView after layout.
        View row = row(search, 0);
        assertEquals("Maadi Tyres", text(row, R.id.tv_title_centersrch_list));
        assertEquals("Maadi", text(row, R.id.tv_district_centersrch));
        // The hours are the two model fields joined by " : ", and the distance is the model's
        // string with " km" appended, not reformatted.
        assertEquals(centre.getTime_from() + " : " + centre.getTime_to(), text(row, R.id.tv_open_hour_centersrch));
        assertEquals(centre.getDistance() + " km", text(row, R.id.tv_distance_centersrch_list));
        // Compared within 0.01, since the bar holds a float and the model keeps the rating as
        // text.
        assertEquals(Float.parseFloat(centre.getRating()), ((RatingBar) row.findViewById(R.id.rtb_rate_centersrch)).getRating(), 0.01);
        // the centres' logos are square, the placeholder is not
        ImageView logo = (ImageView) row.findViewById(R.id.iv_centersrch_image_list);
        // The logo loads later, so the wait ends only when the drawable is a bitmap with equal
        // width and height.
        TestSupport.idleUntil(() -> logo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == ((BitmapDrawable) logo.getDrawable()).getBitmap().getHeight());

        search(search, "no such centre");
        // A word that matches nothing shows tvNoResult and hides both the result list and the
        // filter button.
        assertEquals(View.VISIBLE, search.tvNoResult.getVisibility());
        assertEquals(View.GONE, search.mainSearch.getVisibility());
        assertEquals(View.GONE, search.filter.getVisibility());
    }

    @Test
    public void pullingTheGridLoadsTheNextPageUntilNoMoreData() throws Exception {
        SearchActivity search = fromHome();
        // An empty word lists every centre, page by page.
        search(search, "");
        Set<Integer> all = centres(c -> true);
        // Guards the test: with ten or fewer centres there would be no second page to pull.
        assertTrue(all.size() > 10);
        assertEquals(10, search.centerArray.size());

        // One pull loads the rest; the list then holds exactly the data's ids, and its size equal
        // to the set's size rules out duplicates.
        answered(() -> pull(search));
        assertEquals(all, ids(search.centerArray));
        assertEquals(all.size(), search.centerArray.size());

        // Another pull finds nothing left: the no_more_data dialog shows and the list keeps its
        // size.
        answered(() -> pull(search));
        assertEquals(search.getString(R.string.no_more_data), dialogText());
        assertEquals(all.size(), search.centerArray.size());
    }

    @Test
    public void sortTabsReorderTheResultsFromTheFirstPage() throws Exception {
        SearchActivity search = fromHome();
        search(search, "car");
        // The ids found before sorting; each tab must reorder this set without adding or dropping
        // a centre.
        Set<Integer> found = ids(search.centerArray);

        answered(search.tvRelevance::performClick);
        assertEquals(found, ids(search.centerArray));
        // Relevance puts a title that begins with the word ahead of one that only contains it.
        assertTrue(search.centerArray.get(0).getTitle().toLowerCase(Locale.ROOT).startsWith("car"));
        assertFalse(search.centerArray.get(1).getTitle().toLowerCase(Locale.ROOT).startsWith("car"));

        answered(search.tvRating::performClick);
        assertEquals(found, ids(search.centerArray));
        // Ratings are negated, so the ascending check means highest rating first: 4.5, 4.0, 3.0
        // become -4.5, -4.0, -3.0.
        assertSorted(values(search.centerArray, c -> -Double.parseDouble(c.getRating())));

        answered(search.tvLocation::performClick);
        assertEquals(found, ids(search.centerArray));
        // Location orders by distance, nearest first; assertSorted allows equal distances in
        // either order.
        assertSorted(values(search.centerArray, c -> Double.parseDouble(c.getDistance())));
        assertEquals(1, search.centerArray.get(0).getLastId());
    }

    @Test
    public void aCategoryPickedAloneFiltersTheResults() throws Exception {
        SearchActivity search = fromHome();
        search(search, "");
        openFilter(search);
        pick(search.spinnerCategory, "Car Lifting");
        answered(search.tv_submit::performClick);
        // Only the category is picked; the submit must both filter to the centres listing category
        // 1 in the data and close the filter dialog.
        assertEquals(centres(c -> has(c, "categories", 1)), ids(search.centerArray));
        assertFalse(search.alertDialog.isShowing());
    }

    @Test
    public void theFiltersNarrowTheResultsAndResetClearsThem() throws Exception {
        SearchActivity search = fromHome();
        search(search, "");
        openFilter(search);
        pick(search.spinnerCategory, "Suspension");
        // Picking a category loads its sub-categories; the list holds more than its first entry
        // only once that answer has arrived.
        TestSupport.idleUntil(() -> search.sSubArray.size() > 1);
        pick(search.spinnerSubCategory, "Shock absorbers");
        pick(search.spinnerBrand, "Toyota");
        // Likewise, the models arrive only after the brand is picked.
        TestSupport.idleUntil(() -> search.sModelArray.size() > 1);
        pick(search.spinnerModel, "Corolla");
        pick(search.spinnerDistrict, "Cairo");
        pick(search.spinnerRate, 5); // four stars
        // The year is committed with the keyboard's done key, as a user would do it.
        type(search.et_year, "2000", EditorInfo.IME_ACTION_DONE);
        answered(search.tv_submit::performClick);
        // The expected set restates every pick against the data: category, sub-category, brand
        // with model, governorate, a rating of at least four, and year_from no later than 2000.
        Set<Integer> expected = centres(c -> has(c, "categories", 2) && has(c, "subCategories", 21) && offers(c, 1, 1001)
                && c.get("governorate_id").getAsInt() == 1 && c.get("rating").getAsDouble() >= 4 && c.get("year_from").getAsInt() <= 2000);
        // Keeps the equality below from passing on two empty sets.
        assertFalse(expected.isEmpty());
        assertEquals(expected, ids(search.centerArray));

        // the new dialog shows no year, and sends none
        openFilter(search);
        // Only brand and district are picked this time, and exactly two centres must match.
        pick(search.spinnerBrand, "Kia");
        pick(search.spinnerDistrict, "Giza");
        answered(search.tv_submit::performClick);
        assertEquals(centres(c -> offers(c, 3, 3001) && c.get("governorate_id").getAsInt() == 2), ids(search.centerArray));
        assertEquals(2, search.centerArray.size());

        openFilter(search);
        pick(search.spinnerBrand, "Kia");
        pick(search.spinnerRate, 6);
        type(search.et_year, "2015", EditorInfo.IME_ACTION_DONE);
        // Reset returns every spinner to its first entry and empties the year; the 100 ms idle
        // lets the selection callbacks run before the values are read.
        search.btn_reset.performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(0, search.spinnerBrand.getSelectedItemPosition());
        assertEquals(0, search.spinnerRate.getSelectedItemPosition());
        assertEquals("", search.et_year.getText().toString());
        // With nothing picked, the submit gives an unfiltered first page of 10.
        answered(search.tv_submit::performClick);
        assertEquals(10, search.centerArray.size());
    }

    /** The map panel: GPS marker, a place name, the camera's resting point, "current location" and "search here". */
    @Test
    public void theMapPointIsWhereSearchHereLooks() throws Exception {
        // the map button before the map has come: the panel opens and the map places itself when it comes
        SearchActivity early = Robolectric.buildActivity(SearchActivity.class).create().get();
        early.iv_viewmap.performClick();
        assertEquals(View.VISIBLE, early.mapsearch.getVisibility());
        // Idling lets the map callback arrive; mapReady then shows it was handled after the click.
        ShadowLooper.idleMainLooper();
        assertTrue(early.mapReady);

        SearchActivity search = fromHome();
        search.iv_viewmap.performClick();
        assertEquals(View.VISIBLE, search.mapsearch.getVisibility());
        assertEquals(View.GONE, search.mainSearch.getVisibility());
        // Exactly one marker, at the GPS location, within 0.0001 degrees.
        assertEquals(1, search.m_map.getMarkers().size());
        assertNear(GPS_LAT, GPS_LNG, search.m_map.getMarkers().get(0).getPosition());

        // Registers the name with the geocoder shadow; the send key geocodes it and moves the
        // camera to that point.
        KnownPlaces.places.put("Heliopolis", place(30.0911, 31.3225));
        type(search.et_searchloc, "Heliopolis", EditorInfo.IME_ACTION_SEND);
        assertNear(30.0911, 31.3225, search.m_map.getCameraPosition().target);

        // Current location brings the camera back to the GPS location.
        search.tv_curloc.performClick();
        ShadowLooper.idleMainLooper();
        assertNear(GPS_LAT, GPS_LNG, search.m_map.getCameraPosition().target);

        search.m_map.dragCameraTo(new LatLng(30.0561, 31.3301)); // onto Al Amal Service Center
        // Search here sends the camera's point; the panel closes and the centre under it comes
        // first, at distance "0.00".
        answered(search.tv_newloc::performClick);
        assertEquals(View.VISIBLE, search.mainSearch.getVisibility());
        assertEquals(View.GONE, search.mapsearch.getVisibility());
        assertEquals("Al Amal Service Center", search.centerArray.get(0).getTitle());
        assertEquals("0.00", search.centerArray.get(0).getDistance());

        // the next page keeps the nearest-first order that "search here" sent
        answered(() -> pull(search));
        assertEquals(centres(c -> true), ids(search.centerArray));
        assertEquals(centres(c -> true).size(), search.centerArray.size());
        // Ascending distance across both pages shows the second request kept the order.
        assertSorted(values(search.centerArray, c -> Double.parseDouble(c.getDistance())));
    }

    @Test
    public void aResultOpensCenterDetailWithThatCentre() throws Exception {
        SearchActivity search = fromHome();
        search(search, "heliopolis");
        // Clicking the first row must start CenterDetail.
        row(search, 0).performClick();
        Intent started = shadowOf(search).getNextStartedActivity();
        assertEquals(CenterDetail.class.getName(), started.getComponent().getClassName());
        CenterDetail detail = open(CenterDetail.class, started);
        // The detail screen fills the name only after its own answer, so the name is awaited
        // rather than read at once.
        TestSupport.idleUntil(() -> "Heliopolis Auto Paint".equals(detail.centerNameDetail.getText().toString()));
    }

    // ---- the branches the jobs rest on

    @Test
    public void startModesReadTheExtras() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // One-element arrays let the lambdas passed to answered assign the activity, since a
        // lambda cannot assign a local variable.
        SearchActivity[] around = new SearchActivity[1];
        // Latitude and longitude extras start a nearest-first search around that point without a
        // typed word.
        answered(() -> around[0] = open(SearchActivity.class, new Intent(app, SearchActivity.class)
                .putExtra("EXTRA_CURRENT_LATITUDE", 30.0561).putExtra("EXTRA_CURRENT_LONGITUDE", 31.3301)));
        assertEquals("Al Amal Service Center", around[0].centerArray.get(0).getTitle());
        assertSorted(values(around[0].centerArray, c -> Double.parseDouble(c.getDistance())));

        SearchActivity[] word = new SearchActivity[1];
        // A keyword extra runs that word's search on opening.
        answered(() -> word[0] = open(SearchActivity.class, new Intent(app, SearchActivity.class).putExtra("EXTRA_KEYWORD", "tyres")));
        assertEquals(centres(c -> title(c).contains("tyres")), ids(word[0].centerArray));

        // Opened without answered(): with no extras, the gps_error dialog shows, fine location is
        // requested and the list stays empty.
        SearchActivity none = open(SearchActivity.class, new Intent(app, SearchActivity.class));
        assertEquals(none.getString(R.string.gps_error), dialogText());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(none).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(View.VISIBLE, none.tvNoResult.getVisibility());
        assertTrue(none.centerArray.isEmpty());
    }

    @Test
    public void anInvalidYearHoldsTheSubmitUntilAValidOne() throws Exception {
        SearchActivity search = fromHome();
        search(search, "");
        openFilter(search);
        // A year of 1800 is refused as soon as the done key is pressed.
        type(search.et_year, "1800", EditorInfo.IME_ACTION_DONE);
        assertEquals("Enter valid year", dialogText());
        // Submitting with the bad year shows the same error in exactly one new dialog and leaves
        // the filter dialog open.
        int shown = ShadowDialog.getShownDialogs().size();
        search.tv_submit.performClick();
        assertEquals("Enter valid year", dialogText());
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertTrue(search.alertDialog.isShowing());

        // Reset clears the bad year, so the next submit goes through with an unfiltered page of
        // 10.
        search.btn_reset.performClick();
        answered(search.tv_submit::performClick);
        assertEquals(10, search.centerArray.size());

        openFilter(search);
        // Clears the field through the done key first, then commits 2003; the result is every
        // centre with year_from 2003 or earlier.
        type(search.et_year, "", EditorInfo.IME_ACTION_DONE);
        type(search.et_year, "2003", EditorInfo.IME_ACTION_DONE);
        answered(search.tv_submit::performClick);
        assertEquals(centres(c -> c.get("year_from").getAsInt() <= 2003), ids(search.centerArray));
    }

    @Test
    public void aPlaceNameWithoutMatchKeepsThePoint() throws Exception {
        SearchActivity search = fromHome();
        search.iv_viewmap.performClick();
        // Atlantis is not registered in KnownPlaces, so the geocoder returns an empty list: the
        // correct_place dialog shows and the camera stays on the GPS location.
        type(search.et_searchloc, "Atlantis", EditorInfo.IME_ACTION_SEND);
        assertEquals(search.getString(R.string.correct_place), dialogText());
        assertNear(GPS_LAT, GPS_LNG, search.m_map.getCameraPosition().target);
    }

    // ---- helpers, shared with MapSearchCurrentActivityTest

    /** The demo user's session as LoginActivity stores it, location allowed and a GPS fix. */
    static void loggedInWithGps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // User id 1, and a token from the same hash256(email + id + md5(password)) formula that
        // RegistrationTest.loggedInAccount sends to confirm.
        new SessionManager().setUserIdPref(app, 1);
        new SessionManager().setUserTokenPref(app, "user_token_pref", Helpers.hash256("demo@example.com" + 1 + Helpers.md5("demo1234")));
        // Granted on the application's shadow, so activities find the permission already given.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(GPS_LAT);
        fix.setLongitude(GPS_LNG);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled and its last known location set, so getLastKnownLocation
        // returns these coordinates.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // Both values are static; they are reset so an earlier test's GPS flag or registered place
        // names do not carry into this one.
        Constant.GPS_GRANTED = false;
        KnownPlaces.places.clear();
    }

    /** SearchActivity as the home screen's search field opens it. */
    static SearchActivity fromHome() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The search field only starts SearchActivity; the recorded Intent is then used to build
        // it.
        home.etSearch.performClick();
        return open(SearchActivity.class, shadowOf(home).getNextStartedActivity());
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs the activity through create, start and resume; idling the main looper then
        // runs work posted during those steps.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Like Runnable but allowed to throw checked exceptions, so steps such as pull can be passed
     * as lambdas.
     */
    interface Step {
        void run() throws Exception;
    }

    /** Does what the user does, then waits for the answer to the request it sent: the request's progress dialog closes. */
    static void answered(Step step) throws Exception {
        // Dialogs shown before the step are skipped: if three were shown already, only index 3
        // onward is examined.
        int shown = ShadowDialog.getShownDialogs().size();
        step.run();
        TestSupport.idleUntil(() -> {
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            // The first ProgressDialog shown after the step decides: the wait ends once it is no
            // longer showing, later ones are ignored, and while none has appeared the wait goes
            // on.
            for (Dialog dialog : dialogs.subList(shown, dialogs.size()))
                if (dialog instanceof ProgressDialog)
                    return !dialog.isShowing();
            return false;
        });
        // Lets work posted after the dialog closed run before the test reads the screen.
        ShadowLooper.idleMainLooper();
    }

    /** Types into a field and presses the keyboard's action key. */
    static void type(EditText field, String text, int action) {
        field.setText(text);
        // onEditorAction runs the field's action listener as the key would; idling lets whatever
        // it posts run.
        field.onEditorAction(action);
        ShadowLooper.idleMainLooper();
    }

    static void search(SearchActivity search, String word) throws Exception {
        // The send key on etSearch starts the request, which answered awaits.
        answered(() -> type(search.etSearch, word, EditorInfo.IME_ACTION_SEND));
    }

    /** The message of the error dialog shown last. */
    static String dialogText() {
        // Assumes the latest dialog uses a layout with tv_error_message; any other latest dialog
        // fails on the lookup or the cast.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_error_message)).getText().toString();
    }

    static void openFilter(SearchActivity search) throws Exception {
        // The filter dialog fills its spinners from requests; each list counts as loaded once it
        // holds more than its first entry.
        search.filter.performClick();
        TestSupport.idleUntil(() -> search.sCategoryArray.size() > 1 && search.sbrandArray.size() > 1 && search.sdistrictArray.size() > 1);
    }

    /** Picks the entry with this title, as a finger on the open spinner would. */
    static void pick(Spinner spinner, String title) {
        // Scans every entry and keeps the last match; position 0 is never accepted, so a missing
        // title, or one found only at the first entry, fails with the title as the message.
        int position = -1;
        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
            if (title.equals(spinner.getAdapter().getItem(i)))
                position = i;
        assertTrue(title, position > 0);
        pick(spinner, position);
    }

    static void pick(Spinner spinner, int position) {
        spinner.setSelection(position);
        // The 100 ms idle gives the selection listener, and anything it posts, time to run.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** A pull up from the bottom of the grid, scrolled to its end, as a finger makes it. */
    static void pull(SearchActivity search) throws Exception {
        // Scrolls to the last row first, as a user at the end of the grid would be.
        search.centerRecyclerView.scrollToPosition(search.centerArray.size() - 1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        SwipyRefreshLayout pane = search.swipeContainer;
        // The gesture goes down 10 px above the bottom centre, makes ten moves of 60 px up, 16 ms
        // apart, and lifts 600 px above the start, 180 ms after it.
        float x = pane.getWidth() / 2f, y = pane.getHeight() - 10;
        long start = SystemClock.uptimeMillis();
        pane.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++)
            pane.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 16, MotionEvent.ACTION_MOVE, x, y - step * 60, 0));
        pane.dispatchTouchEvent(MotionEvent.obtain(start, start + 180, MotionEvent.ACTION_UP, x, y - 600, 0));
        // The layout must have taken the gesture as a pull and started refreshing.
        assertTrue(pane.isRefreshing());
        // The layout calls its listener when the refresh circle's animation ends, and view animations only advance
        // as the screen draws frames, which Robolectric does not: call the listener as the finished animation would.
        Field listener = SwipyRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipyRefreshLayout.OnRefreshListener) listener.get(pane)).onRefresh(pane.getDirection());
    }

    static View row(SearchActivity search, int position) {
        // Idles so the RecyclerView lays out its rows; findViewHolderForAdapterPosition returns
        // null for a row that is not laid out, so the position must be on screen.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return search.centerRecyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static Set<Integer> ids(List<Center> centres) {
        // A TreeSet ignores order and duplicates, so two lists with the same centres compare
        // equal.
        Set<Integer> ids = new TreeSet<>();
        for (Center centre : centres)
            ids.add(centre.getId());
        return ids;
    }

    static List<Double> values(List<Center> centres, Function<Center, Double> value) {
        List<Double> values = new ArrayList<>();
        for (Center centre : centres)
            values.add(value.apply(centre));
        return values;
    }

    static void assertSorted(List<Double> values) {
        // Passes only when the list is already ascending; equal neighbours are allowed.
        List<Double> sorted = new ArrayList<>(values);
        Collections.sort(sorted);
        assertEquals(sorted, values);
    }

    static void assertNear(double lat, double lng, LatLng point) {
        // Tolerance of 0.0001 degrees on each axis.
        assertEquals(lat, point.latitude, 0.0001);
        assertEquals(lng, point.longitude, 0.0001);
    }

    static Address place(double lat, double lng) {
        // An Address that carries only a point, the form KnownPlaces returns.
        Address address = new Address(Locale.US);
        address.setLatitude(lat);
        address.setLongitude(lng);
        return address;
    }

    // ---- the centres of the stand-in's data, to know what a search must find

    static Set<Integer> centres(Predicate<JsonObject> test) throws Exception {
        // Reads the data file on each call, relative to the working directory, and offers every
        // centre object to the predicate.
        JsonArray all = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonArray("centers");
        Set<Integer> ids = new TreeSet<>();
        for (JsonElement centre : all)
            if (test.test(centre.getAsJsonObject()))
                ids.add(centre.getAsJsonObject().get("id").getAsInt());
        return ids;
    }

    static String title(JsonObject centre) {
        // Locale.ROOT keeps lowercasing independent of the default locale, matching the lowercase
        // words the tests search for.
        return centre.getAsJsonObject("title").get("en").getAsString().toLowerCase(Locale.ROOT);
    }

    static boolean has(JsonObject centre, String list, int id) {
        // True when the named int array contains id; for example, has(c, "categories", 1) checks
        // for category 1.
        for (JsonElement element : centre.getAsJsonArray(list))
            if (element.getAsInt() == id)
                return true;
        return false;
    }

    static boolean offers(JsonObject centre, int brand, int model) {
        // Brand and model must match in the same brand entry: that entry has the brand id and
        // lists the model among its models.
        for (JsonElement offered : centre.getAsJsonArray("brands"))
            if (offered.getAsJsonObject().get("id").getAsInt() == brand && has(offered.getAsJsonObject(), "models", model))
                return true;
        return false;
    }

    /** Robolectric's geocoder knowing a few place names (its own shadow answers one list whatever the name). */
    @Implements(Geocoder.class)
    public static class KnownPlaces {
        /**
         * Filled by the tests and cleared before each one in loggedInWithGps.
         */
        static final Map<String, Address> places = new HashMap<>();

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            // maxResults is ignored: a known name gives one Address, and any other name gives an
            // empty list.
            return places.containsKey(name) ? Collections.singletonList(places.get(name)) : new ArrayList<>();
        }
    }
}
