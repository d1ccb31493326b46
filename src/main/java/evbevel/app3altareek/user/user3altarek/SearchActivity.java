/*
 * Searches service centers on a server and shows the results in a two-column grid, with a map mode
 * for choosing the search point and a dialog for filters. The search point can come from intent
 * extras, from GPS through getLocation, from a geocoded place name, or from wherever the map
 * camera stops. Every one of these writes the shared latitude and longitude strings, and
 * callApiSearch sends them with each request. Results build up in centerArray: each new search
 * clears it first, while a pull on the swipe container sends the last item's id and appends the
 * next page. startDialog builds the filter dialog fresh each time; category, brand and district
 * titles are fetched once and reused, while sub-categories and models are fetched again whenever
 * their parent is picked.
 */
package evbevel.app3altareek.user.user3altarek;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import evbevel.app3altareek.user.user3altarek.Utilities.Helpers;
import evbevel.app3altareek.user.user3altarek.Utilities.SessionManager;
import evbevel.app3altareek.user.user3altarek.Utilities.TrackGPS;
import evbevel.app3altareek.user.user3altarek.adabter.CenterSearchListAdapter;
import evbevel.app3altareek.user.user3altarek.adabter.MyAdapter;
import evbevel.app3altareek.user.user3altarek.constant.Constant;
import evbevel.app3altareek.user.user3altarek.models.Brand;
import evbevel.app3altareek.user.user3altarek.models.Category;
import evbevel.app3altareek.user.user3altarek.models.Center;
import evbevel.app3altareek.user.user3altarek.models.District;
import evbevel.app3altareek.user.user3altarek.models.ErrorModel;
import evbevel.app3altareek.user.user3altarek.models.Model;
import evbevel.app3altareek.user.user3altarek.models.SubCategory;
import evbevel.app3altareek.user.user3altarek.webservice.WebServicesFunctions;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so that getMapAsync in onCreate can hand the map to onMapReady.
 * Nearly all state lives in package-private fields that the anonymous listeners below read and
 * write directly.
 */
public class SearchActivity extends BaseActivity implements OnMapReadyCallback {
    RecyclerView centerRecyclerView;
    CenterSearchListAdapter adapter;
    EditText etSearch;
    TextView mTitle;
    EditText et_searchloc;
    TextView tvRelevance, tvNoResult, tvRating, tvLocation, tv_curloc, tv_newloc;
    SwipyRefreshLayout swipeContainer;
    /**
     * userId and token are read from SessionManager in onCreate, and every request body sends
     * them.
     */
    int userId;
    /**
     * keyWords starts empty, so callApiSearch leaves the keyword out. The coordinates are kept as
     * strings because they go into the request unchanged; the map code parses them with
     * Float.parseFloat.
     */
    String token, keyWords = "", longitude = "", latitude = "";
    ArrayList<Center> centerArray = new ArrayList<>();
    ArrayList<Category> categoryArray = new ArrayList<>();
    ArrayList<Brand> brandArray = new ArrayList<>();
    ArrayList<District> districtArray = new ArrayList<>();
    /**
     * subArray and modelArray stay null until callApiSubCategory or callApiModel creates them. The
     * sub-category and model spinners get an adapter only inside those methods, so their selection
     * listeners run only after the lists exist.
     */
    ArrayList<SubCategory> subArray = null;
    ArrayList<Model> modelArray = null;

    /**
     * Backing lists for the filter spinner adapters. Index 0 holds the "select" placeholder and
     * index i + 1 holds the title of item i in the matching object list, so a spinner position p
     * maps to object p - 1.
     */
    ArrayList<String> sCategoryArray = new ArrayList<>();
    ArrayList<String> sbrandArray = new ArrayList<>();
    ArrayList<String> sdistrictArray = new ArrayList<>();
    ArrayList<String> sSubArray = new ArrayList<>();
    ArrayList<String> sModelArray = new ArrayList<>();
    /**
     * Drawable ids shown by the rating spinner. startDialog rebuilds this list with seven entries
     * every time the dialog opens.
     */
    ArrayList<Integer> sRatArray = new ArrayList<>();
    ArrayAdapter<String> spinnerCatAdapter, spinnerBrndAdapter, spinnerDisAdapter, spinnerSubAdapter, spinnerModAdapter, spinnerRatAdapter;
    /**
     * Filter ids picked in the dialog, where 0 means no choice. pagination is only ever set to 0
     * in the shown code, so it always asks for the first page. limit is the page size sent with
     * each search.
     */
    int catId, brndId, disId, subId, modId, year, rateId, pagination, limit = 10;
    FrameLayout back, menu, ivmap, filter, tb_back, menu_filter;
    TextView tv_submit;
    Toolbar toolbar;
    Button btn_reset;
    ImageView iv_viewlist, iv_viewmap, popDialog, ivClearTxt, iv_modelop, iv_subcategoryop;
    LinearLayout mainSearch, mapsearch;
    Spinner spinnerCategory, spinnerBrand, spinnerModel, spinnerDistrict, spinnerSubCategory, spinnerRate;
    EditText et_year;
    ImageView backFilter;
    TextView tv_cat, tv_mod;
    AlertDialog alertDialog;
    TrackGPS gps;
    /**
     * The sort flags hold the sort of the last search so a paging pull can repeat it. mapReady
     * turns true in onMapReady. validyear records whether the last submitted year passed the range
     * check.
     */
    boolean sortRelevance = false, sortLocation = false, sortRating = false, mapReady = false, validyear = true;
    GoogleMap m_map;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * The search layout id is passed to BaseActivity's constructor.
     */
    public SearchActivity() {
        super(R.layout.activity_search, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters here: initViews must find the views before eventDriven attaches
        // listeners to them, and checkData needs both because it changes visibility and may start
        // a search that uses the adapter and the swipe container.
        super.onCreate(savedInstanceState);
        // Starts crash reporting for this activity through Fabric with the Crashlytics kit.
        Fabric.with(this, new Crashlytics());
        userId = new SessionManager().UserIdPref(this);
        token = new SessionManager().UserTokenPref(this, "user_token_pref");
        initViews();
        eventDriven();
        // The map is loaded asynchronously. onMapReady stores m_map, so the handlers that use
        // m_map rely on it having arrived first; the map-view button checks mapReady.
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        // checkData fills latitude and longitude. onMapReady reads the same fields, so the map
        // uses these values if it arrives after this call.
        checkData();

        // Logs a SELECT_CONTENT analytics event with a fixed item id, item name and content type
        // each time the screen is created.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "5");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "search");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Holds the map fragment found in onCreate; only getMapAsync uses it.
     */
    MapFragment mapFragment;

    /**
     * Picks the starting mode from the intent extras, testing them in this order: current
     * coordinates, keyword, a filter set marked by "values", map mode marked by "newMap", and
     * otherwise an empty screen. The first three start a search sorted by location at once; the
     * last two wait for the user.
     */
    private void checkData() {
        if (getIntent().hasExtra("EXTRA_CURRENT_LATITUDE") && getIntent().hasExtra("EXTRA_CURRENT_LONGITUDE")) {
            // The coordinates arrive as Serializable Double objects, are unboxed, and are turned
            // into strings for the request; a value of 30.05 becomes "30.05". No GPS reading
            // happens in this branch, so the caller's coordinates are used as they are.
            latitude = String.valueOf(((Double) getIntent().getSerializableExtra("EXTRA_CURRENT_LATITUDE")).doubleValue());
            longitude = String.valueOf(((Double) getIntent().getSerializableExtra("EXTRA_CURRENT_LONGITUDE")).doubleValue());
            mainSearch.setVisibility(View.VISIBLE);
            ivClearTxt.setVisibility(View.GONE);
            // On a fresh launch every filter field is still 0 and keyWords is empty, so this asks
            // for the first unfiltered page sorted by location.
            callApiSearch(keyWords, catId, subId, disId, brndId, modId, year, pagination, false, true, false);
        } else if (getIntent().hasExtra("EXTRA_KEYWORD")) {
            // Reads GPS first so the keyword search carries the device position.
            getLocation();
            keyWords = (String) getIntent().getSerializableExtra("EXTRA_KEYWORD");
            AsyncHttpClient.log.e("word", keyWords);
            mainSearch.setVisibility(View.VISIBLE);
            ivClearTxt.setVisibility(View.GONE);
            // Passes literal zeros for the filters, so only the keyword and the position narrow
            // the search.
            callApiSearch(keyWords, 0, 0, 0, 0, 0, 0, pagination, false, true, false);
        } else if (getIntent().hasExtra("values")) {
            // The "values" extra only marks this branch; each filter comes from its own extra,
            // stored as a boxed Integer and unboxed by the cast. rateId is set here but not passed
            // as an argument; callApiSearch reads it from the field.
            keyWords = (String) getIntent().getSerializableExtra("keyWords");
            catId = (int) getIntent().getSerializableExtra("catId");
            subId = (int) getIntent().getSerializableExtra("subId");
            brndId = (int) getIntent().getSerializableExtra("brndId");
            modId = (int) getIntent().getSerializableExtra("modId");
            disId = (int) getIntent().getSerializableExtra("disId");
            year = (int) getIntent().getSerializableExtra("year");
            rateId = (int) getIntent().getSerializableExtra("rateId");
            // GPS is read after the filters are stored but before the search, so the request
            // carries the current position.
            getLocation();
            callApiSearch(keyWords, catId, subId, disId, brndId, modId, year, pagination, false, true, false);
            Log.e("aaaaaaaaaa", "here");
            mainSearch.setVisibility(View.VISIBLE);
            mapsearch.setVisibility(View.GONE);
            ivClearTxt.setVisibility(View.GONE);
        } else if (getIntent().hasExtra("newMap")) {
            getLocation();
            mainSearch.setVisibility(View.GONE);
            mapsearch.setVisibility(View.VISIBLE);
            iv_viewmap.setVisibility(View.GONE);
            iv_viewlist.setVisibility(View.VISIBLE);
            etSearch.setVisibility(View.GONE);
            et_searchloc.setVisibility(View.VISIBLE);
            ivClearTxt.setVisibility(View.GONE);

        } else {
            // When the global permission flag is not set, an error dialog is shown and fine
            // location is requested with request code 1, which onRequestPermissionsResult handles.
            // getLocation still runs right away, before the user has answered.
            if (!Constant.GPS_GRANTED) {
                startErrorDialog(getString(R.string.gps_error));
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        1);
            }
            getLocation();
            // No search has run in this branch, so the "no result" text is shown in place of the
            // empty grid.
            tvNoResult.setVisibility(View.VISIBLE);
            ivClearTxt.setVisibility(View.GONE);
        }

    }

    /**
     * Finds the views of the activity layout, sets up the results grid and the filter adapters,
     * and wires the toolbar buttons and the paging pull.
     */
    private void initViews() {
        centerRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_search);
        etSearch = (EditText) findViewById(R.id.et_search);
        tvRelevance = (TextView) findViewById(R.id.tv_revsearch);
        tvNoResult = (TextView) findViewById(R.id.tv_no_result);
        tvRating = (TextView) findViewById(R.id.tv_ratsearch);
        tvLocation = (TextView) findViewById(R.id.tv_locsearch);
        tv_curloc = (TextView) findViewById(R.id.tv_curloc);
        tv_newloc = (TextView) findViewById(R.id.tv_newloc);
        et_searchloc = (EditText) findViewById(R.id.et_searchloc);
        swipeContainer = (SwipyRefreshLayout) findViewById(R.id.swipe_search_container);
        mainSearch = (LinearLayout) findViewById(R.id.main_search);
        mapsearch = (LinearLayout) findViewById(R.id.map_search);
        ivClearTxt = (ImageView) findViewById(R.id.iv_clear_text);

        iv_viewmap = (ImageView) findViewById(R.id.iv_viewmap);
        iv_viewlist = (ImageView) findViewById(R.id.iv_viewlist);

        // The results grid has two columns.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        centerRecyclerView.setLayoutManager(mLayoutManager);

        // The adapter holds centerArray itself, so appending to that list and calling
        // notifyDataSetChanged is enough to update the grid. A tap opens CenterDetail with the
        // tapped Center as an extra.
        adapter = new CenterSearchListAdapter(this, centerArray, new CenterSearchListAdapter.CenterOnClickHolder() {
            @Override
            public void onClick(CenterSearchListAdapter.Holder vh, int position) {
                Intent centerDetailIntent = new Intent(SearchActivity.this, CenterDetail.class);
                // position indexes centerArray directly, so the list and the adapter must stay in
                // step.
                centerDetailIntent.putExtra("EXTRA_CATEGORIES_DETAIL", centerArray.get(position));
                startActivity(centerDetailIntent);
            }
        });
        centerRecyclerView.setAdapter(adapter);

        // Each adapter wraps one of the string lists above. Later code changes those same list
        // objects and calls notifyDataSetChanged instead of building new adapters.
        spinnerCatAdapter = new ArrayAdapter<String>(this, R.layout.custom_filter_spinner, sCategoryArray);
        spinnerBrndAdapter = new ArrayAdapter<String>(this, R.layout.custom_filter_spinner, sbrandArray);
        spinnerDisAdapter = new ArrayAdapter<String>(this, R.layout.custom_filter_spinner, sdistrictArray);
        spinnerSubAdapter = new ArrayAdapter<String>(this, R.layout.custom_filter_spinner, sSubArray);
        spinnerModAdapter = new ArrayAdapter<String>(this, R.layout.custom_filter_spinner, sModelArray);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar title and buttons are looked up only when the support action bar exists
        // after setSupportActionBar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            mTitle = (TextView) toolbar.findViewById(R.id.tv_title);

            mTitle = (TextView) toolbar.findViewById(R.id.tv_title);
            back = (FrameLayout) toolbar.findViewById(R.id.iv_back);
            menu = (FrameLayout) toolbar.findViewById(R.id.iv_menu);
            ivmap = (FrameLayout) toolbar.findViewById(R.id.iv_map);
            filter = (FrameLayout) toolbar.findViewById(R.id.iv_filter);
        }
        mTitle.setText(R.string.search);

        // A pull on the swipe container loads the next page, whichever direction it comes from;
        // the direction check only logs.
        swipeContainer.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (SwipyRefreshLayoutDirection.BOTTOM == swipeContainer.getDirection()) {
                    Log.e("MainActivity", "bottom ");

                }
                // The server pages by the id of the last item received, not by page number. If the
                // last Center reports lastId 57, the request sends lastId 57 and the answer is
                // appended. An empty list sends 0, which asks for the first page.
                int lastId = centerArray.isEmpty() ? 0 : centerArray.get(centerArray.size() - 1).getLastId();
                // Repeats the current keyword, filters and sort, so the next page continues the
                // same query.
                callApiSearch(keyWords, catId, subId, disId, brndId, modId, year, lastId, sortRelevance, sortLocation, sortRating);
            }

        });


    }

    /**
     * Called once the map is ready. It stores the map, drops a marker at the current point when
     * GPS permission is granted, and then moves the camera there.
     */
    @Override
    public void onMapReady(GoogleMap map) {

        mapReady = true;
        m_map = map;
        if (Constant.GPS_GRANTED) {
            m_map.addMarker(new MarkerOptions()
                    .position(new LatLng(Float.parseFloat(latitude), Float.parseFloat(longitude))));
        }
        // Each time the camera stops after a pan or zoom, its center becomes the search point. A
        // search from tv_newloc then uses the spot the user moved the map to.
        m_map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                LatLng latlng = m_map.getCameraPosition().target;
                latitude = String.valueOf(latlng.latitude);
                longitude = String.valueOf(latlng.longitude);
            }
        });
        flyTo();

    }

    /**
     * Moves the camera at once, with no animation, to the current latitude and longitude at zoom
     * 15, facing north and tilted 45 degrees. It needs m_map to be set already.
     */
    private void flyTo() {
        CameraPosition mCameraPosition =
                CameraPosition.builder().target(new LatLng(Float.parseFloat(latitude), Float.parseFloat(longitude)))
                        .zoom(15)
                        .bearing(0)
                        .tilt(45)
                        .build();
        m_map.moveCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));

    }


    /**
     * Posts one search request and appends the returned centers to centerArray. It never clears
     * the list itself; callers that start a new search clear it first, and paging calls pass the
     * last item's id as pagination.
     */
    private void callApiSearch(String keyword, int categoryId, int subCategoryId, int districtId, int brandId, int modelId, int year
            , int pagination, boolean sRev, boolean sLoc, boolean sRat) {
        // The pull for the next page reads these fields, so it keeps the sort this page is sent with.
        sortRelevance = sRev;
        sortLocation = sLoc;
        sortRating = sRat;
        // notifyDataSetChanged here redraws the grid at once when the caller has just cleared
        // centerArray, before the answer arrives.
        tvNoResult.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
        String url = "https://centers.example/app/service/web/search/list-centers";
        JSONObject jsonObject = new JSONObject();
        // Both the swipe spinner and a modal progress dialog are shown; the success and error
        // callbacks each dismiss both.
        swipeContainer.setRefreshing(true);
        try {
            // Declared final so the anonymous callbacks can cancel this dialog.
            final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.load));
            jsonObject.put("userId", userId);
            jsonObject.put("token", token);
            // The language preference is sent with each request.
            jsonObject.put("lang", new SessionManager().LanguagePref(this, "language_key_pref"));
            jsonObject.put("limit", limit);
            // lastId is the paging cursor: 0 for the first page, otherwise the last received
            // item's id, with at most limit (10) items per page.
            jsonObject.put("lastId", pagination);
            // The coordinates go out as strings, which are "0" and "0" when getLocation found no
            // GPS fix.
            jsonObject.put("currentLat", latitude);
            jsonObject.put("currentLng", longitude);
            // Zero or empty filter values are left out of the request so the server does not
            // filter on them. Id 0 therefore always means "not chosen".
            if (!keyword.equals(""))
                jsonObject.put("keyword", keyword);
            if (categoryId != 0)
                jsonObject.put("categoryId", categoryId);
            if (subCategoryId != 0)
                jsonObject.put("subCategoryId", subCategoryId);
            if (districtId != 0)
                jsonObject.put("districtId", districtId);
            if (brandId != 0)
                jsonObject.put("brandId", brandId);
            if (modelId != 0)
                jsonObject.put("modelId", modelId);
            if (year != 0)
                jsonObject.put("year", year);
            // The rating comes from the rateId field, not from a parameter, so every search uses
            // the rating picked most recently in the dialog.
            if (rateId != 0)
                jsonObject.put("rating", rateId);
            // A chosen sort goes out as the value 1 and the others are left out. The sort tabs set
            // exactly one flag; the starting searches set only sortLocation.
            if (sRev)
                jsonObject.put("sortRelevance", 1);
            if (sLoc)
                jsonObject.put("sortLocation", 1);
            if (sRat)
                jsonObject.put("sortRating", 1);
            Log.e("request", url);
            new WebServicesFunctions(this).sendPostJsonObjectRequestToWs(url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    JSONObject jresponse;
                    Log.e("responseList", response.toString());
                    // The progress indicators are stopped before parsing, so they go away even if
                    // parsing throws.
                    swipeContainer.setRefreshing(false);
                    progressDialog.cancel();
                    try {
                        // Any status other than 1 leaves the list unchanged and shows no message.
                        if (response.getInt("status") == 1) {
                            JSONArray data = response.getJSONArray("data");
                            // An empty page after earlier results means the end of the list: a "no
                            // more data" dialog appears and the filter and map buttons stay. An
                            // empty first page shows the "no result" text and hides the grid and
                            // both buttons.
                            if (data.length() == 0 && centerArray.size() > 0) {
                                startErrorDialog(getResources().getString(R.string.no_more_data));
                                filter.setVisibility(View.VISIBLE);
                                ivmap.setVisibility(View.VISIBLE);
                            } else if (data.length() == 0 && centerArray.size() == 0) {
                                tvNoResult.setVisibility(View.VISIBLE);
                                mainSearch.setVisibility(View.GONE);
                                filter.setVisibility(View.GONE);
                                ivmap.setVisibility(View.GONE);

                            }
                            // Any returned data brings back the grid and the toolbar buttons, even
                            // if an earlier empty search had hidden them.
                            if (data.length() > 0) {
                                filter.setVisibility(View.VISIBLE);
                                ivmap.setVisibility(View.VISIBLE);
                                mainSearch.setVisibility(View.VISIBLE);
                            }
                            // Each element goes through Gson into a Center and is appended. With
                            // 10 items already shown and 3 returned, the grid grows to 13.
                            for (int i = 0; i < data.length(); i++) {
                                jresponse = data.getJSONObject(i);
                                Center center = new Gson().fromJson(jresponse.toString(), Center.class);
                                centerArray.add(center);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // For a ParseError that carries a response body, the body is decoded as UTF-8
                    // into an ErrorModel and its errors are shown in a toast. Every other error
                    // goes to Helpers.handleVolleyError.
                    if (error != null && error.networkResponse != null && error.networkResponse.data != null
                            && error instanceof ParseError) {
                        try {
                            String s = new String(error.networkResponse.data, "UTF-8");
                            ErrorModel errorModel = new Gson().fromJson(s, ErrorModel.class);
                            Toast.makeText(SearchActivity.this, errorModel.getErrors(), Toast.LENGTH_LONG).show();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Helpers.handleVolleyError(error, SearchActivity.this);
                    }
                    // Both error paths log the error and then stop the spinner and the progress
                    // dialog.
                    WebServicesFunctions.printError(error);
                    Log.e("error", "error");
                    swipeContainer.setRefreshing(false);
                    progressDialog.cancel();
                }
            });
        } catch (JSONException e) {
            Log.e("json ex", e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Attaches the listeners for the activity's own views. onCreate calls it once, after initViews
     * has found them.
     */
    private void eventDriven() {
        // Place search in map mode. Only the Send action geocodes the typed name and moves the
        // camera; it does not start a search. Other actions return false so the editor's default
        // handling runs.
        et_searchloc.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                String location = et_searchloc.getText().toString();

                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    hideSoftKeyboard();
                    // getNewLoc finishes before flyTo reads the coordinates, so the camera goes to
                    // the new place. If nothing matched, the coordinates are unchanged and the
                    // camera returns to the old point.
                    getNewLoc(location);
                    flyTo();
                    handled = true;

                }
                return handled;


            }
        });
        // Searches around the current latitude and longitude, which may have been set by the
        // camera-idle listener or by geocoding. It clears the list and the keyword, passes zero
        // filters, sorts by location, and switches back to list mode.
        tv_newloc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                centerArray.clear();
                keyWords = "";
                tv_newloc.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                tv_curloc.setBackgroundColor(getResources().getColor(R.color.light_gray));
                // The pagination field is always 0 here, so this asks for the first page.
                callApiSearch(keyWords, 0, 0, 0, 0, 0, 0, pagination, false, true, false);
                mainSearch.setVisibility(View.VISIBLE);
                mapsearch.setVisibility(View.GONE);
                etSearch.setVisibility(View.VISIBLE);
                etSearch.setVisibility(View.VISIBLE);
                et_searchloc.setVisibility(View.GONE);
                iv_viewmap.setVisibility(View.VISIBLE);
                iv_viewlist.setVisibility(View.GONE);


            }
        });
        // Returns the map to the device position: it reads GPS again, replaces all markers with
        // one at the new point, and moves the camera. No search starts; the next search uses these
        // coordinates.
        tv_curloc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_newloc.setBackgroundColor(getResources().getColor(R.color.light_gray));
                tv_curloc.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                getLocation();
                m_map.clear();
                m_map.addMarker(new MarkerOptions()
                        .position(new LatLng(Float.parseFloat(latitude), Float.parseFloat(longitude))));
                flyTo();
            }
        });
        // Opens the map activity with the results loaded so far. The title is passed as the string
        // resource id, not as text.
        ivmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent mapIntent = new Intent(SearchActivity.this, MapSearchCurrentActivity.class);
                mapIntent.putExtra("EXTRA_CENTER_LIST", centerArray);
                mapIntent.putExtra("EXTRA_ACTIVITY_NAME", R.string.search);
                startActivity(mapIntent);
            }
        });
        // Empties the search field and puts the search icon back: on the left when the language
        // preference is "en", on the right for any other value. keyWords is not changed and no
        // search runs.
        ivClearTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                etSearch.getText().clear();
                ivClearTxt.setVisibility(View.GONE);
                if (new SessionManager().LanguagePref(SearchActivity.this, "language_key_pref").equals("en")) {
                    etSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search, 0, 0, 0);
                    et_searchloc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search, 0, 0, 0);
                } else {
                    etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.search, 0);
                    et_searchloc.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.search, 0);
                }


            }
        });
        // Runs on every editor action, not only Send. Each action stores the keyword, reads GPS,
        // shows the clear icon and resets all filter ids. Only Send clears the list and searches
        // from the first page, keeping the current sort.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                keyWords = etSearch.getText().toString();
                getLocation();
                ivClearTxt.setVisibility(View.VISIBLE);

                // The chained assignment sets every filter field, including rateId and pagination,
                // to 0. A keyword search therefore drops any filters chosen in the dialog.
                catId = subId = disId = year = brndId = modId = pagination = rateId = 0;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    hideSoftKeyboard();
                    centerArray.clear();
                    callApiSearch(keyWords, 0, 0, 0, 0, 0, 0, 0, sortRelevance, sortLocation, sortRating);
                    handled = true;

                }

                return handled;


            }
        });
        // Touching the field removes its icon. Returning false lets the touch go on to the
        // EditText so it still takes focus and places the cursor.
        etSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                return false;
            }
        });
        et_searchloc.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                et_searchloc.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                return false;
            }
        });
        // Sort tabs: each one highlights itself, grays the other two, clears the list and asks for
        // the first page with the current keyword and filters under the new sort.
        tvRelevance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvRating.setBackgroundColor(getResources().getColor(R.color.light_gray));
                tvLocation.setBackgroundColor(getResources().getColor(R.color.light_gray));
                tvRelevance.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                centerArray.clear();
                sortRelevance = true;
                sortLocation = false;
                sortRating = false;
                callApiSearch(keyWords, catId, subId, disId, brndId, modId, year, 0, sortRelevance, sortLocation, sortRating);
            }
        });
        tvRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvRating.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                tvLocation.setBackgroundColor(getResources().getColor(R.color.light_gray));
                tvRelevance.setBackgroundColor(getResources().getColor(R.color.light_gray));
                centerArray.clear();
                sortRelevance = false;
                sortLocation = false;
                sortRating = true;
                callApiSearch(keyWords, catId, subId, disId, brndId, modId, year, 0, sortRelevance, sortLocation, sortRating);

            }
        });
        tvLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvRating.setBackgroundColor(getResources().getColor(R.color.light_gray));
                tvLocation.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                tvRelevance.setBackgroundColor(getResources().getColor(R.color.light_gray));
                centerArray.clear();
                sortRelevance = false;
                sortLocation = true;
                sortRating = false;
                callApiSearch(keyWords, catId, subId, disId, brndId, modId, year, 0, sortRelevance, sortLocation, sortRating);

            }
        });
        // Goes to the parent activity declared for this one in the manifest instead of simply
        // finishing.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavUtils.navigateUpFromSameTask(SearchActivity.this);

            }
        });
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });

        // Switches to map mode. The grid, the keyword field and both toolbar buttons are hidden,
        // the place field is shown, and the "current location" tab is selected after GPS is read
        // again.
        iv_viewmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideSoftKeyboard();
                mapsearch.setVisibility(View.VISIBLE);
                iv_viewlist.setVisibility(View.VISIBLE);
                iv_viewmap.setVisibility(View.GONE);
                mainSearch.setVisibility(View.GONE);
                etSearch.setVisibility(View.GONE);
                et_searchloc.setVisibility(View.VISIBLE);
                filter.setVisibility(View.GONE);
                ivmap.setVisibility(View.GONE);
                et_searchloc.setVisibility(View.VISIBLE);
                etSearch.setVisibility(View.GONE);


                tv_newloc.setBackgroundColor(getResources().getColor(R.color.light_gray));
                tv_curloc.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                getLocation();
                // Before the map has arrived, onMapReady places the marker and the camera itself.
                if (mapReady) {
                    m_map.clear();
                    m_map.addMarker(new MarkerOptions()
                            .position(new LatLng(Float.parseFloat(latitude), Float.parseFloat(longitude))));
                    flyTo();
                }


            }
        });
        // Returns to list mode. The grid, the filter button and the map button come back only if
        // there are results, so after an empty search only the keyword field shows.
        iv_viewlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (centerArray.size() > 0)
                    mainSearch.setVisibility(View.VISIBLE);
                else
                    mainSearch.setVisibility(View.GONE);
                mapsearch.setVisibility(View.GONE);
                iv_viewmap.setVisibility(View.VISIBLE);
                iv_viewlist.setVisibility(View.GONE);
                et_searchloc.setVisibility(View.GONE);
                etSearch.setVisibility(View.VISIBLE);
                filter.setVisibility(View.GONE);
                if (centerArray.size() > 0) {
                    filter.setVisibility(View.VISIBLE);
                    ivmap.setVisibility(View.VISIBLE);
                }

            }
        });

        // Builds a new filter dialog on each tap. For category, brand and district, the first open
        // (both lists empty) adds the placeholder and fetches the titles. Later opens bind the
        // cached titles to the new dialog's spinners. The placeholder goes in before the fetch so
        // fetched titles land at index i + 1.
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDialog();
                // The sub-category and model spinners get no adapter here; they fill only after a
                // category or brand is picked in this dialog.
                if (sCategoryArray.size() == 0 && categoryArray.size() == 0) {
                    sCategoryArray.add(getString(R.string.select));
                    callApiCategory();
                } else
                    fillSpinner(spinnerCategory, sCategoryArray);
                if (sbrandArray.size() == 0 && brandArray.size() == 0) {
                    sbrandArray.add(getString(R.string.select));
                    callApiBrand();
                } else
                    fillSpinner(spinnerBrand, sbrandArray);
                if (sdistrictArray.size() == 0 && districtArray.size() == 0) {
                    sdistrictArray.add(getString(R.string.select));
                    callApiDistrict();
                } else
                    fillSpinner(spinnerDistrict, sdistrictArray);

            }
        });

    }

    /**
     * Looks up a place name with the platform Geocoder and takes only the first match. A match
     * replaces latitude and longitude; no match shows an error dialog. An IOException is only
     * logged, and in both failure cases the coordinates stay as they were.
     */
    void getNewLoc(String location) {

        Geocoder geocoder = new Geocoder(this);
        try {
            // getFromLocationName blocks until the lookup finishes, and this runs on the calling
            // thread.
            List<Address> addresses = geocoder.getFromLocationName(location, 1);
            if (addresses.size() > 0) {
                Log.e("Lat", String.valueOf(addresses.get(0).getLatitude()));
                Log.e("Lng", String.valueOf(addresses.get(0).getLongitude()));
                latitude = String.valueOf(addresses.get(0).getLatitude());
                longitude = String.valueOf(addresses.get(0).getLongitude());
            } else {
                startErrorDialog(getResources().getString(R.string.correct_place));

            }
        } catch (IOException e) {
            e.printStackTrace();
        }


    }


    /**
     * Reloads models for the selected brand. The list is reset to the placeholder first and again
     * by each answer, so models from a previous brand are never offset against modelArray.
     */
    private void callApiModel(int brandId) {
        String url = "https://centers.example/app/service/web/search/models";
        JSONObject jsonObject = new JSONObject();
        // A new list on every call, so modelArray is never null once a brand has been picked, and
        // entries from the previous brand are gone before the answer arrives.
        modelArray = new ArrayList<>();
        spinnerModAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerModAdapter.clear();
        sModelArray.clear();
        sModelArray.add(getString(R.string.select));
        // Binds the adapter to the model spinner of the dialog that is open now; this is where
        // that spinner gets its adapter.
        spinnerModel.setAdapter(spinnerModAdapter);
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("token", token);
            jsonObject.put("lang", new SessionManager().LanguagePref(this, "language_key_pref"));
            jsonObject.put("brandId", brandId);
            Log.e("request", url);
            new WebServicesFunctions(this).sendPostJsonObjectRequestToWs(url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("responseList", response.toString());
                    try {
                        // Two picks in a row send two requests; the later answer replaces the earlier.
                        modelArray.clear();
                        sModelArray.clear();
                        sModelArray.add(getString(R.string.select));
                        // A status other than 1 leaves only the placeholder, so the spinner offers
                        // no models.
                        if (response.getInt("status") == 1) {
                            JSONArray data = response.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jresponse = data.getJSONObject(i);
                                Model model = new Gson().fromJson(jresponse.toString(), Model.class);
                                modelArray.add(model);
                            }
                            // Titles follow the placeholder, so model i sits at position i + 1,
                            // and the model listener subtracts one.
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
                    // Same error handling as the search request. No progress dialog is open here,
                    // so nothing else needs closing.
                    if (error != null && error.networkResponse != null && error.networkResponse.data != null
                            && error instanceof ParseError) {
                        try {
                            String s = new String(error.networkResponse.data, "UTF-8");
                            ErrorModel errorModel = new Gson().fromJson(s, ErrorModel.class);
                            Toast.makeText(SearchActivity.this, errorModel.getErrors(), Toast.LENGTH_LONG).show();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Helpers.handleVolleyError(error, SearchActivity.this);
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
     * Fetches the category titles. Nothing is cleared first: the filter tap calls this only while
     * both category lists are empty, and it has already put the placeholder at index 0.
     */
    private void callApiCategory() {
        String url = "https://centers.example/app/service/web/search/category";
        JSONObject jsonObject = new JSONObject();
        spinnerCatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCategory.setAdapter(spinnerCatAdapter);
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("token", token);
            jsonObject.put("lang", new SessionManager().LanguagePref(this, "language_key_pref"));
            Log.e("request", url);
            new WebServicesFunctions(this).sendPostJsonObjectRequestToWs(url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("responseList", response.toString());
                    try {
                        if (response.getInt("status") == 1) {

                            JSONArray data = response.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jresponse = data.getJSONObject(i);
                                Category category = new Gson().fromJson(jresponse.toString(), Category.class);
                                categoryArray.add(category);
                            }
                            // This loops over all of categoryArray. The list was empty before the
                            // answer, so each title goes in once, after the placeholder.
                            for (int i = 0; i < categoryArray.size(); i++) {
                                sCategoryArray.add(categoryArray.get(i).getTitle());
                            }
                            spinnerCatAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error != null && error.networkResponse != null && error.networkResponse.data != null
                            && error instanceof ParseError) {
                        try {
                            String s = new String(error.networkResponse.data, "UTF-8");
                            ErrorModel errorModel = new Gson().fromJson(s, ErrorModel.class);
                            Toast.makeText(SearchActivity.this, errorModel.getErrors(), Toast.LENGTH_LONG).show();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Helpers.handleVolleyError(error, SearchActivity.this);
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
     * Fetches the brand titles once, under the same rules as callApiCategory: no clearing, and the
     * placeholder is already at index 0.
     */
    private void callApiBrand() {
        JSONObject jsonObject = new JSONObject();
        spinnerBrndAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBrand.setAdapter(spinnerBrndAdapter);
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("token", token);
            jsonObject.put("lang", new SessionManager().LanguagePref(this, "language_key_pref"));
            Log.e("request_brand", "https://centers.example/app/service/web/search/brand");
            new WebServicesFunctions(this).sendPostJsonObjectRequestToWs("https://centers.example/app/service/web/search/brand", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("responseList", response.toString());
                    try {
                        if (response.getInt("status") == 1) {
                            JSONArray data = response.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jresponse = data.getJSONObject(i);
                                Brand brand = new Gson().fromJson(jresponse.toString(), Brand.class);
                                brandArray.add(brand);
                            }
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
                    if (error != null && error.networkResponse != null && error.networkResponse.data != null
                            && error instanceof ParseError) {
                        try {
                            String s = new String(error.networkResponse.data, "UTF-8");
                            ErrorModel errorModel = new Gson().fromJson(s, ErrorModel.class);
                            Toast.makeText(SearchActivity.this, errorModel.getErrors(), Toast.LENGTH_LONG).show();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Helpers.handleVolleyError(error, SearchActivity.this);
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
     * Fetches districts from a separate endpoint. districtArray is replaced with a new list, but
     * sdistrictArray keeps the placeholder the filter tap added.
     */
    private void callApiDistrict() {
        JSONObject jsonObject = new JSONObject();
        districtArray = new ArrayList<>();
        spinnerDisAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDistrict.setAdapter(spinnerDisAdapter);
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("token", token);
            jsonObject.put("lang", new SessionManager().LanguagePref(this, "language_key_pref"));
            Log.e("request_brand", "https://centers.example/app/service/web/member/get-governorate");
            new WebServicesFunctions(this).sendPostJsonObjectRequestToWs("https://centers.example/app/service/web/member/get-governorate", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("responseList", response.toString());
                    try {
                        if (response.getInt("status") == 1) {
                            // This answer is nested differently: the list sits in "governorates"
                            // inside a "data" object, not directly under "data".
                            JSONArray gov = response.getJSONObject("data").getJSONArray("governorates");
                            for (int i = 0; i < gov.length(); i++) {
                                JSONObject jresponse = gov.getJSONObject(i);
                                District titlDis = new Gson().fromJson(jresponse.toString(), District.class);
                                districtArray.add(titlDis);
                            }
                            for (int i = 0; i < districtArray.size(); i++) {
                                sdistrictArray.add(districtArray.get(i).getTitle());
                            }
                            spinnerDisAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        Log.e("error", "error" + e.getMessage());

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error != null && error.networkResponse != null && error.networkResponse.data != null
                            && error instanceof ParseError) {
                        try {
                            String s = new String(error.networkResponse.data, "UTF-8");
                            ErrorModel errorModel = new Gson().fromJson(s, ErrorModel.class);
                            Toast.makeText(SearchActivity.this, errorModel.getErrors(), Toast.LENGTH_LONG).show();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Helpers.handleVolleyError(error, SearchActivity.this);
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
     * Reloads sub-categories for the selected category. As with models, the list and placeholder
     * are reset first and by each answer, so the indexes match subArray.
     */
    void callApiSubCategory(int categoryId) {
        JSONObject jsonObject = new JSONObject();
        // A new list each time a category is picked, so the sub-category listener never finds
        // subArray null or holding the previous category's items.
        subArray = new ArrayList<>();
        spinnerSubAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerSubAdapter.clear();
        sSubArray.clear();
        sSubArray.add(getString(R.string.select));
        spinnerSubCategory.setAdapter(spinnerSubAdapter);
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("token", token);
            jsonObject.put("lang", new SessionManager().LanguagePref(this, "language_key_pref"));
            // The chosen category's id limits the sub-categories returned.
            jsonObject.put("categoryId", categoryId);
            Log.e("request", "https://centers.example/app/service/web/search/sub-category");
            new WebServicesFunctions(this).sendPostJsonObjectRequestToWs("https://centers.example/app/service/web/search/sub-category", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("responseList", response.toString());
                    try {
                        // Two picks in a row send two requests; the later answer replaces the earlier.
                        subArray.clear();
                        sSubArray.clear();
                        sSubArray.add(getString(R.string.select));
                        if (response.getInt("status") == 1) {
                            JSONArray data = response.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jresponse = data.getJSONObject(i);
                                SubCategory subcategory = new Gson().fromJson(jresponse.toString(), SubCategory.class);
                                subArray.add(subcategory);
                            }
                            // Sub-category i goes to position i + 1, after the placeholder.
                            for (int i = 0; i < subArray.size(); i++) {
                                sSubArray.add(subArray.get(i).getTitle());
                            }
                            spinnerSubAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error != null && error.networkResponse != null && error.networkResponse.data != null
                            && error instanceof ParseError) {
                        try {
                            String s = new String(error.networkResponse.data, "UTF-8");
                            ErrorModel errorModel = new Gson().fromJson(s, ErrorModel.class);
                            Toast.makeText(SearchActivity.this, errorModel.getErrors(), Toast.LENGTH_LONG).show();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Helpers.handleVolleyError(error, SearchActivity.this);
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
     * Attaches listeners to the views of the dialog just built. startDialog calls it last because
     * these fields point to the new dialog's views only after startDialog has assigned them.
     */
    private void dialogEventDriven() {
        menu_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the dialog before opening the menu.
                alertDialog.dismiss();
                showMenu();
            }
        });
        tb_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        // Resets the filter ids and the pagination field to 0, moves each spinner back to position
        // 0 and empties the year field. No search runs until Submit is pressed.
        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                catId = subId = disId = modId = year = brndId = pagination = 0;
                spinnerCategory.setSelection(0);
                spinnerSubCategory.setSelection(0);
                spinnerBrand.setSelection(0);
                spinnerModel.setSelection(0);
                spinnerDistrict.setSelection(0);
                spinnerRate.setSelection(0);
                et_year.getText().clear();
                // The reset text turns white here; every filter listener sets it back to the
                // details color when a value is chosen.
                btn_reset.setTextColor(getResources().getColor(R.color.white));


            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // validyear is set only when the year field is submitted with "done". An
                // unsubmitted year keeps the earlier value of year; an empty field sends none.
                if (et_year.getText().toString().equals("")) {
                    year = 0;
                    validyear = true;
                }
                if (validyear) {
                    // The keyword is read again from the search field, so text typed without
                    // pressing Send still counts. The search starts from the first page with the
                    // dialog's filters and the current sort.
                    keyWords = etSearch.getText().toString();
                    centerArray.clear();
                    Log.e("brandddd", "" + brndId);
                    Log.e("modelidd", "" + modId);
                    Log.e("yeard", "" + year);
                    callApiSearch(keyWords, catId, subId, disId, brndId, modId, year, 0, sortRelevance, sortLocation, sortRating);
                    alertDialog.cancel();
                } else
                    startErrorDialog("Enter valid year");


            }
        });
        // position 0 of each filter spinner is the "select" placeholder
        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {

                // The size check ignores selection events that arrive before the categories load.
                // Position p maps to categoryArray[p - 1], so position 3 picks the third category.
                // It then styles the sub-category row and fetches that category's sub-categories.
                if (categoryArray.size() > 0 && pos > 0) {
                    catId = categoryArray.get(pos - 1).getId();
                    spinnerSubCategory.setBackgroundColor(getResources().getColor(R.color.white));
                    tv_cat.setTextColor(getResources().getColor(R.color.title_table));
                    iv_subcategoryop.setBackground(getResources().getDrawable(R.drawable.subcategory));
                    callApiSubCategory(catId);
                    btn_reset.setTextColor(getResources().getColor(R.color.details));
                }
                // Choosing the placeholder clears the sub-category too, since a sub-category has
                // no meaning without its category.
                if (pos == 0) {
                    catId = 0;
                    subId = 0;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {


            }
        });
        spinnerBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                // Same mapping as categories, with p - 1. Picking a brand styles the model row and
                // fetches that brand's models.
                if (brandArray.size() > 0 && pos > 0) {
                    brndId = brandArray.get(pos - 1).getId();
                    spinnerModel.setBackgroundColor(getResources().getColor(R.color.white));
                    tv_mod.setTextColor(getResources().getColor(R.color.title_table));
                    btn_reset.setTextColor(getResources().getColor(R.color.details));
                    iv_modelop.setBackground(getResources().getDrawable(R.drawable.model));
                    callApiModel(brndId);
                }
                // Choosing the placeholder clears both the brand and the model that depends on it.
                if (pos == 0)
                    brndId = modId = 0;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {


            }
        });

        spinnerModel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {


                // modelArray cannot be null here: spinnerModel has no adapter, and so fires no
                // events, until callApiModel has created the list.
                if (modelArray.size() > 0 && pos > 0) {
                    modId = modelArray.get(pos - 1).getId();
                    btn_reset.setTextColor(getResources().getColor(R.color.details));
                }
                if (pos == 0)
                    modId = 0;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {


            }
        });
        spinnerDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {

                // Position p maps to districtArray[p - 1].
                if (districtArray.size() > 0 && pos > 0) {
                    disId = districtArray.get(pos - 1).getId();
                    btn_reset.setTextColor(getResources().getColor(R.color.details));
                }
                if (pos == 0)
                    disId = 0;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {


            }
        });
        spinnerSubCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {


                // As with models, callApiSubCategory creates subArray before the spinner gets its
                // adapter.
                if (subArray.size() > 0 && pos > 0) {
                    subId = subArray.get(pos - 1).getId();
                    btn_reset.setTextColor(getResources().getColor(R.color.details));
                }
                if (pos == 0)
                    subId = 0;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {


            }
        });

        // Checks the year only on Done with a non-empty field. It returns false in every case, so
        // the editor's default handling of the action still runs.
        et_year.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE && !et_year.getText().toString().equals("")) {
                    Calendar calendar = Calendar.getInstance();
                    int currentyear = calendar.get(Calendar.YEAR);
                    // Integer.parseInt fails on a non-numeric field. A year is accepted
                    // from 1900 up to the current calendar year.
                    year = Integer.parseInt(et_year.getText().toString());
                    // The range includes both ends: 1900 is accepted, 1899 is refused, and so is
                    // any year after the current one from Calendar.
                    if (year >= 1900 && year <= currentyear)
                        validyear = true;
                    else {
                        startErrorDialog("Enter valid year");
                        validyear = false;
                    }
                    btn_reset.setTextColor(getResources().getColor(R.color.details));

                }
                return handled;


            }
        });
        // Position 0 is the header image. Position i gives rateId i - 1, so position 4 sends
        // rating 3.
        spinnerRate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0)
                    rateId = 0;
                else if (i > 0) {
                    rateId = i - 1;
                    btn_reset.setTextColor(getResources().getColor(R.color.details));
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {


            }
        });
    }


    /**
     * Inflates a new filter dialog and points every dialog field at its views, dropping the views
     * of any earlier dialog. It is shown before the views are looked up, which findViewById on the
     * inflated layout allows.
     */
    private void startDialog() {
        View dialog = LayoutInflater.from(SearchActivity.this).inflate(R.layout.filter_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SearchActivity.this);
        alertDialogBuilder.setView(dialog);
        alertDialog = alertDialogBuilder.create();
        // A transparent window background, so only the layout's own background shows.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
        spinnerCategory = (Spinner) dialog.findViewById(R.id.spin_category);
        spinnerBrand = (Spinner) dialog.findViewById(R.id.spin_brand);
        spinnerDistrict = (Spinner) dialog.findViewById(R.id.spin_district);
        spinnerModel = (Spinner) dialog.findViewById(R.id.spin_model);
        spinnerSubCategory = (Spinner) dialog.findViewById(R.id.spin_subcategory);
        spinnerRate = (Spinner) dialog.findViewById(R.id.spin_rate);

        btn_reset = (Button) dialog.findViewById(R.id.btn_reset);
        tv_cat = (TextView) dialog.findViewById(R.id.tv_cat);
        tv_mod = (TextView) dialog.findViewById(R.id.tv_mod);
        et_year = (EditText) dialog.findViewById(R.id.et_year);
        iv_modelop = (ImageView) dialog.findViewById(R.id.iv_modelop);
        iv_subcategoryop = (ImageView) dialog.findViewById(R.id.iv_subcategoryop);
        Toolbar tb = (Toolbar) dialog.findViewById(R.id.toolbar);
        tb_back = (FrameLayout) tb.findViewById(R.id.iv_back);
        menu_filter = (FrameLayout) tb.findViewById(R.id.iv_menu);
        tv_submit = (TextView) tb.findViewById(R.id.tv_submit);
        tv_submit.setVisibility(View.VISIBLE);
        TextView title = (TextView) tb.findViewById(R.id.tv_title);
        title.setText(R.string.search);
        btn_reset.setTextColor(getResources().getColor(R.color.gray_transparent));
        mTitle.setText(R.string.search);
        // Clearing first keeps the rating list at seven entries however often the dialog opens:
        // the header at position 0, then six drawables.
        sRatArray.clear();
        sRatArray.add(R.drawable.stars2);
        sRatArray.add(R.drawable.zero);
        sRatArray.add(R.drawable.one);
        sRatArray.add(R.drawable.two);
        sRatArray.add(R.drawable.three);
        sRatArray.add(R.drawable.four);
        sRatArray.add(R.drawable.five);
        // MyAdapter shows drawable ids from sRatArray, not strings.
        MyAdapter myAdapter = new MyAdapter(this, R.layout.custom_spinner, sRatArray);
        spinnerRate.setAdapter(myAdapter);
        myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Runs last, once every dialog field points at the new views.
        dialogEventDriven();
    }

    /**
     * Binds a new adapter over an existing title list. The filter tap uses it to show cached
     * titles on the new dialog's spinners without fetching again.
     */
    private void fillSpinner(Spinner s, ArrayList<String> array) {
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.custom_filter_spinner, array);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s.setAdapter(spinnerAdapter);
    }

    /**
     * Creates a new TrackGPS on each call. With a fix, the coordinates are stored. Without one, it
     * shows the location settings prompt and stores "0" and "0", which the next search sends as
     * they are.
     */
    private void getLocation() {
        gps = new TrackGPS(SearchActivity.this);
        if (gps.canGetLocation()) {
            longitude = String.valueOf(gps.getLongitude());
            latitude = String.valueOf(gps.getLatitude());
        } else {
            gps.showSettingsAlert();
            longitude = "0";
            latitude = "0";
        }
    }
    /**
     * Handles the location request made in checkData with code 1. It only sets the global
     * Constant.GPS_GRANTED flag, which checkData and onMapReady read; it does not read the
     * location again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // An empty result array, from a cancelled request, falls to the else branch
                    // and sets the flag to false.
                    Constant.GPS_GRANTED = true;

                } else {
                    Constant.GPS_GRANTED = false;
                }
                return;
            }
        }
    }

}
