package evbevel.app3altareek.user.user3altarek;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import evbevel.app3altareek.user.user3altarek.models.Categories;
import evbevel.app3altareek.user.user3altarek.models.Center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Categories (menu "categories"): the grid and its banner, a category's chips and centres, their map and their
 * filter, against the backend stand-in. The category used is "Car Paint": in data.json its centres are Heliopolis
 * Auto Paint (sub-categories full paint, dent repair, polishing; Kia and Nissan; cars from 2000) and Smouha Auto
 * Center (full paint, dent repair; Toyota, Nissan and Chevrolet; cars from 2002).
 */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    /**
     * Both Car Paint centres, in the order the list shows them; the assertions compare whole
     * lists, so order matters.
     */
    private static final List<String> PAINT_CENTRES = Arrays.asList("Heliopolis Auto Paint", "Smouha Auto Center");

    private AllCategoryListActivity grid;
    private Intent opened;
    private ListSubCategoryActivity category;

    @BeforeClass
    public static void backend() throws Exception {
        TestSupport.startBackend();
    }

    /** Opens the categories screen as the menu does, waits for its grid, then taps "Car Paint". */
    @Before
    public void openCarPaint() throws Exception {
        grid = Robolectric.buildActivity(AllCategoryListActivity.class).setup().get();
        // Six is the whole category list, and child 3 is Car Paint in that order (see the titles
        // asserted below).
        TestSupport.idleUntil(() -> grid.allCategoryRecyclerView.getChildCount() == 6);
        grid.allCategoryRecyclerView.getChildAt(3).performClick();
        opened = shadowOf(grid).getNextStartedActivity();
        category = Robolectric.buildActivity(ListSubCategoryActivity.class, opened).setup().get();
        // Waits for both the centre rows and the map, because tests read either the list or the
        // markers straight away.
        TestSupport.idleUntil(() -> category.centerRecyclerView.getChildCount() == 2 && category.mapReady);
    }

    @Test
    public void gridShowsTheCategoriesUnderTheBannerAndOpensOne() throws Exception {
        // Picasso hands loaded images to the screen in batches 200 ms apart, so the clock has to run on.
        TestSupport.idleUntil(() -> {
            // Each check moves the clock 100 ms, so Picasso's 200 ms batch is eventually
            // delivered; with a frozen clock the loop would never end.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Drawable banner = grid.iv_logo_adv2.getDrawable();
            // The placeholder shows first, so a drawable that is merely non-null does not mean the
            // banner has loaded.
            return banner != null && !sameDrawable(banner, R.drawable.placeholderbanner);
        });
        assertEquals(Arrays.asList("Car Lifting", "Suspension", "Spare Parts", "Car Paint", "Tyres", "Car Electrics"),
                texts(grid.allCategoryRecyclerView, R.id.tv_title_category_list));
        assertEquals(ListSubCategoryActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Car Paint", ((Categories) opened.getSerializableExtra("EXTRA_CATEGORIES_DETAIL")).getTitle());
        assertEquals("Car Paint", category.mTitle.getText().toString());
    }

    @Test
    public void chipsListTheirCentresAndACentreOpensItsDetail() throws Exception {
        assertEquals(Arrays.asList("All", "Full paint", "Dent repair", "Polishing"),
                texts(category.categoryRecyclerView, R.id.tv_title_list_subcategory));
        assertEquals(PAINT_CENTRES, texts(category.centerRecyclerView, R.id.tv_title_center_list));

        // Child 3 is Polishing (child 0 is All), and only Heliopolis offers polishing.
        category.categoryRecyclerView.getChildAt(3).performClick();
        waitForAnswer();
        assertEquals(Arrays.asList("Heliopolis Auto Paint"), centres());
        // Only the tapped chip takes the yellow background; All loses it.
        assertEquals(Arrays.asList(false, false, false, true), selectedChips());

        category.centerRecyclerView.getChildAt(0).performClick();
        assertOpensCentre("Heliopolis Auto Paint");
    }

    @Test
    public void mapShowsTheCentresAndAnInfoWindowOpensOne() {
        category.map.performClick();
        assertEquals(View.VISIBLE, category.mapView.getVisibility());
        assertEquals(View.GONE, category.centerRecyclerView.getVisibility());

        List<Marker> markers = category.m_map.getMarkers();
        // Three markers: the user's position plus one for each centre.
        assertEquals(3, markers.size());
        // Marker 0 is the user's position, which has no info window, so tapping it returns null.
        assertNull(category.m_map.tapMarker(markers.get(0))); // where the user is: no info window
        assertEquals(30.0911, markers.get(1).getPosition().latitude, 1e-6); // Heliopolis
        assertEquals(31.2156, markers.get(2).getPosition().latitude, 1e-6); // Smouha
        View window = category.m_map.tapMarker(markers.get(2));
        assertEquals("Smouha Auto Center", ((TextView) window.findViewById(R.id.tv_center_name_map)).getText().toString());

        category.m_map.tapInfoWindow(markers.get(2));
        assertOpensCentre("Smouha Auto Center");
    }

    @Test
    public void filterShowsOnlyTheCentresForTheBrandModelAndYear() throws Exception {
        category.filter.performClick();
        // Toyota with a 2005 car matches only Smouha, which lists Toyota and takes cars from 2002.
        select(category.spinnerBrand, "Toyota");
        select(category.spinnerModel, "Corolla");
        category.et_year.setText("2005");
        category.tv_submit.performClick();
        waitForAnswer();
        assertEquals(View.GONE, category.filterView.getVisibility());
        assertEquals(Arrays.asList("Smouha Auto Center"), centres());
    }

    @Test
    public void resetLeavesNoYearInTheFilter() throws Exception {
        category.filter.performClick();
        select(category.spinnerBrand, "Kia");
        // Kia with a 1999 car matches nothing, because Heliopolis takes Kia only from 2000.
        category.et_year.setText("1999");
        category.tv_submit.performClick();
        waitForAnswer();
        assertEquals(Collections.emptyList(), centres());

        category.filter.performClick();
        // After the reset, Kia alone must find Heliopolis, so the 1999 year has to be cleared, not
        // just left in the field.
        category.btn_reset.performClick();
        select(category.spinnerBrand, "Kia");
        category.tv_submit.performClick();
        waitForAnswer();
        assertEquals(Arrays.asList("Heliopolis Auto Paint"), centres());
    }

    @Test
    public void filterAsksForABrandAndAYearFrom1900ToNow() throws Exception {
        category.filter.performClick();
        // With no brand chosen, the submit is refused before the year is looked at.
        category.tv_submit.performClick();
        assertEquals(category.getString(R.string.brandcenter_error), errorDialogText());

        select(category.spinnerBrand, "Toyota");
        // the field takes a year's four digits, so a longer number is a refused year, not a crash
        category.et_year.setText("12345678901");
        category.tv_submit.performClick();
        assertEquals("Enter valid year", errorDialogText());
        // 1899 is one below the lowest year accepted.
        category.et_year.setText("1899");
        category.tv_submit.performClick();
        assertEquals("Enter valid year", errorDialogText());
        assertEquals(View.VISIBLE, category.filterView.getVisibility());
        // A refused submit keeps the filter open and leaves the list as it was.
        assertEquals(PAINT_CENTRES, centres());

        // The refused year holds no later submit whose year field is empty.
        category.btn_reset.performClick();
        select(category.spinnerBrand, "Kia");
        category.tv_submit.performClick();
        waitForAnswer();
        assertEquals(View.GONE, category.filterView.getVisibility());
        assertEquals(Arrays.asList("Heliopolis Auto Paint"), centres());
    }

    @Test
    public void pullingPastTheLastCentreSaysNoResultAndAddsNothing() throws Exception {
        // Calls the layout's private listener directly, as a pull from the bottom would.
        ReflectionHelpers.<SwipyRefreshLayout.OnRefreshListener>getField(category.swipeContainer, "mListener")
                .onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        waitForAnswer();
        // Car Paint has no page after its two centres, so the answer is "no result" and the list
        // keeps its two.
        assertEquals(category.getString(R.string.no_result), errorDialogText());
        assertEquals(PAINT_CENTRES, centres());
    }

    private void assertOpensCentre(String title) {
        Intent detail = shadowOf(category).getNextStartedActivity();
        assertEquals(CenterDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(title, ((Center) detail.getSerializableExtra("EXTRA_CATEGORIES_DETAIL")).getTitle());
    }

    /** The titles of the centres the list holds, those scrolled out of sight too. */
    private List<String> centres() {
        // Reads the activity's data list rather than the rows, so centres scrolled out of view are
        // counted too.
        List<String> titles = new ArrayList<>();
        for (Center centre : category.centers)
            titles.add(centre.getTitle());
        return titles;
    }

    private List<Boolean> selectedChips() {
        List<Boolean> selected = new ArrayList<>();
        for (int i = 0; i < category.categoryRecyclerView.getChildCount(); i++)
            selected.add(sameDrawable(category.categoryRecyclerView.getChildAt(i).findViewById(R.id.clickCenter).getBackground(),
                    R.drawable.subcategory_yellow));
        return selected;
    }

    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return texts;
    }

    /** Whether the drawable came from that resource: the app's resources share one constant state per drawable. */
    private boolean sameDrawable(Drawable drawable, int id) {
        return drawable != null && drawable.getConstantState() == grid.getResources().getDrawable(id).getConstantState();
    }

    /** Picks the spinner item with that title once the spinner has items, as a finger on its drop-down would. */
    private static void select(Spinner spinner, String title) throws Exception {
        TestSupport.idleUntil(() -> spinner.getCount() > 1);
        // If titles repeat, the last match wins; if none matches, the selection is left as it was.
        for (int i = 0; i < spinner.getCount(); i++)
            if (title.equals(spinner.getItemAtPosition(i)))
                spinner.setSelection(i);
        // setSelection posts the selected-item callback; idling runs it before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the request behind the latest progress dialog is answered and its result drawn. */
    private static void waitForAnswer() throws Exception {
        // The dialog is captured before waiting, so a dialog shown later is not mistaken for this
        // one; call this right after the action that shows it.
        Dialog progress = ShadowDialog.getLatestDialog();
        TestSupport.idleUntil(() -> !progress.isShowing());
        // One more idle lets the answer's handler finish drawing the result after the dialog
        // closes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String errorDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails if the latest dialog has no tv_error_message view.
        return ((TextView) dialog.findViewById(R.id.tv_error_message)).getText().toString();
    }
}
