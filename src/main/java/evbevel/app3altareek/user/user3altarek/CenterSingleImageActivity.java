/*
 * Shows center images as swipeable full-screen pages, starting with the image that was tapped on
 * the grid screen. onCreate reads the image list and the selected index from the intent. initViews
 * then finds the pager and toolbar views, assignViews builds one fragment per image with the
 * selected one first, and initEventDriven wires the toolbar buttons. The visit is logged to
 * Firebase Analytics as a select-content event.
 */
package evbevel.app3altareek.user.user3altarek;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import evbevel.app3altareek.user.user3altarek.adabter.ImagePageAdapter;
import evbevel.app3altareek.user.user3altarek.fragment.NewsSliderImageFragment;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

public class CenterSingleImageActivity extends BaseActivity {
    TextView mTitle;
    FrameLayout back;
    FrameLayout menu;

    private FirebaseAnalytics mFirebaseAnalytics;

    ArrayList<String> allImages;

    ViewPager imagePager;
    ImagePageAdapter mImagePageAdapter;
    /**
     * One page fragment per image, in display order rather than the order of allImages.
     */
    List<NewsSliderImageFragment> imageList;
    /**
     * Index into allImages of the image to show first.
     */
    int selectedImage;

    public CenterSingleImageActivity() {
        super(R.layout.activity_center_single_image, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());

        allImages = (ArrayList<String>) getIntent().getSerializableExtra("EXTRA_CENTER_IMAGES_DETAIL");
        // Defaults to 0 when the intent carries no index; both keys match those sent by
        // CenterImageActivity.
        selectedImage = getIntent().getIntExtra("EXTRA_CENTER_IMAGES", 0);
        Log.e("selected Image", "ff" + selectedImage);

        initViews();
        assignViews();
        initEventDriven();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "5");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "centersingleimage");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");

        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

    }

    private void initViews() {
        imagePager = (ViewPager) findViewById(R.id.viewpager);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            mTitle = (TextView) toolbar.findViewById(R.id.tv_title);
            back = (FrameLayout) toolbar.findViewById(R.id.iv_back);
            menu = (FrameLayout) toolbar.findViewById(R.id.iv_menu);

            mTitle.setText(R.string.imges);
        }
    }

    private void assignViews() {
        // The selected image is shown first, followed by the remaining images
        imageList = new ArrayList<>();
        // The selected image always goes on page 0, so the pager opens on it without setting a
        // current item. Each fragment gets an empty second argument and -1 as its third.
        imageList.add(NewsSliderImageFragment.newInstance(allImages.get(selectedImage), "", -1));
        // The rest keep their original order with the selected one skipped: for images a, b, c, d
        // and selectedImage 2, the pages are c, a, b, d.
        for (int i = 0; i < allImages.size(); i++) {
            if (selectedImage != i) {
                imageList.add(NewsSliderImageFragment.newInstance(allImages.get(i), "", -1));
            }

        }

        // The adapter gets the support fragment manager to host the page fragments.
        mImagePageAdapter = new ImagePageAdapter(getSupportFragmentManager(), imageList);
        imagePager.setAdapter(mImagePageAdapter);

    }

    private void initEventDriven() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes up to the declared parent activity and finishes this one.
                NavUtils.navigateUpFromSameTask(CenterSingleImageActivity.this);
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
