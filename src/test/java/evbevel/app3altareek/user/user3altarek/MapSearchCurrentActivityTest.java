/*
 * Tests the map that shows search results, reached the way a user reaches it: a search in
 * SearchActivity, then its map button. Most checks compare the centre ids behind the map's markers
 * with centre ids computed from a predicate, using helpers shared with SearchActivityTest. Markers
 * are tied back to centres through the activity's markerHolderMap, which is keyed by marker id.
 * Other tests cover the map's own keyword search and filter, its list and choose-a-point buttons,
 * and the no-result and refused-year replies. Every test needs a running backend and a logged-in
 * device with GPS, both set up before the tests run.
 */
package evbevel.app3altareek.user.user3altarek;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

import evbevel.app3altareek.user.user3altarek.models.Center;

import static evbevel.app3altareek.user.user3altarek.SearchActivityTest.answered;
import static evbevel.app3altareek.user.user3altarek.SearchActivityTest.centres;
import static evbevel.app3altareek.user.user3altarek.SearchActivityTest.dialogText;
import static evbevel.app3altareek.user.user3altarek.SearchActivityTest.fromHome;
import static evbevel.app3altareek.user.user3altarek.SearchActivityTest.has;
import static evbevel.app3altareek.user.user3altarek.SearchActivityTest.ids;
import static evbevel.app3altareek.user.user3altarek.SearchActivityTest.open;
import static evbevel.app3altareek.user.user3altarek.SearchActivityTest.pick;
import static evbevel.app3altareek.user.user3altarek.SearchActivityTest.search;
import static evbevel.app3altareek.user.user3altarek.SearchActivityTest.text;
import static evbevel.app3altareek.user.user3altarek.SearchActivityTest.title;
import static evbevel.app3altareek.user.user3altarek.SearchActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search results on the map: MapSearchCurrentActivity as SearchActivity's map button opens it. */
@RunWith(RobolectricTestRunner.class)
public class MapSearchCurrentActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        TestSupport.startBackend();
    }

    @Before
    public void device() throws Exception {
        // Each test starts from a logged-in session with a GPS location, as SearchActivityTest
        // prepares it.
        SearchActivityTest.loggedInWithGps();
    }

    @Test
    public void theCentresStandOnTheMapSizedByRatingAndTheirWindowOpensCenterDetail() throws Exception {
        MapSearchCurrentActivity map = fromList("");
        // The markers must stand for exactly the centres the activity holds, compared by id.
        assertEquals(ids(map.centers), ids(markerCentres(map)));
        // A search for the empty word is expected to put ten centres on the map.
        assertEquals(10, map.m_map.getMarkers().size());
        for (Marker marker : map.m_map.getMarkers()) {
            double rating = Double.parseDouble(map.markerHolderMap.get(marker.getId()).getRating());
            // The icon width depends on the rating: above 4.0 it is large, above 2.1 it is
            // mid-sized, otherwise small. A rating of exactly 4.0 gets the mid size and 2.1 gets
            // the small one, because both comparisons are strict.
            int size = map.getResources().getDimensionPixelSize(rating > 4.0 ? R.dimen.map_icon_size_lar
                    : rating > 2.1 ? R.dimen.map_icon_size_mid : R.dimen.map_icon_size_sm);
            assertEquals(size, marker.getIcon().getBitmap().getWidth());
        }

        Marker marker = map.m_map.getMarkers().get(2);
        Center centre = map.markerHolderMap.get(marker.getId());
        // tapMarker returns the info window the activity built for that marker, so its text views
        // can be read directly.
        View window = map.m_map.tapMarker(marker);
        assertEquals(centre.getTitle(), text(window, R.id.tv_center_name_map));
        // The distance is shown with "Km" appended and no space between them.
        assertEquals(centre.getDistance() + "Km", text(window, R.id.tv_distance_center_map));
        map.m_map.tapInfoWindow(marker);
        Intent started = shadowOf(map).getNextStartedActivity();
        assertEquals(CenterDetail.class.getName(), started.getComponent().getClassName());
        // The centre reaches CenterDetail as a serializable extra under "EXTRA_CATEGORIES_DETAIL";
        // only its id is compared.
        assertEquals(centre.getId(), ((Center) started.getSerializableExtra("EXTRA_CATEGORIES_DETAIL")).getId());
    }

    /** Its own keyword search and filter redraw the markers; its list button hands the search to SearchActivity. */
    @Test
    public void itsSearchAndFilterRedrawTheMarkersAndTheListButtonHandsThemBack() throws Exception {
        MapSearchCurrentActivity map = fromList("tyres");
        answered(() -> type(map.etSearchCenter, "car", EditorInfo.IME_ACTION_DONE));
        // The map's own search box replaces the markers with centres whose title contains "car".
        assertEquals(centres(c -> title(c).contains("car")), ids(markerCentres(map)));

        map.filter.performClick();
        // The category list is filled asynchronously, so the test waits until it has more than its
        // first entry before picking one.
        TestSupport.idleUntil(() -> map.sCategoryArray.size() > 1);
        pick(map.spinnerCategory, "Car Electrics");
        answered(map.tv_submit::performClick);
        // The expected set keeps both conditions: the earlier keyword and category 6, which this
        // test pairs with the "Car Electrics" pick.
        Set<Integer> expected = centres(c -> title(c).contains("car") && has(c, "categories", 6));
        assertEquals(expected, ids(markerCentres(map)));

        map.ivList.performClick();
        Intent list = shadowOf(map).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), list.getComponent().getClassName());
        // A one-element array serves as a holder, because the lambda passed to answered cannot
        // assign a local variable.
        SearchActivity[] search = new SearchActivity[1];
        answered(() -> search[0] = open(SearchActivity.class, list));
        // SearchActivity opened by the list button must show the same filtered centres that were
        // on the map, in its main list.
        assertEquals(expected, ids(search[0].centerArray));
        assertEquals(View.VISIBLE, search[0].mainSearch.getVisibility());
    }

    @Test
    public void choosingAPointOpensTheSearchMap() throws Exception {
        MapSearchCurrentActivity map = fromList("tyres");
        // The choose-a-point button opens SearchActivity in location mode: the map search and
        // location field are shown, and the keyword field and result list are hidden.
        map.ivReturnSearch.performClick();
        SearchActivity search = open(SearchActivity.class, shadowOf(map).getNextStartedActivity());
        assertEquals(View.VISIBLE, search.mapsearch.getVisibility());
        assertEquals(View.VISIBLE, search.et_searchloc.getVisibility());
        assertEquals(View.GONE, search.etSearch.getVisibility());
        assertEquals(View.GONE, search.mainSearch.getVisibility());
    }

    // ---- the branches the jobs rest on

    @Test
    public void theListButtonBeforeAnySearchGoesBack() throws Exception {
        MapSearchCurrentActivity map = fromList("tyres");
        // With no search made in the map's own box, the list button finishes the map rather than
        // starting SearchActivity, even though the map was opened from a "tyres" search.
        map.ivList.performClick();
        assertTrue(map.isFinishing());
    }

    @Test
    public void aWordWithoutMatchSaysNoDataAndClearsTheMap() throws Exception {
        MapSearchCurrentActivity map = fromList("tyres");
        // A word that matches nothing shows the data_not_found dialog, removes every marker, and
        // hides the filter button.
        answered(() -> type(map.etSearchCenter, "no such centre", EditorInfo.IME_ACTION_DONE));
        assertEquals(map.getString(R.string.data_not_found), dialogText());
        assertTrue(map.m_map.getMarkers().isEmpty());
        assertEquals(View.GONE, map.filter.getVisibility());
    }

    /** The map's filter sends its year unchecked; the server refuses one out of range and the app shows its message. */
    @Test
    public void aYearTheServerRefusesShowsItsMessage() throws Exception {
        MapSearchCurrentActivity map = fromList("tyres");
        map.filter.performClick();
        // The field is first set to empty so only "1800" stands in it when the filter is
        // submitted.
        type(map.et_year, "", EditorInfo.IME_ACTION_DONE);
        type(map.et_year, "1800", EditorInfo.IME_ACTION_DONE);
        answered(map.tv_submit::performClick);
        // Only the start of the server's message is checked.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The car year must be from 1900 to "));

        // the filter opened again shows no year and sends none
        map.filter.performClick();
        assertEquals("", map.et_year.getText().toString());
        answered(map.tv_submit::performClick);
        // A submit with no year must bring centres back, which proves the refused year was not
        // sent again.
        assertTrue(!map.centers.isEmpty());
    }

    /** MapSearchCurrentActivity as SearchActivity's map button opens it after a search for the word. */
    private static MapSearchCurrentActivity fromList(String word) throws Exception {
        SearchActivity search = fromHome();
        search(search, word);
        search.ivmap.performClick();
        Intent started = shadowOf(search).getNextStartedActivity();
        assertEquals(MapSearchCurrentActivity.class.getName(), started.getComponent().getClassName());
        // The intent is checked to target the map before the activity is built from it, so a wrong
        // target fails here and not later.
        return open(MapSearchCurrentActivity.class, started);
    }

    /**
     * Lists the centre behind each marker, in the map's marker order, by looking up its id in
     * markerHolderMap.
     */
    private static ArrayList<Center> markerCentres(MapSearchCurrentActivity map) {
        ArrayList<Center> shown = new ArrayList<>();
        for (Marker marker : map.m_map.getMarkers())
            shown.add(map.markerHolderMap.get(marker.getId()));
        return shown;
    }
}
