/*
 * Lists the service centers of one category, passed in through the intent, as a horizontal strip
 * of sub-category chips over a two-column grid, and can switch to a map or open a brand/model/year
 * filter panel. On startup assignViews calls getSubCategories, and its response adds the chips and
 * calls getCategorieCenter. getCategorieCenter posts a search request and appends each returned
 * Center to the shared centers list, which feeds both the grid adapter and addMarker. The fields
 * subId, brndId, modId and year hold the current query, so pull-to-refresh and filter submit reuse
 * them. initViews must run before assignViews and initEventDriven, because they use the views it
 * looks up. Map actions wait for onMapReady.
 */
package evbevel.app3altareek.user.user3altarek;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.squareup.picasso.Picasso;

import evbevel.app3altareek.user.user3altarek.Utilities.Helpers;
import evbevel.app3altareek.user.user3altarek.Utilities.SessionManager;
import evbevel.app3altareek.user.user3altarek.Utilities.TrackGPS;
import evbevel.app3altareek.user.user3altarek.adabter.CategoryListAdapter;
import evbevel.app3altareek.user.user3altarek.adabter.CenterListAdapter;
import evbevel.app3altareek.user.user3altarek.models.Brand;
import evbevel.app3altareek.user.user3altarek.models.Categories;
import evbevel.app3altareek.user.user3altarek.models.Center;
import evbevel.app3altareek.user.user3altarek.models.ErrorModel;
import evbevel.app3altareek.user.user3altarek.models.Model;
import evbevel.app3altareek.user.user3altarek.models.SubCategory;
import evbevel.app3altareek.user.user3altarek.models.Title;
import evbevel.app3altareek.user.user3altarek.webservice.WebServicesFunctions;

import io.fabric.sdk.android.Fabric;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as the OnMapReadyCallback in onCreate, so the map arrives
 * asynchronously in onMapReady.
 */
public class ListSubCategoryActivity extends BaseActivity implements OnMapReadyCallback {

    private static final String TAG = ListSubCategoryActivity.class.getName();
    public CategoryListAdapter mCategoryListAdapter;
    public CenterListAdapter mCenterListAdapter;
    public RecyclerView categoryRecyclerView;
    public RecyclerView centerRecyclerView;
    /**
     * Backs the chip adapter. When the server returns sub-categories, index 0 is a synthetic "all"
     * chip with id -1, and the server's entries follow it.
     */
    public ArrayList<Categories> cateogrylist;
    /**
     * Accumulates pages of centers; cleared when a chip is tapped or a filter is submitted, so
     * refreshes append to what is already shown.
     */
    public ArrayList<Center> centers;
    //    subcategory
    public ArrayList<Title> subcategorylist;
    FrameLayout map;
    ImageView map_icon;
    FrameLayout filter;
    LinearLayout mapView;
    FrameLayout menu;
    TextView mTitle;
    Toolbar toolbar;
    LinearLayout centerPopUp;
    TextView centerDes;
    TextView centerName;
    TextView centerHours;
    RatingBar centerRate;
    ImageView iv_modelop;
    /**
     * Stays null until onMapReady. addMarker and flyTo dereference it, and they are reached only
     * after is_map is true, which the map toggle sets only once mapReady is true.
     */
    GoogleMap m_map;
    LinearLayout filterView;
    /**
     * Category id read from the intent. Both the sub-category request and the center request send
     * it as categoryId.
     */
    int id;
    int currentId;
    FrameLayout back;
    MapFragment mapFragment;
    TextView mCenter;
    private FirebaseAnalytics mFirebaseAnalytics;
    private TrackGPS gps;
    /**
     * Maps a marker id to the Center it was drawn for, and is rebuilt on each addMarker. The
     * current-location marker is never added, so looking it up returns null.
     */
    HashMap<String, Center> markerHolderMap;
    private HashMap<Integer, Marker> mHashMap;
    ImageView iv_logo_category;
    SwipyRefreshLayout swipeContainer;
    /**
     * The selected chip's id, with -1 meaning all sub-categories. Pull-to-refresh and filter
     * submit both send it.
     */
    int subId;
    int helpersubid;
    Categories category;
    SubCategory subcategory;
    int pagination;
    // filter
    Spinner spinnerBrand;
    Spinner spinnerModel;
    ArrayAdapter<String> spinnerBrndAdapter;
    ArrayAdapter<String> spinnerModAdapter;
    TextView tv_mod;
    Button btn_reset;
    /**
     * brndId, modId and year hold the filter. The value 0 means unset, and getCategorieCenter
     * leaves out any key whose value is 0.
     */
    int brndId;
    int modId;
    int year;
    TextView tv_submit;
    EditText et_year;
    /**
     * brandArray and sbrandArray run in parallel, but sbrandArray holds a placeholder at index 0.
     * So spinner position p maps to brandArray.get(p - 1).
     */
    ArrayList<Brand> brandArray = new ArrayList<Brand>();
    /**
     * Created fresh by callApiModel for each brand. It pairs with sModelArray, using the same
     * offset of one.
     */
    ArrayList<Model> modelArray = null;
    ArrayList<String> sbrandArray = new ArrayList<String>();
    ArrayList<String> sModelArray = new ArrayList<String>();
    TextView tv_nores;
    /**
     * Set once in initViews, and only when GPS can supply a location. Otherwise they stay 0.0, and
     * that value is what the center request and the current-location marker use.
     */
    double latitude, longitude;
    /**
     * Set to true only in onMapReady. The map toggle ignores taps until then.
     */
    boolean mapReady = false;
    boolean validyear = true;
    /**
     * True while the map view is shown. A center response then redraws the markers as well as the
     * grid.
     */
    boolean is_map = false;
    /**
     * Page size, sent as "limit" in both the sub-category request and the center request.
     */
    int limit = 10;

    public ListSubCategoryActivity() {
        super(R.layout.activity_list_sub_category, false);
    }

    /**
     * Reads the Categories extra before assignViews, because assignViews uses its title and
     * because getSubCategories sends the id field. The listeners in initEventDriven are attached
     * only after assignViews has created the lists they touch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        initViews();

        Fabric.with(this, new Crashlytics());
        // The intent must carry a Categories under this key; if the extra is missing, getId is
        // called on null.
        category = (Categories) getIntent().getSerializableExtra("EXTRA_CATEGORIES_DETAIL");
        id = category.getId();
        category.getSponsorCategory();
        assignViews();
        // Loads the category's sponsor banner from the backend path. The placeholder banner shows
        // while the image is loading.
        Picasso.with(this)
                .load("https://backend.example/app/" + category.getSponsorCategory())
                .placeholder(R.drawable.placeholderbanner)
                .into(iv_logo_category);
        Log.e("testff", "fff");
        initEventDriven();
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // Until onMapReady fires, m_map stays null and mapReady stays false.
        mapFragment.getMapAsync(ListSubCategoryActivity.this);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Logs one select_content analytics event with fixed item id, name and content type values
        // for this screen.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "5");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "listsubcategory");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

    }


    /**
     * Looks up every view this activity uses and builds the two filter spinner adapters. It also
     * installs the toolbar and takes a single GPS reading. The toolbar children (title, back,
     * menu, map, filter) are assigned only when a support action bar exists, and later code uses
     * them without a null check.
     */
    private void initViews() {

        categoryRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_category);
        centerRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_center);
        centerPopUp = (LinearLayout) findViewById(R.id.ln_pop_up);
        mapView = (LinearLayout) findViewById(R.id.ln_map);
        filterView = (LinearLayout) findViewById(R.id.ly_filter);
        centerName = (TextView) findViewById(R.id.tv_center_name_map);
        centerDes = (TextView) findViewById(R.id.tv_distance_center_map);
        centerHours = (TextView) findViewById(R.id.tv_open_hour_map);
        swipeContainer = (SwipyRefreshLayout) findViewById(R.id.swipe_search_container);
        centerRate = (RatingBar) findViewById(R.id.rtb_rate_center_map);
        tv_mod = (TextView) findViewById(R.id.tv_mod);
        iv_logo_category = (ImageView) findViewById(R.id.iv_logo_category);
        spinnerBrand = (Spinner) findViewById(R.id.spin_brand);
        spinnerModel = (Spinner) findViewById(R.id.spin_model);
        iv_modelop = (ImageView) findViewById(R.id.iv_modelop);
        btn_reset = (Button) findViewById(R.id.btn_reset);
        et_year = (EditText) findViewById(R.id.et_year);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_nores = (TextView) findViewById(R.id.tv_nores);
        mCenter = (TextView) findViewById(R.id.tv_noC_center);
        // An ArrayAdapter built from a List works on that same list object. So later additions to
        // sbrandArray followed by notifyDataSetChanged appear in the spinner.
        spinnerBrndAdapter = new ArrayAdapter<String>(this,
                R.layout.custom_filter_spinner,
                sbrandArray);
        spinnerModAdapter = new ArrayAdapter<String>(this, R.layout.custom_filter_spinner, sModelArray);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            mTitle = (TextView) toolbar.findViewById(R.id.tv_title);
            back = (FrameLayout) toolbar.findViewById(R.id.iv_back);
            menu = (FrameLayout) toolbar.findViewById(R.id.iv_menu);
            map = (FrameLayout) toolbar.findViewById(R.id.iv_map);
            filter = (FrameLayout) toolbar.findViewById(R.id.iv_filter);
            map_icon = (ImageView) toolbar.findViewById(R.id.iv_s_map);
            map.setVisibility(View.VISIBLE);
            filter.setVisibility(View.VISIBLE);

        }
        // Location is sampled only here. The one later GPS read is the fallback camera move in
        // getCategorieCenter.
        gps = new TrackGPS(ListSubCategoryActivity.this);
        // Check if GPS enabled

        if (gps.canGetLocation()) {

            longitude = gps.getLongitude();
            latitude = gps.getLatitude();

        } else {

            // Can't get location.
            // Ask user to enable GPS/network in settings.
            gps.showSettingsAlert();
        }
    }


    /**
     * Creates the chip list and the center list and binds them to their adapters. It then starts
     * the first sub-category load with cursor 0 and wires pull-to-refresh to fetch the next page
     * of centers.
     */
    private void assignViews() {
        mTitle.setText(category.getTitle());
        cateogrylist = new ArrayList<>();
        centers = new ArrayList<>();
        categoryRecyclerView.setHasFixedSize(true);
        categoryRecyclerView.setLayoutManager(new LinearLayoutManager(ListSubCategoryActivity.this, LinearLayoutManager.HORIZONTAL, false));
        // A chip tap marks only the tapped chip as selected and empties centers. It then loads
        // page 0 for that chip with no brand, model or year in the request. brndId, modId and year
        // keep their values, though, so a later refresh sends them again.
        mCategoryListAdapter = new CategoryListAdapter(cateogrylist, ListSubCategoryActivity.this, new CategoryListAdapter.CategoryOnClickHolder() {
            @Override
            public void onClick(CategoryListAdapter.CategoryViewHolder vh, int position) {

                for (Categories categories : cateogrylist) {

                    categories.setIsSelected(false);

                }
                cateogrylist.get(position).setIsSelected(true);
                mCategoryListAdapter.notifyDataSetChanged();
                Log.e("idcategory", "" + cateogrylist.get(position).getId());
                centers.clear();
                getCategorieCenter(cateogrylist.get(position).getId(), 0, 0, 0, 0);
                centerPopUp.setVisibility(View.GONE);
                // subId is stored after the request is sent. The request itself already used the
                // chip's id directly.
                subId = cateogrylist.get(position).getId();
                helpersubid = subId;
            }
        });
        categoryRecyclerView.setAdapter(mCategoryListAdapter);
        // A cursor of 0 makes the response clear the chip list first, and the response then loads
        // the first page of centers.
        getSubCategories(0);
        // center
        centerRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(ListSubCategoryActivity.this, 2);
        centerRecyclerView.setLayoutManager(mLayoutManager);
        centerRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mCenterListAdapter = new CenterListAdapter(centers, ListSubCategoryActivity.this, new CenterListAdapter.CenterOnClickHolder() {
            @Override
            public void onClick(CenterListAdapter.CenterViewHolder vh, int position) {
                Intent centerDetailIntent = new Intent(ListSubCategoryActivity.this, CenterDetail.class);
                // putExtra accepts the Center only because Center is Serializable or Parcelable.
                // The detail screen reads it under the same key name used for the category.
                centerDetailIntent.putExtra("EXTRA_CATEGORIES_DETAIL", centers.get(position));
                startActivity(centerDetailIntent);
            }
        });
        centerRecyclerView.setAdapter(mCenterListAdapter);
        swipeContainer.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // The direction check only logs, so a swipe from either end loads the next page.
                if (SwipyRefreshLayoutDirection.BOTTOM == swipeContainer.getDirection()) {
                    Log.e("MainActivity", "bottom ");
                }
                getCategorieCenter(subId, brndId, modId, year,
                        centers.isEmpty() ? 0 : centers.get(centers.size() - 1).getLastId());
            }

        });
    }


    /**
     * Wires the toolbar buttons, the filter spinners, the year field, reset and submit. Together
     * they switch between three views: the list, the map and the filter panel.
     */
    private void initEventDriven() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter panel is checked first, since opening it hides the map view. Closing
                // it brings back the list, the chips, and the map and filter buttons.
                if (filterView.getVisibility() == View.VISIBLE) {

                    filterView.setVisibility(View.GONE);
                    tv_submit.setVisibility(View.GONE);
                    mTitle.setText(category.getTitle());
                    mapView.setVisibility(View.GONE);
                    centerRecyclerView.setVisibility(View.VISIBLE);
                    categoryRecyclerView.setVisibility(View.VISIBLE);
                    map.setVisibility(View.VISIBLE);
                    filter.setVisibility(View.VISIBLE);

                } else if (mapView.getVisibility() == View.VISIBLE) {
                    // Clearing is_map stops later center responses from redrawing markers while
                    // the list is shown.
                    is_map = false;
                    mapView.setVisibility(View.GONE);
                    centerRecyclerView.setVisibility(View.VISIBLE);
                    categoryRecyclerView.setVisibility(View.VISIBLE);
                    filter.setVisibility(View.VISIBLE);
                    menu.setVisibility(View.VISIBLE);
                    map.setVisibility(View.VISIBLE);
                    centerPopUp.setVisibility(View.GONE);
                    map_icon.setBackground(getResources().getDrawable(R.drawable.mapm));
                } else {

                    finish();
                }
            }
        });
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });

        map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to the map happens only once the map is ready, and a tap before that
                // does nothing. Markers are drawn only when some centers are loaded; otherwise the
                // map keeps whatever it showed before.
                if (!is_map) {
                    if (mapReady) {
                        is_map = true;
                        centerRecyclerView.setVisibility(View.GONE);
                        map_icon.setBackground(getResources().getDrawable(R.drawable.listm));
                        mapView.setVisibility(View.VISIBLE);
                        if(centers.size()>0) {
                            addMarker();
                        }

                    }

                } else {
                    is_map = false;
                    centerRecyclerView.setVisibility(View.VISIBLE);
                    mapView.setVisibility(View.GONE);
                    centerPopUp.setVisibility(View.GONE);
                    map_icon.setBackground(getResources().getDrawable(R.drawable.mapm));
                }

            }
        });
        // Opening the filter hides the list, the chips, the map, and the map and filter buttons.
        // It also titles the screen for filtering.
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapView.setVisibility(View.GONE);
                centerRecyclerView.setVisibility(View.GONE);
                categoryRecyclerView.setVisibility(View.GONE);
                filterView.setVisibility(View.VISIBLE);
                tv_submit.setVisibility(View.VISIBLE);
                mTitle.setText(R.string.filtercenter);
                filter.setVisibility(View.GONE);
                map.setVisibility(View.GONE);
                // Both lists being empty means the brands have never been fetched. The placeholder
                // goes in first, so it sits at index 0 and the brand titles arrive after it.
                if (sbrandArray.size() == 0 && brandArray.size() == 0) {
                    sbrandArray.add(getString(R.string.select_filter_subcategory));
                    callApiBrand();
                } else {

                    // Later openings rebuild the spinner over the same sbrandArray, using the
                    // platform layouts, with no new request.
                    fillSpinner(spinnerBrand, sbrandArray);
                }
            }
        });

        spinnerBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder. Position p picks brandArray.get(p - 1); for
                // example, the third entry, position 2, uses brandArray.get(1). It then shows the
                // model spinner and fetches that brand's models.
                if (brandArray.size() > 0 && position > 0) {
                    brndId = brandArray.get(position - 1).getId();
                    spinnerModel.setBackgroundColor(getResources().getColor(R.color.white));
                    tv_mod.setTextColor(getResources().getColor(R.color.black));
                    btn_reset.setTextColor(getResources().getColor(R.color.black));
                    iv_modelop.setBackground(getResources().getDrawable(R.drawable.model));
                    spinnerModel.setVisibility(View.VISIBLE);
                    callApiModel(brndId);
                }
                // Returning to the placeholder clears both brand and model, because a model only
                // makes sense under a brand.
                if (position == 0) {
                    spinnerModel.setVisibility(View.GONE);
                    brndId = 0;
                    modId = 0;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerModel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Uses the same offset of one as the brand spinner. Choosing the placeholder
                // clears modId.
                if (modelArray.size() > 0 && position > 0) {
                    modId = modelArray.get(position - 1).getId();
                }
                if (position == 0) {
                    modId = 0;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        et_year.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the Done action unconsumed, so the keyboard's default
                // handling still runs. Submit parses the year field again in any case.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (!et_year.getText().toString().equals("")) {
                        year = Integer.parseInt(et_year.getText().toString());
                        Log.e("years", "" + year);
                        btn_reset.setTextColor(getResources().getColor(R.color.black));
                    }
                }
                return handled;
            }
        });
        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zeros the whole filter, resets both spinners to their placeholders and empties
                // the year field. It also greys the model and reset controls, but it does not
                // reload centers.
                brndId = modId = year = 0;
                spinnerBrand.setSelection(0);
                spinnerModel.setSelection(0);
                et_year.getText().clear();
                iv_modelop.setBackground(getResources().getDrawable(R.drawable.modelopacity));
                spinnerModel.setVisibility(View.GONE);
                tv_mod.setTextColor(getResources().getColor(R.color.gray_transparent));
                btn_reset.setTextColor(getResources().getColor(R.color.gray_transparent));
            }
        });

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A brand is required. The year is optional, but when given it must lie between
                // 1900 and the current calendar year; for example, 1899 is rejected and 1900 is
                // accepted.
                if (brndId == 0) {
                    startErrorDialog(getString(R.string.brandcenter_error));
                } else {
                    if (!et_year.getText().toString().equals("")) {
                        year = Integer.parseInt(et_year.getText().toString());
                        Calendar calendar = Calendar.getInstance();
                        int currentyear = calendar.get(Calendar.YEAR);
                        if (year >= 1900 && year <= currentyear) {
                            validyear = true;
                        } else {
                            startErrorDialog("Enter valid year");
                            validyear = false;
                        }
                    } else {
                        // An empty field means no year filter, so year is 0 and the key is left
                        // out of the request.
                        year = 0;
                        validyear = true;
                    }
                    if (validyear) {
                        categoryRecyclerView.setVisibility(View.VISIBLE);
                        centerRecyclerView.setVisibility(View.VISIBLE);
                        filterView.setVisibility(View.GONE);
                        tv_submit.setVisibility(View.GONE);
                        map.setVisibility(View.VISIBLE);
                        filter.setVisibility(View.VISIBLE);
                        mTitle.setText(category.getTitle());
                        // A fresh SubCategory whose id is only logged below.
                        subcategory = new SubCategory();
                        // A filter submit starts from cursor 0 and replaces the centers shown.
                        centers.clear();
                        // Sends the current subId, so the filter applies within the selected chip,
                        // or to all of them when subId is -1.
                        getCategorieCenter(subId, brndId, modId, year, 0);

                        Log.e("categoryidd", "" + subcategory.getId());
                    }
                }

            }
        });

    }

    /**
     * Gives the spinner a new adapter over the given list, using the platform's item and drop-down
     * layouts.
     */
    private void fillSpinner(Spinner s, ArrayList<String> array) {
        ArrayAdapter<String> catgadp = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, array);
        catgadp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s.setAdapter(catgadp);
    }

    /**
     * Requests one page of sub-categories for the category, sending language, user id, token,
     * cursor, limit and category id. The response rebuilds the chips and starts the center load. A
     * progress dialog stays up until either listener cancels it.
     */
    private void getSubCategories(final int pagination) {
        String url = "https://backend.example/app/service/web/categories/sub-category";
        JSONObject jsonObject = new JSONObject();
        final SessionManager sessionManager = new SessionManager();
        String Tokeny = sessionManager.UserTokenPref(ListSubCategoryActivity.this, "user_token_pref");
        try {
            final ProgressDialog progressDialog = ProgressDialog.show(ListSubCategoryActivity.this, "", getString(R.string.load));
            int idy = sessionManager.UserIdPref(ListSubCategoryActivity.this);
            jsonObject.put("lang", sessionManager.LanguagePref(ListSubCategoryActivity.this,"language_key_pref"));
            jsonObject.put("userId", idy);
            jsonObject.put("token", Tokeny);
            jsonObject.put("lastId", pagination);
            jsonObject.put("limit", limit);
            jsonObject.put("categoryId", id);
            Log.e("requestCategories", url);
            new WebServicesFunctions(ListSubCategoryActivity.this).sendPostJsonObjectRequestToWs(
                    url,
                    jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            progressDialog.cancel();
                            Log.e("responseList", response.toString());
                            // A cursor of 0 replaces the chips; any other cursor would append to
                            // them.
                            if (pagination == 0) {
                                cateogrylist.clear();
                            }
                            try {
                                int status = response.getInt("status");
                                if (status == 1) {
                                    JSONArray data = response.getJSONArray("data");
                                    if (data.length() == 0) {
                                        // With no sub-categories, centers are loaded for the whole
                                        // category. Since only -1 is left out, subCategoryId 0 is
                                        // sent, and subId keeps its earlier value.
                                        getCategorieCenter(0, 0, 0, 0, pagination);
                                    } else {

                                        // The "all" chip goes first and starts selected. Its id of
                                        // -1 makes getCategorieCenter leave out subCategoryId, and
                                        // storing it in subId lets refreshes keep the "all" query.
                                        Categories categoryAll = new Categories();
                                        categoryAll.setTitle(getString(R.string.all_subcategory));
                                        categoryAll.setIsSelected(true);
                                        categoryAll.setId(-1);
                                        cateogrylist.add(categoryAll);
                                        subId = categoryAll.getId();
                                        getCategorieCenter(categoryAll.getId(), 0, 0, 0, 0);
                                        if (categoryAll.getTitle().equals(getString(R.string.all_subcategory))) {
                                            Log.e("tesffffffffffft", "test");
                                        }


                                    }

                                    // Server entries are added after the "all" chip and start
                                    // unselected. If data is empty, the loop adds nothing.
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject jresponse = data.getJSONObject(i);

                                        Gson gson = new Gson();
                                        Categories category = gson.fromJson(jresponse.toString(), Categories.class);
                                        category.setIsSelected(false);

                                        cateogrylist.add(category);

                                    }
                                    mCategoryListAdapter.notifyDataSetChanged();


                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only a ParseError that carries a response body is read as JSON into
                    // ErrorModel, and its errors text is toasted. Every other failure goes to
                    // Helpers.handleVolleyError.
                    if (error != null && error.networkResponse != null && error.networkResponse.data != null && error instanceof ParseError) {
                        String responseBody = null;
                        try {
                            responseBody = new String(error.networkResponse.data, "UTF-8");
                            ErrorModel errorModel = new Gson().fromJson(responseBody, ErrorModel.class);
                            Toast.makeText(ListSubCategoryActivity.this, errorModel.getErrors(), Toast.LENGTH_LONG).show();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Helpers.handleVolleyError(error, ListSubCategoryActivity.this);
                    }
                    // The error is logged and the dialog is cancelled on both branches.
                    WebServicesFunctions.printError(error);
                    Log.e("error", "error");
                    progressDialog.cancel();
                }
            });

        } catch (JSONException e) {
            Log.e("json ex", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Posts a center search and appends the results to centers. It then refreshes the grid, and in
     * map mode redraws the markers and moves the camera. The pagination argument is the server
     * cursor, and 0 asks for the first page.
     */
    private void getCategorieCenter(int subid, int brandId, int modelId, int year, final int pagination) {
        String url = "https://backend.example/app/service/web/search/list-centers";
        JSONObject jsonObject = new JSONObject();
        final SessionManager sessionManager = new SessionManager();
        // Hides any earlier no-results label before each request.
        tv_nores.setVisibility(View.GONE);
        try {
            final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.load));
            int idy = sessionManager.UserIdPref(ListSubCategoryActivity.this);
            jsonObject.put("lang", sessionManager.LanguagePref(ListSubCategoryActivity.this,"language_key_pref"));
            jsonObject.put("userId", idy);
            String Tokeny = sessionManager.UserTokenPref(ListSubCategoryActivity.this, "user_token_pref");
            jsonObject.put("token", Tokeny);
            jsonObject.put("lastId", pagination);
            jsonObject.put("limit", limit);
            jsonObject.put("categoryId", id);
            // Sends the position from initViews, which is 0.0 when GPS had no location.
            jsonObject.put("currentLat", latitude);
            jsonObject.put("currentLng", longitude);
            // -1 stands for "all sub categories"
            if (subid != -1) {
                jsonObject.put("subCategoryId", subid);
            }
            // Each filter is sent only when it is non-zero. For example, brand 12, model 0 and
            // year 2015 sends brandId and year but no modelId.
            if (brandId != 0) {
                jsonObject.put("brandId", brandId);

            }
            if (modelId != 0) {
                jsonObject.put("modelId", modelId);
            }
            if (year != 0) {
                jsonObject.put("year", year);
            }
            Log.e("requestCenrerList", url);
            new WebServicesFunctions(ListSubCategoryActivity.this).sendPostJsonObjectRequestToWs(
                    url,
                    jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            progressDialog.cancel();

                            Log.e("responseCenterList", response.toString());
                            try {
                                int status = response.getInt("status");
                                if (status == 1) {
                                    JSONArray data = response.getJSONArray("data");

                                    // Results are appended in the order the server returns them.
                                    if (data.length() != 0) {

                                        for (int i = 0; i < data.length(); i++) {

                                            JSONObject jresponse = data.getJSONObject(i);

                                            Gson gson = new Gson();
                                            Center center = gson.fromJson(jresponse.toString(), Center.class);

                                            centers.add(center);

                                        }
                                    } else {
                                        // An empty page with nothing shown turns on the inline
                                        // no-results label. An empty page after earlier pages
                                        // shows the no_result dialog instead, and the loaded
                                        // centers stay.
                                        if (centers.size() == 0) {
                                            tv_nores.setVisibility(View.VISIBLE);
                                        } else {
                                            startErrorDialog(getString(R.string.no_result));
                                        }
                                    }
                                    mCenterListAdapter.notifyDataSetChanged();
                                    // In map mode, all markers are rebuilt from the full centers
                                    // list, not just the new page.
                                    if (is_map) {
                                        addMarker();
                                        // Moves the camera to the first center, or to a fresh GPS
                                        // fix when the list is empty or the first center has
                                        // no coordinates.
                                        if(centers.size()>0 && centers.get(0).getLat().length() > 0 && centers.get(0).getLng().length() > 0) {
                                            flyTo(Double.parseDouble(centers.get(0).getLat()), Double.parseDouble(centers.get(0).getLng()));
                                        }else {
                                            flyTo(gps.getLatitude(),gps.getLongitude());
                                        }
                                    } else {
                                        mCenterListAdapter.notifyDataSetChanged();
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    if (error != null && error.networkResponse != null && error.networkResponse.data != null && error instanceof ParseError) {
                        String responseBody = null;
                        try {
                            responseBody = new String(error.networkResponse.data, "UTF-8");
                            ErrorModel errorModel = new Gson().fromJson(responseBody, ErrorModel.class);
                            Toast.makeText(ListSubCategoryActivity.this, errorModel.getErrors(), Toast.LENGTH_LONG).show();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Helpers.handleVolleyError(error, ListSubCategoryActivity.this);
                    }
                    WebServicesFunctions.printError(error);
                    Log.e("error", "error");
                    progressDialog.cancel();
                }
            });
            // Runs right after the request call returns, not in the listeners. The swipe indicator
            // therefore stops at once, and the progress dialog covers the wait.
            swipeContainer.setRefreshing(false);
        } catch (JSONException e) {
            Log.e("json ex", e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Stores the map and sets mapReady; this is the only place either is set.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mapReady = true;
        m_map = googleMap;
    }

    /**
     * Fetches all brands and adds each one to brandArray and its title to sbrandArray behind the
     * placeholder. The spinner's adapter then shows them. It runs without a progress dialog.
     */
    private void callApiBrand() {
        JSONObject jsonObject = new JSONObject();
        spinnerBrndAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBrand.setAdapter(spinnerBrndAdapter);
        SessionManager sessionManager = new SessionManager();
        int idy = sessionManager.UserIdPref(ListSubCategoryActivity.this);
        try {
            jsonObject.put("userId", idy);
            String Tokeny = sessionManager.UserTokenPref(ListSubCategoryActivity.this, "user_token_pref");
            jsonObject.put("token", Tokeny);
            jsonObject.put("lang", sessionManager.LanguagePref(this,"language_key_pref"));
            Log.e("request_brand", "https://backend.example/app/service/web/search/brand");
            new WebServicesFunctions(ListSubCategoryActivity.this).sendPostJsonObjectRequestToWs(
                    "https://backend.example/app/service/web/search/brand",
                    jsonObject,
                    new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("responseList", response.toString());
                            try {
                                int status = response.getInt("status");
                                if (status == 1) {
                                    JSONArray data = response.getJSONArray("data");
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject jresponse = data.getJSONObject(i);
                                        Gson gson = new Gson();
                                        Brand brand = gson.fromJson(jresponse.toString(), Brand.class);
                                        brandArray.add(brand);
                                    }
                                    // This runs only while brandArray started out empty, so it
                                    // copies exactly the new titles. Spinner position p then
                                    // matches brandArray.get(p - 1).
                                    for (int i = 0; i < brandArray.size(); i++) {
                                        sbrandArray.add(brandArray.get(i).getTitle());
                                    }
                                    spinnerBrndAdapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                Log.e("error", "error" + e.getMessage());
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error != null && error.networkResponse != null && error.networkResponse.data != null && error instanceof ParseError) {
                        String responseBody = null;
                        try {
                            responseBody = new String(error.networkResponse.data, "UTF-8");
                            ErrorModel errorModel = new Gson().fromJson(responseBody, ErrorModel.class);
                            Toast.makeText(ListSubCategoryActivity.this, errorModel.getErrors(), Toast.LENGTH_LONG).show();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Helpers.handleVolleyError(error, ListSubCategoryActivity.this);
                    }
                    WebServicesFunctions.printError(error);
                    Log.e("error", "error");
                }
            });
        } catch (JSONException e) {
            Log.e("json ex", e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Reloads the model spinner for one brand. It starts a fresh modelArray, resets sModelArray to
     * just the placeholder, and appends that brand's model titles when the response arrives.
     */
    private void callApiModel(int brandId) {
        String url = "https://backend.example/app/service/web/search/models";
        JSONObject jsonObject = new JSONObject();
        modelArray = new ArrayList<Model>();
        spinnerModAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The adapter wraps sModelArray itself, so clear() already empties it. The explicit clear
        // after it finds an empty list.
        spinnerModAdapter.clear();
        sModelArray.clear();
        sModelArray.add(getString(R.string.select_filter_subcategory));
        spinnerModel.setAdapter(spinnerModAdapter);

        SessionManager sessionManager = new SessionManager();
        int idy = sessionManager.UserIdPref(ListSubCategoryActivity.this);
        try {
            jsonObject.put("userId", idy);
            String Tokeny = sessionManager.UserTokenPref(ListSubCategoryActivity.this, "user_token_pref");
            jsonObject.put("token", Tokeny);
            jsonObject.put("lang", sessionManager.LanguagePref(this,"language_key_pref"));
            jsonObject.put("brandId", brandId);
            Log.e("requestListmodel", url);
            new WebServicesFunctions(ListSubCategoryActivity.this).sendPostJsonObjectRequestToWs(
                    url,
                    jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("responseListmodel", response.toString());
                            try {
                                int status = response.getInt("status");
                                if (status == 1) {
                                    JSONArray data = response.getJSONArray("data");
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject jresponse = data.getJSONObject(i);
                                        Gson gson = new Gson();
                                        Model model = gson.fromJson(jresponse.toString(), Model.class);
                                        modelArray.add(model);
                                    }
                                    // modelArray is new for this call, so only this brand's models
                                    // are appended after the placeholder.
                                    for (int i = 0; i < modelArray.size(); i++) {
                                        sModelArray.add(modelArray.get(i).getTitle());
                                    }
                                    spinnerModAdapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error != null && error.networkResponse != null && error.networkResponse.data != null && error instanceof ParseError) {
                        String responseBody = null;
                        try {
                            responseBody = new String(error.networkResponse.data, "UTF-8");
                            ErrorModel errorModel = new Gson().fromJson(responseBody, ErrorModel.class);
                            Toast.makeText(ListSubCategoryActivity.this, errorModel.getErrors(), Toast.LENGTH_LONG).show();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Helpers.handleVolleyError(error, ListSubCategoryActivity.this);
                    }
                    WebServicesFunctions.printError(error);
                    Log.e("error", "error");
                }
            });
        } catch (JSONException e) {
            Log.e("json ex", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Parses the rating text and picks one of three square sizes: above 4 is large, above 2.1 is
     * medium, and anything else is small. For example, "4.5" gives large, "3" gives medium, and
     * "2.1" gives small. The bitmap is then scaled to that size without filtering.
     */
    private BitmapDescriptor getMarkerIconFromDrawable(Bitmap bitmap, String rates) {
        double rate = Double.parseDouble(rates);
        Log.e("rate", "rate is : " + rate);
        int iconSize;
        if (rate > 4) {
            iconSize = getResources().getDimensionPixelSize(R.dimen.map_icon_size_lar);
        } else if (rate > 2.1) {
            iconSize = getResources().getDimensionPixelSize(R.dimen.map_icon_size_mid);
        } else {
            iconSize = getResources().getDimensionPixelSize(R.dimen.map_icon_size_sm);
        }


        // marker size follows the center's rating
        @SuppressWarnings("SuspiciousNameCombination") Bitmap resizedBitmap =
                Bitmap.createScaledBitmap(bitmap, iconSize, iconSize, false);

        return BitmapDescriptorFactory.fromBitmap(resizedBitmap);
    }


    /**
     * Rebuilds the map from scratch. It clears the markers and the holder map, adds a tagged
     * marker at the stored location, and adds one rating-sized marker for each center that has
     * coordinates. The camera ends on the first center when it has coordinates, and otherwise on
     * the stored location.
     */
    public void addMarker() {
        markerHolderMap = new HashMap<>();
        markerHolderMap.clear();
        m_map.clear();
        Log.e("addMarker", "map");
        // The stored position from initViews, which is 0.0, 0.0 when GPS had none.
        Marker marker2 = m_map.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)));
        marker2.setTag("Current_Location");
        Log.e("yourlat", String.valueOf(latitude));
        Log.e("youlon", String.valueOf(longitude));
        // flyTo runs straight after and jumps the camera to the same point at zoom 13 with a
        // 45-degree tilt.
        m_map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
        flyTo(latitude, longitude);
        Marker marker;
        for (int i = 0; i < centers.size(); i++) {
            Log.e("your lat", centers.get(i).getLat() + " " + i);
            Log.e("your long", centers.get(i).getLng() + " " + i);

            // Centers with an empty lat or lng get no marker and no holder entry.
            if (centers.get(i).getLat().length() > 0 && centers.get(i).getLng().length() > 0) {
                double latt = Double.parseDouble(centers.get(i).getLat());
                double lng = Double.parseDouble(centers.get(i).getLng());
                // Only index 0 moves the camera. If the first center has no coordinates, the
                // camera stays on the user's location even when later centers have them.
                if (i == 0) {
                    flyTo(latt, lng);
                }


                // Every center marker uses the same drawable, and only the size changes with the
                // rating.
                Drawable myDrawable = getResources().getDrawable(R.drawable.knopon);
                Bitmap bitmap = ((BitmapDrawable) myDrawable).getBitmap();
                BitmapDescriptor markerIcon = getMarkerIconFromDrawable(bitmap, centers.get(i).getRating());
                marker = m_map.addMarker(new MarkerOptions()
                        .position(new LatLng(latt, lng))
                        .icon(markerIcon));
                markerHolderMap.put(marker.getId(), centers.get(i));

            }
        }

        // clicks on the current-location marker are consumed so no info window opens
        m_map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {
                // Returning true consumes the tap, while returning false lets the default
                // behaviour run for center markers.
                if (marker.getTag() != null && marker.getTag().equals("Current_Location")) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        // getInfoWindow supplies the whole window, so getInfoContents is never needed. The center
        // is found by marker id, and the hours show the opening time alone when the closing time
        // is empty, otherwise "from : to".
        m_map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                View view = getLayoutInflater().inflate(R.layout.map_info_window,
                        null);
                TextView centerName = (TextView) view.findViewById(R.id.tv_center_name_map);
                TextView centerDes = (TextView) view.findViewById(R.id.tv_distance_center_map);
                TextView centerHours = (TextView) view.findViewById(R.id.tv_open_hour_map);
                RatingBar centerRate = (RatingBar) view.findViewById(R.id.rtb_rate_center_map);
                final Center center = markerHolderMap.get(marker.getId());
                if (center != null) {
                    String dis = center.getDistance() + "Km";
                    String time;
                    if (center.getTime_to().equals("")) {
                        time = center.getTime_from();
                    } else {
                        time = center.getTime_from() + " : " + center.getTime_to();
                    }
                    // The rating must be numeric text; it is parsed with Float.parseFloat here, as
                    // it was for the marker size.
                    float rate = Float.parseFloat(center.getRating());
                    centerName.setText(center.getTitle());
                    centerDes.setText(dis);
                    centerHours.setText(time);
                    centerRate.setRating(rate);
                    // The click listener is replaced each time a window is built, so clicking a
                    // window opens the center whose window was built most recently.
                    m_map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick(Marker marker) {
                            Intent centerDetailIntent = new Intent(ListSubCategoryActivity.this, CenterDetail.class);
                            centerDetailIntent.putExtra("EXTRA_CATEGORIES_DETAIL", center);
                            startActivity(centerDetailIntent);
                        }
                    });
                } else {
                    // A marker with no center behind it gets its popup and info window hidden.
                    centerPopUp.setVisibility(View.GONE);
                    marker.hideInfoWindow();
                }
                return view;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
    }

    /**
     * Moves the camera at once, with no animation, to the given point at zoom 13, facing north and
     * tilted 45 degrees.
     */
    private void flyTo(double latitude, double longitude) {
        CameraPosition mCameraPosition = CameraPosition.builder()
                .target(new LatLng(latitude, longitude))
                .zoom(13)
                .bearing(0)
                .tilt(45)
                .build();

        m_map.moveCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));

    }
}
