/*
 * Drives CenterDetail and the brand, service, image and pager screens it opens through
 * Robolectric, as a signed-in user, against the backend started by TestSupport. setUp writes the
 * session, sets a GPS fix and attaches a listener to the shared Volley queue. That listener counts
 * requests in flight and records finished URLs. open builds the activity and quiet waits for the
 * count to reach zero, so each assertion runs after the app's requests have been answered and
 * handled.
 */
package evbevel.app3altareek.user.user3altarek;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import evbevel.app3altareek.user.user3altarek.Utilities.Helpers;
import evbevel.app3altareek.user.user3altarek.Utilities.SessionManager;
import evbevel.app3altareek.user.user3altarek.models.Center;
import evbevel.app3altareek.user.user3altarek.webservice.AppController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * CenterDetail and the screens it opens, as the demo user, against the backend stand-in. Centres used (each
 * test changes only its own): 1 reviews, call, images; 2 favourite; 3 rate, brands; 4 refused review;
 * 5 review; 6 details, "been here", services; 7 directions, hours; 8 repeated rating.
 */
@RunWith(RobolectricTestRunner.class)
public class CenterDetailTest {

    /**
     * Incremented when a request is queued and decremented when it finishes, so zero means nothing
     * is outstanding; JUnit builds a fresh instance, and so a fresh counter, for each test.
     */
    private final AtomicInteger inFlight = new AtomicInteger();
    /**
     * Copy-on-write, so the queue listener can append while the test thread calls contains on it.
     */
    private final List<String> finished = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void backend() throws Exception {
        // Started once for the whole class rather than before each test.
        TestSupport.startBackend();
    }

    /** Logs in as LoginActivity stores it, puts the device 1.11 km north of centre 6, and counts the app's requests. */
    @Before
    public void setUp() throws Exception {
        TestSupport.forgetEarlierTests();
        Application app = RuntimeEnvironment.getApplication();
        new SessionManager().setUserIdPref(app, 1);
        // The token is Helpers.hash256 of email, then user id, then Helpers.md5 of the password,
        // joined in that order; the 1 inside is the same user id stored on the line above.
        new SessionManager().setUserTokenPref(app, "user_token_pref", Helpers.hash256("demo@example.com" + 1 + Helpers.md5("demo1234")));
        // Granted before any activity is built, so CenterDetail may read the location when open
        // starts it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // This fix is the origin for two checks: the 1.11 km distance to centre 6, and the start
        // point of the geo URI in the directions test.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.0666);
        here.setLongitude(31.2001);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        // GPS is both marked enabled and given a stored fix, so a check of either one finds a
        // location.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        ((AppController) app).getRequestQueue().addRequestEventListener((request, event) -> {
            // Only these two events are counted, and each happens once per request, so the count
            // stays balanced; the cache and network dispatch events in between are ignored.
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                inFlight.incrementAndGet();
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                // The URL is recorded before the count drops, so by the time quiet sees zero the
                // URL is already in finished.
                finished.add(request.getUrl());
                inFlight.decrementAndGet();
            }
        });
    }

    @Test
    public void detailsShowTheCentreItsImagesAndThreeBrandsAndServices() throws Exception {
        CenterDetail detail = open(6);
        assertEquals("Mohandessin Car Care", detail.centerNameDetail.getText().toString());
        assertEquals("Mohandessin Car Care", detail.mTitle.getText().toString());
        assertEquals("40 Gameat El Dowal St., Mohandessin", detail.centerAddressDetail.getText().toString());
        // The hours show as from and to joined by " : ".
        assertEquals("10:00 : 22:00", detail.openHour.getText().toString());
        assertEquals("1.11 km", detail.distanceCenter.getText().toString());
        assertEquals(4.0f, detail.ratingCenter.getRating(), 0.01f);
        assertEquals(View.VISIBLE, detail.centerImageDetailSec.getVisibility());
        assertEquals(View.VISIBLE, detail.centerImageDetailThr.getVisibility());
        // The logo loads on its own, so the image checks wait until mBitmap is set and the loading
        // spinner is hidden.
        TestSupport.idleUntil(() -> detail.mBitmap != null && detail.loadImageP.getVisibility() == View.GONE);
        // The centre has more than three services, so all three slots are filled and the more link
        // shows. It has two brands, so the third slot is empty (hence the trailing bar) and the
        // brands' more link is hidden.
        assertEquals("Suspension|Tyres|Car Electrics", texts(detail.firstServiceTxt, detail.secServiceTxt, detail.thirdServiceTxt));
        assertEquals(View.VISIBLE, detail.viewMoreCategories.getVisibility());
        assertEquals("Hyundai|Kia|", texts(detail.firstBrandTxt, detail.secBrandTxt, detail.thirdBrandTxt));
        assertEquals(View.GONE, detail.viewMoreBrand.getVisibility());
        // Shows that the details request actually finished, not just that the screen drew.
        assertTrue(finished.contains("https://centers.example/app/service/web/center/center-details"));

        // a centre with its logo and no image list shows the logo alone
        CenterDetail logoOnly = open(9);
        assertEquals("Car Glass Haram", logoOnly.centerNameDetail.getText().toString());
        // A centre with a logo and no image list still shows the profile image frame.
        assertEquals(View.VISIBLE, logoOnly.profileimageFrameLayout.getVisibility());
    }

    @Test
    public void reviewsLoadTenAndPageByPullingUp() throws Exception {
        CenterDetail detail = open(1);
        RecyclerView.Adapter<?> reviews = detail.reviewRecyclerView.getAdapter();
        // The first page holds ten. One pull-up adds the last two (12), and later pulls add
        // nothing but must still stop the spinner.
        assertEquals(10, reviews.getItemCount());
        assertEquals("Mona Adel", detail.centerReviews.get(0).getName());
        pullUp(detail);
        assertEquals(12, reviews.getItemCount());
        assertEquals("Sherif Kamal", detail.centerReviews.get(11).getName());
        pullUp(detail);
        pullUp(detail);
        assertEquals(12, reviews.getItemCount());
        assertFalse(detail.swipeReviewContainer.isRefreshing());

        // a new review reloads the first page, and pulling up pages on from there
        CenterDetail reviewed = open(1);
        // One pull first brings this screen to 12; after the review, the list reloads to the first
        // page of 10, and the next pull adds the remaining 3 of the now 13 reviews.
        pullUp(reviewed);
        // Been here must be recorded before addReview accepts a review.
        reviewed.beenHere.performClick();
        quiet();
        reviewed.addReview.performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_review_center)).setText("Quick and fair");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_submit).performClick();
        quiet();
        assertEquals(10, reviewed.centerReviews.size());
        pullUp(reviewed);
        assertEquals(13, reviewed.centerReviews.size());
    }

    @Test
    public void rateAsksAReasonForOneStarThanksAndShowsTheNewRating() throws Exception {
        CenterDetail detail = open(3);
        float before = detail.ratingCenter.getRating();
        detail.rateCenter.performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        // The dialog opens at one star, so an immediate submit keeps the dialog open and asks for
        // a reason instead of sending.
        assertEquals(1f, ((RatingBar) rate.findViewById(R.id.rb_rate_center)).getRating(), 0f);
        rate.findViewById(R.id.btn_submit).performClick();
        assertTrue(rate.isShowing());
        assertEquals(View.VISIBLE, rate.findViewById(R.id.et_reason).getVisibility());
        ((EditText) rate.findViewById(R.id.et_reason)).setText("Kept me waiting two hours");
        rate.findViewById(R.id.btn_submit).performClick();
        quiet();
        assertEquals(detail.getString(R.string.thank_rate), lastMessage());
        // Only a drop is asserted, because the new average depends on the ratings already stored.
        assertTrue(detail.ratingCenter.getRating() < before);
        assertTrue(hasBackground(detail.rateCenter, R.drawable.ratebtnon));
        // the reload must not add the centre's five brands a second time
        detail.viewMoreBrand.performClick();
        // Exactly the centre's five brands, so reloading after the rating replaced the brand list
        // instead of appending to it.
        assertEquals(5, ((List<?>) shadowOf(detail).getNextStartedActivity().getSerializableExtra("EXTRA_CENTER_BRAND_DETAIL")).size());
    }

    @Test
    public void reviewAfterBeenHereAppearsFirstInTheList() throws Exception {
        CenterDetail detail = open(5);
        detail.beenHere.performClick();
        quiet();
        assertEquals(View.VISIBLE, detail.addReview.getVisibility());
        detail.addReview.performClick();
        Dialog review = ShadowDialog.getLatestDialog();
        // nanoTime makes the text unique, so a review left on centre 5 by an earlier run cannot
        // pass the first-item check.
        String text = "Sorted my alternator " + System.nanoTime();
        ((EditText) review.findViewById(R.id.et_review_center)).setText(text);
        review.findViewById(R.id.tv_submit).performClick();
        quiet();
        assertFalse(review.isShowing());
        assertEquals(detail.getString(R.string.thank_review), lastMessage());
        // The list is newest first, so the review just posted must sit at index 0 after the
        // reload.
        assertEquals(text, detail.centerReviews.get(0).getReview());
        assertEquals("Demo Driver", detail.centerReviews.get(0).getName());
    }

    @Test
    public void favouriteTogglesAndTheButtonFollows() throws Exception {
        CenterDetail detail = open(2);
        // The starting state is read, not assumed; the test toggles twice so centre 2 ends as it
        // began.
        boolean was = hasBackground(detail.favoriteCenter, R.drawable.favouritebtnon);
        detail.favoriteCenter.performClick();
        quiet();
        assertEquals(!was, hasBackground(detail.favoriteCenter, R.drawable.favouritebtnon));
        // A freshly opened screen must agree, which shows the change was stored by the server and
        // not only drawn.
        assertEquals(!was, hasBackground(open(2).favoriteCenter, R.drawable.favouritebtnon));
        detail.favoriteCenter.performClick();
        quiet();
        assertEquals(was, hasBackground(detail.favoriteCenter, R.drawable.favouritebtnon));
    }

    @Test
    public void beenHereRecordsTheVisitAndOpensTheReviewButton() throws Exception {
        CenterDetail detail = open(6);
        assertEquals(View.GONE, detail.addReview.getVisibility());
        detail.beenHere.performClick();
        quiet();
        assertEquals(View.VISIBLE, detail.addReview.getVisibility());
        assertEquals(View.VISIBLE, detail.reviewTxt.getVisibility());
        assertTrue(hasBackground(detail.beenHere, R.drawable.buttonon));
        // A newly opened screen also shows the review button, so the visit was stored.
        assertEquals(View.VISIBLE, open(6).addReview.getVisibility());
        // the reload must not add the centre's four services a second time
        detail.viewMoreCategories.performClick();
        // Four services, the centre's full list, so the reload after been here did not append them
        // again.
        assertEquals(4, ((List<?>) shadowOf(detail).getNextStartedActivity().getSerializableExtra("EXTRA_CENTER_CATEGORIES_DETAIL")).size());
    }

    @Test
    public void callPicksANumberLogsTheCallAndOpensTheDialer() throws Exception {
        CenterDetail detail = open(1);
        detail.callCenter.performClick();
        Dialog phones = ShadowDialog.getLatestDialog();
        assertEquals(detail.getString(R.string.center_phones), ((TextView) phones.findViewById(R.id.tv_title)).getText().toString());
        ListView list = (ListView) phones.findViewById(R.id.lv_items);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 picks the second of the two numbers; the view argument may be null because
        // the click listener only needs the position.
        list.performItemClick(null, 1, 1);
        assertFalse(phones.isShowing());
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:01001234567", dial.getDataString());
        quiet();
        assertTrue(finished.contains("https://centers.example/app/service/web/center/log-phone"));
        // Handling the log request's answer raised no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void directionsOpenMapsAndHoursMarkToday() throws Exception {
        CenterDetail detail = open(7);
        detail.checkInCenter.performClick();
        Intent map = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("com.google.android.apps.maps", map.getPackage());
        // The URI has the device fix as origin, then the centre's coordinates and name as the q
        // label, with the comma encoded as %2C and spaces as %20, and zoom 16.
        assertEquals("geo:30.0666,31.2001?q=29.9668%2C30.9276(October%20Tow%20and%20Lift)&z=16", map.getDataString());

        detail.openHourBtn.performClick();
        Dialog hours = ShadowDialog.getLatestDialog();
        assertEquals(detail.getString(R.string.working_hours), ((TextView) hours.findViewById(R.id.tv_title)).getText().toString());
        ListView list = (ListView) hours.findViewById(R.id.lv_items);
        assertEquals(7, list.getAdapter().getCount());
        // Rows must carry English full day names, or no row would match today.
        String today = LocalDate.now().getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH);
        int accent = ContextCompat.getColor(detail, R.color.colorAccent);
        for (int i = 0; i < 7; i++) {
            View row = list.getAdapter().getView(i, null, list);
            String day = ((TextView) row.findViewById(R.id.tv_day)).getText().toString();
            assertEquals("00:00", ((TextView) row.findViewById(R.id.tv_time_from)).getText().toString());
            // Exactly the row for today has a ColorDrawable background in the accent colour; every
            // other row must not.
            assertEquals(day.equals(today), row.getBackground() instanceof ColorDrawable && ((ColorDrawable) row.getBackground()).getColor() == accent);
        }
    }

    @Test
    public void brandAndServiceDialogsAndTheirMoreScreens() throws Exception {
        CenterDetail tyres = open(3);
        tyres.firstBrandIv.performClick();
        assertEquals("Brand: Corolla|Camry|Yaris", listDialog());
        tyres.firstServiceIv.performClick();
        assertEquals("Category: New tyres|Tyre repair|Wheel balancing", listDialog());
        tyres.viewMoreBrand.performClick();
        CenterDetailBrands brands = Robolectric.buildActivity(CenterDetailBrands.class, shadowOf(tyres).getNextStartedActivity()).setup().get();
        // All five brands are listed here, unlike the three slots on the detail screen.
        assertEquals(5, brands.brandRecyclerView.getAdapter().getItemCount());
        tap(brands.brandRecyclerView, 1);
        assertEquals("Brands: Elantra|Accent|Tucson", listDialog());
        // The brand at position 4 has no models, so a toast appears instead of a dialog.
        tap(brands.brandRecyclerView, 4);
        assertEquals(brands.getString(R.string.no_models), ShadowToast.getTextOfLatestToast());

        CenterDetail care = open(6);
        care.viewMoreCategories.performClick();
        CenterDetailCategories services = Robolectric.buildActivity(CenterDetailCategories.class, shadowOf(care).getNextStartedActivity()).setup().get();
        assertEquals(4, services.categoryRecyclerView.getAdapter().getItemCount());
        tap(services.categoryRecyclerView, 0);
        assertEquals("Services: Shock absorbers|Steering", listDialog());
        // The service at position 3 has no sub-categories, so a toast appears instead of a dialog.
        tap(services.categoryRecyclerView, 3);
        assertEquals(services.getString(R.string.no_suncategories), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imagesOpenTheGridAndThePagerAndShareSendsTheLogo() throws Exception {
        CenterDetail detail = open(1);
        detail.imageList.performClick();
        CenterImageActivity grid = Robolectric.buildActivity(CenterImageActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals(3, grid.imageRecyclerView.getAdapter().getItemCount());
        tap(grid.imageRecyclerView, 1);
        CenterSingleImageActivity pager = Robolectric.buildActivity(CenterSingleImageActivity.class, shadowOf(grid).getNextStartedActivity()).setup().get();
        assertEquals(3, pager.imagePager.getAdapter().getCount());
        assertEquals("center_1_2.png", pager.imageList.get(0).getArguments().getString("ARG_IMAGE"));

        detail.centerLogoDetail.performClick();
        // Tapping the logo opens the image screen with a one-item list holding only the logo.
        assertEquals("[center_1_logo.png]", shadowOf(detail).getNextStartedActivity().getSerializableExtra("EXTRA_CENTER_IMAGES_DETAIL").toString());

        // Share sends the logo bitmap, so the test waits for it before tapping.
        TestSupport.idleUntil(() -> detail.mBitmap != null);
        detail.share.performClick();
        // The started intent wraps the real ACTION_SEND intent, which is read from EXTRA_INTENT.
        Intent send = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Al Amal Service Center", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/png", send.getType());
        assertTrue(send.hasExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void refusedReviewEmptyReviewAndRepeatedRating() throws Exception {
        // no review before "been here": the button stays hidden, and its handler refuses
        CenterDetail notVisited = open(4);
        assertEquals(View.GONE, notVisited.addReview.getVisibility());
        notVisited.addReview.performClick();
        assertEquals(notVisited.getString(R.string.been_here), lastMessage());

        // an empty review is refused and not sent
        CenterDetail visited = open(5);
        visited.beenHere.performClick();
        quiet();
        visited.addReview.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_submit).performClick();
        quiet();
        assertEquals(visited.getString(R.string.empty_value), lastMessage());
        assertFalse(finished.contains("https://centers.example/app/service/web/center/review"));

        // once rated, the dialog only shows the rating and its button refuses
        CenterDetail stale = open(8);
        // stale was opened before this rating and is left alone, so it still offers rating later.
        CenterDetail detail = open(8);
        detail.rateCenter.performClick();
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.rb_rate_center)).setRating(4f);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        quiet();
        detail.rateCenter.performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        RatingBar bar = (RatingBar) again.findViewById(R.id.rb_rate_center);
        // The bar is now read-only and shows the stored 4.
        assertTrue(bar.isIndicator());
        assertEquals(4f, bar.getRating(), 0f);
        Button submit = (Button) again.findViewById(R.id.btn_submit);
        assertEquals(View.GONE, submit.getVisibility());
        // The button is hidden but its handler still runs on a click, and it refuses with
        // rate_before.
        submit.performClick();
        assertEquals(detail.getString(R.string.rate_before), lastMessage());

        // a screen opened before that rating still offers it, and the server refuses
        stale.rateCenter.performClick();
        // The first submit, at the default one star, reveals the reason field and the second sends
        // it; the server's refusal comes back as a toast, not an error dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_reason)).setText("Again");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        quiet();
        assertEquals("You have already rated this centre", ShadowToast.getTextOfLatestToast());
    }

    /** Opens CenterDetail with the Center a centre list passes (its id, lat and lng) and waits for its answers. */
    private CenterDetail open(int centerId) throws Exception {
        // Only id, lat and lng are set, as a centre list passes them, so everything else on screen
        // must come from the details request.
        Center center = new Gson().fromJson("{\"id\":" + centerId + ",\"lat\":\"30.0\",\"lng\":\"31.0\"}", Center.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CenterDetail.class).putExtra("EXTRA_CATEGORIES_DETAIL", center);
        CenterDetail detail = Robolectric.buildActivity(CenterDetail.class, intent).setup().get();
        quiet();
        return detail;
    }

    /** Waits until every request the app sent has been answered and handled. */
    private void quiet() throws Exception {
        // Polls through TestSupport.idleUntil; zero means every request queued so far has
        // finished.
        TestSupport.idleUntil(() -> inFlight.get() == 0);
    }

    /** What the swipe layout does when the list is pulled up from its bottom: spin, then tell its listener. */
    private void pullUp(CenterDetail detail) throws Exception {
        // The spinner is turned on first, as the gesture would, so a later check can show the
        // activity switched it off itself.
        detail.swipeReviewContainer.setRefreshing(true);
        // The library keeps its listener in a private field, so it is read by reflection from
        // mListener.
        SwipyRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(detail.swipeReviewContainer, "mListener");
        listener.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        quiet();
    }

    private static void tap(RecyclerView list, int position) throws Exception {
        // A view holder exists only after the RecyclerView has laid out that row, so the tap waits
        // for it.
        TestSupport.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The showing list dialog as "title: item|item". */
    private static String listDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.lv_items);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // String.valueOf turns any item into its text, whatever its type.
            items.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        // With title "Brand" and items a and b this gives "Brand: a|b".
        return ((TextView) dialog.findViewById(R.id.tv_title)).getText() + ": " + String.join("|", items);
    }

    /** The message of the newest error dialog (BaseActivity.startErrorDialog) that is showing. */
    private static String lastMessage() {
        // Walks from newest to oldest and skips dialogs that are dismissed or lack
        // tv_error_message, such as list and rate dialogs; returns null when none qualifies.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            TextView message = (TextView) shown.get(i).findViewById(R.id.tv_error_message);
            if (shown.get(i).isShowing() && message != null) {
                return message.getText().toString();
            }
        }
        return null;
    }

    private static String texts(TextView... views) {
        List<String> texts = new ArrayList<>();
        for (TextView view : views) {
            texts.add(view.getText().toString());
        }
        // Empty texts are kept, so a blank slot shows as an extra bar, as in a trailing "|".
        return String.join("|", texts);
    }

    private static boolean hasBackground(View view, int drawable) {
        // Drawables from the same resource share one ConstantState, so comparing them shows which
        // resource the background came from; a view with no background throws
        // NullPointerException.
        return view.getBackground().getConstantState() == ContextCompat.getDrawable(view.getContext(), drawable).getConstantState();
    }
}
