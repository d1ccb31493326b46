/*
 * Shows a grid of brands passed in through the launching intent and, when a brand is tapped, lists
 * its models in a dialog. onCreate reads the brand list first. initViews then finds the toolbar
 * views, assignViews builds the four-column grid and its adapter from that list, and
 * initEventDriven wires the toolbar buttons, so the three must run in that order. Each visit to
 * the screen is also logged as a Firebase Analytics select-content event.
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

import evbevel.app3altareek.user.user3altarek.adabter.BrandAdapter;
import evbevel.app3altareek.user.user3altarek.models.Brand;
import evbevel.app3altareek.user.user3altarek.models.Title;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

public class CenterDetailBrands extends BaseActivity {

    TextView mTitle;
    FrameLayout back;
    FrameLayout menu;

    RecyclerView brandRecyclerView;
    BrandAdapter mBrandAdapter;
    /**
     * Brand list read from the intent extra in onCreate; the adapter and the click handler both
     * index into this same list.
     */
    ArrayList<Brand> brandsList;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Hands this screen's layout resource to BaseActivity, which inflates it; the meaning of the
     * flag is defined there.
     */
    public CenterDetailBrands() {
        super(R.layout.activity_center_detail_brands, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before assignViews runs, because the adapter is built from this list; the sender
        // must put an ArrayList under this exact key.
        brandsList = (ArrayList<Brand>) getIntent().getSerializableExtra("EXTRA_CENTER_BRAND_DETAIL");

        // Starts Crashlytics crash reporting through Fabric.
        Fabric.with(this, new Crashlytics());

        initViews();
        assignViews();
        initEventDriven();

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Parameters for the select-content event; the item name tells this screen apart from the
        // other center detail screens, which log the same id and content type.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "5");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "centerDeatilBrands");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");

        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

    }

    private void initViews() {
        brandRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_brands);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The title, back and menu views are looked up only when the toolbar has become the
        // support action bar; assignViews and initEventDriven use them afterwards.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            mTitle = (TextView) toolbar.findViewById(R.id.tv_title);
            back = (FrameLayout) toolbar.findViewById(R.id.iv_back);
            menu = (FrameLayout) toolbar.findViewById(R.id.iv_menu);
        }

    }

    private void assignViews() {
        // Changes to the items don't resize the RecyclerView itself, so it can skip a full layout
        // pass.
        brandRecyclerView.setHasFixedSize(true);
        // Four columns, so a list of ten brands fills two full rows and two cells of a third.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 4);
        brandRecyclerView.setLayoutManager(mLayoutManager);
        brandRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mBrandAdapter = new BrandAdapter(brandsList, this, new BrandAdapter.BrandOnClickHolder() {
            @Override
            public void onClick(BrandAdapter.BrandHolder vh, int position) {

                // position is the tapped cell's index into brandsList; a brand with no models gets
                // a toast instead of an empty dialog.
                if (brandsList.get(position).getModels().size() > 0) {
                    startBrandDialog(brandsList.get(position).getModels());
                } else {
                    Toast.makeText(CenterDetailBrands.this, R.string.no_models, Toast.LENGTH_LONG).show();
                }


            }
        });

        brandRecyclerView.setAdapter(mBrandAdapter);

        mTitle.setText(R.string.brand);
    }

    private void initEventDriven() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the parent activity declared for this screen and finishes this one.
                NavUtils.navigateUpFromSameTask(CenterDetailBrands.this);

            }
        });

        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the menu provided by BaseActivity.
                showMenu();

            }
        });
    }

    /**
     * Builds and shows a one-shot dialog listing the given models by title.
     */
    protected void startBrandDialog(ArrayList<Title> models) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        View dialogView = getLayoutInflater().inflate(R.layout.center_detail_list_dialog, null);
        dialogBuilder.setView(dialogView);

        // The dialog is created before the list listener is set so that the listener can capture
        // it and close it.
        final AlertDialog mAlertDialog = dialogBuilder.create();

        ListView modelListView = (ListView) dialogView.findViewById(R.id.lv_items);
        TextView textView = (TextView) dialogView.findViewById(R.id.tv_title);
        textView.setText(R.string.center_brand);

        // ArrayAdapter shows plain strings, so each model is reduced to its title, keeping the
        // order of the models list.
        ArrayList<String> modelTitles = new ArrayList<String>();
        for (int i = 0; i < models.size(); i++) {
            modelTitles.add(models.get(i).getTitle());
        }

        // The list_item layout must be a single TextView for this ArrayAdapter constructor.
        final ArrayAdapter adapter = new ArrayAdapter<String>(this,
                R.layout.list_item, modelTitles);
        modelListView.setAdapter(adapter);
        modelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Tapping any model only closes the dialog; the chosen position is not used.
                mAlertDialog.cancel();
            }
        });

        mAlertDialog.show();
    }

}
