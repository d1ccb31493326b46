/*
 * Shows a four-column grid of center images whose list arrives in the launching intent, and opens
 * the full-screen pager when one is tapped. onCreate reads the list, then initViews finds the
 * recycler and toolbar views, assignViews builds the grid and its click handler, and
 * initEventDriven wires back and menu. The view lookups must come first because the later two
 * steps use them. The visit is logged to Firebase Analytics as a select-content event.
 */
package evbevel.app3altareek.user.user3altarek;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import evbevel.app3altareek.user.user3altarek.adabter.ImageAdapter;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

public class CenterImageActivity extends BaseActivity {

    TextView mTitle;
    FrameLayout back;
    FrameLayout menu;

    RecyclerView imageRecyclerView;
    ImageAdapter mImageAdapter;
    /**
     * Image entries as strings from the intent; they are passed on unchanged to the single-image
     * screen.
     */
    ArrayList<String> allImages;
    private FirebaseAnalytics mFirebaseAnalytics;

    public CenterImageActivity() {
        super(R.layout.activity_center_image, false);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before assignViews builds the adapter from it.
        allImages = (ArrayList<String>) getIntent().getSerializableExtra("EXTRA_CENTER_IMAGES_DETAIL");

        Fabric.with(this, new Crashlytics());

        initViews();
        assignViews();
        initEventDriven();

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "5");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "centerImage");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");

        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

    }

    private void initViews() {
        imageRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_image);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            mTitle = (TextView) toolbar.findViewById(R.id.tv_title);
            back = (FrameLayout) toolbar.findViewById(R.id.iv_back);
            menu = (FrameLayout) toolbar.findViewById(R.id.iv_menu);
        }
    }

    private void assignViews() {
        imageRecyclerView.setHasFixedSize(true);
        // Four thumbnails per row.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 4);
        imageRecyclerView.setLayoutManager(mLayoutManager);
        imageRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mImageAdapter = new ImageAdapter(allImages, this, new ImageAdapter.BrandOnClickHolder() {
            @Override
            public void onClick(ImageAdapter.ImageHolder vh, int position) {

                // Sends the whole list plus the tapped index; CenterSingleImageActivity reads both
                // keys and puts that image on the first page. Tapping the third thumbnail, for
                // example, sends position 2.
                Intent imageIntent = new Intent(CenterImageActivity.this, CenterSingleImageActivity.class);
                imageIntent.putExtra("EXTRA_CENTER_IMAGES_DETAIL", allImages);
                imageIntent.putExtra("EXTRA_CENTER_IMAGES", position);
                startActivity(imageIntent);

            }
        });
        imageRecyclerView.setAdapter(mImageAdapter);
        // mTitle was found in initViews and is set here, after the adapter.
        mTitle.setText(R.string.imges);

    }

    private void initEventDriven() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the declared parent activity and finishes this screen.
                NavUtils.navigateUpFromSameTask(CenterImageActivity.this);

            }
        });

        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is shown by BaseActivity.
                showMenu();

            }
        });
    }

}
