/*
 * Shows a two-column grid of service categories handed over in the launching intent and, when a
 * category with subcategories is tapped, lists those subcategories by title in a dialog. onCreate
 * starts crash reporting, reads the category list, then calls initViews, assignViews and
 * initEventDriven in turn. The last two use the toolbar views found by the first, and assignViews
 * builds the adapter from the list just read. The screen view is then reported to Firebase
 * Analytics as a select-content event.
 */
package evbevel.app3altareek.user.user3altarek;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import evbevel.app3altareek.user.user3altarek.adabter.AllCategoryAdapter;
import evbevel.app3altareek.user.user3altarek.models.Categories;
import evbevel.app3altareek.user.user3altarek.models.Title;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

public class CenterDetailCategories extends BaseActivity {

    TextView mTitle;
    FrameLayout back;
    FrameLayout menu;

    RecyclerView categoryRecyclerView;
    AllCategoryAdapter mCategoryListAdapter;
    /**
     * Categories from the intent extra; the adapter draws from it, and the click handler looks up
     * the tapped category by the same index.
     */
    ArrayList<Categories> categoryList;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Passes this screen's layout to BaseActivity to inflate; the boolean's effect is defined in
     * BaseActivity.
     */
    public CenterDetailCategories() {
        super(R.layout.activity_center_detail_categories, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initializes Crashlytics through Fabric before the rest of the setup runs.
        Fabric.with(this, new Crashlytics());

        // Must be read before assignViews, which hands this list to the adapter; the key must
        // match the one the launching screen used.
        categoryList = (ArrayList<Categories>) getIntent().getSerializableExtra("EXTRA_CENTER_CATEGORIES_DETAIL");

        initViews();
        assignViews();
        initEventDriven();

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Only the item name differs from the events logged by the brand and image screens.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "5");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "centerDetailCategories");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");

        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

    }

    private void initViews() {
        categoryRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_categories);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // setSupportActionBar makes the toolbar the action bar, so this check passes once it is
        // set; only then are the title and button views looked up for the later steps.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            mTitle = (TextView) toolbar.findViewById(R.id.tv_title);
            back = (FrameLayout) toolbar.findViewById(R.id.iv_back);
            menu = (FrameLayout) toolbar.findViewById(R.id.iv_menu);
        }
    }

    private void assignViews() {
        categoryRecyclerView.setHasFixedSize(true);
        // Two columns per row, so five categories take three rows, with the last one half filled.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        categoryRecyclerView.setLayoutManager(mLayoutManager);
        categoryRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mCategoryListAdapter = new AllCategoryAdapter(categoryList, this, new AllCategoryAdapter.AllCategoryOnClickHolder() {
            @Override
            public void onClick(AllCategoryAdapter.AllCategoryViewHolder vh, int position) {
                // A category whose subcategory list is empty shows a toast rather than opening a
                // dialog with nothing in it.
                if (categoryList.get(position).getSubCategories().size() > 0) {
                    startSubCategoriesDialog(categoryList.get(position).getSubCategories());
                } else {
                    Toast.makeText(CenterDetailCategories.this, R.string.no_suncategories, Toast.LENGTH_LONG).show();
                }

            }
        });

        categoryRecyclerView.setAdapter(mCategoryListAdapter);

        mTitle.setText(R.string.service);
    }

    private void initEventDriven() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes up to the parent activity declared for this screen, finishing this one.
                NavUtils.navigateUpFromSameTask(CenterDetailCategories.this);

            }
        });

        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu itself is shown by BaseActivity.
                showMenu();
            }
        });
    }

    /**
     * Reuses the shared list dialog layout, titled for center categories, to list each
     * subcategory's title.
     */
    protected void startSubCategoriesDialog(ArrayList<Title> categories) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        View dialogView = getLayoutInflater().inflate(R.layout.center_detail_list_dialog, null);
        dialogBuilder.setView(dialogView);

        // Created up front and kept final so the item click listener below can close it.
        final AlertDialog mAlertDialog = dialogBuilder.create();

        ListView subCategoryListView = (ListView) dialogView.findViewById(R.id.lv_items);
        TextView textView = (TextView) dialogView.findViewById(R.id.tv_title);
        textView.setText(R.string.center_categories);

        // Titles are copied in the same order as the subcategories, so list row i shows the title
        // of categories.get(i).
        ArrayList<String> subCategoryTitles = new ArrayList<String>();
        for (int i = 0; i < categories.size(); i++) {
            subCategoryTitles.add(categories.get(i).getTitle());
        }

        final ArrayAdapter adapter = new ArrayAdapter<String>(this,
                R.layout.list_item, subCategoryTitles);
        subCategoryListView.setAdapter(adapter);
        subCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A tap on any row just cancels the dialog; which row was tapped has no further
                // effect.
                mAlertDialog.cancel();
            }
        });

        // Nothing is shown until this call, and a fresh dialog is built on every tap of a
        // category.
        mAlertDialog.show();
    }

}
