/*
 * Shows a list of service centers as markers on a Google map and lets the user search again by
 * keyword or through a filter dialog. onCreate reads the session user and token and the center
 * list from the intent, picks the first camera target, wires the listeners and requests the map;
 * onMapReady then draws the markers and moves the camera. Each search posts a JSON body with the
 * current GPS position and any non-zero filter ids, replaces the shared centers list, and
 * recentres and redraws the map. The dialog's spinners fill from lookup endpoints when first
 * opened, and their listeners store the picked ids in fields that submit reads.
 */
package evbevel.app3altareek.user.user3altarek;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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
import com.loopj.android.http.AsyncHttpClient;

import evbevel.app3altareek.user.user3altarek.Utilities.Helpers;
import evbevel.app3altareek.user.user3altarek.Utilities.SessionManager;
import evbevel.app3altareek.user.user3altarek.Utilities.TrackGPS;
import evbevel.app3altareek.user.user3altarek.adabter.MyAdapter;
import evbevel.app3altareek.user.user3altarek.models.Brand;
import evbevel.app3altareek.user.user3altarek.models.Category;
import evbevel.app3altareek.user.user3altarek.models.Center;
import evbevel.app3altareek.user.user3altarek.models.District;
import evbevel.app3altareek.user.user3altarek.models.ErrorModel;
import evbevel.app3altareek.user.user3altarek.models.Model;
import evbevel.app3altareek.user.user3altarek.models.SubCategory;
import evbevel.app3altareek.user.user3altarek.webservice.WebServicesFunctions;

import io.fabric.sdk.android.Fabric;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so the map requested in onCreate arrives in onMapReady; m_map
 * stays null until then, so marker and camera work starts there.
 */
public class MapSearchCurrentActivity extends BaseActivity implements OnMapReadyCallback {

    TrackGPS gps;
    /**
     * Camera target and search origin, shared with latitude below: they are set from the first
     * center with coordinates or from GPS, and getLocation overwrites them before every search, to
     * 0,0 when no fix is available.
     */
    double longitude;
    double latitude;
    GoogleMap m_map;
    MapFragment mapFragment;
    boolean mapReady = false;
    private HashMap<Integer, Marker> mHashMap;
    /**
     * userId and the token field below are read from SessionManager in onCreate and go into the
     * body of every request this screen sends.
     */
    int userId, preValue;
    String token, name;
    /**
     * A new dialog is built on each tap of the filter button; its back, menu and submit handlers
     * are what close it.
     */
    AlertDialog alertDialog;
    /**
     * These belong to the current filter dialog and are reassigned by startDialog, so the fetch
     * methods and listeners always use the latest dialog's spinners.
     */
    Spinner spinnerCategory, spinnerSubCategory,
            spinnerBrand, spinnerModel, spinnerDistrict, spinnerRate;
    FrameLayout tb_back, filter;
    ArrayAdapter<String> spinnerDisAdapter, spinnerSubAdapter, spinnerCatAdapter, spinnerModAdapter, spinnerBrndAdapter, spinnerRatAdapter;
    /**
     * Display lists behind the spinners: index 0 holds the "select" placeholder and index i shows
     * the item at index i-1 of the matching model list, which is why each spinner listener reads
     * position - 1.
     */
    ArrayList<String> sCategoryArray = new ArrayList<>(), sbrandArray = new ArrayList<>(), sdistrictArray = new ArrayList<>(),
            sSubArray = new ArrayList<>(), sModelArray = new ArrayList<>();
    TextView tv_submit;
    TextView tv_cat, tv_mod;
    EditText et_year;
    /**
     * Drawable resource ids for the rate spinner, rebuilt each time the dialog opens.
     */
    ArrayList<Integer> sRatArray = new ArrayList<>();
    ImageView iv_modelop, iv_subcategoryop, ivClearText, ivReturnSearch;
    /**
     * Filter ids chosen in the dialog; 0 means "not chosen", and callApiSearch leaves a field out
     * of the request when its value is 0.
     */
    int catId, subId, brndId, disId, modId, year, rateId;
    /**
     * Category, brand and district lists outlive the dialog, so their data is fetched once and
     * reused each time the dialog opens again.
     */
    ArrayList<Category> categoryArray = new ArrayList<>();
    ArrayList<Brand> brandArray = new ArrayList<>();
    ArrayList<District> districtArray = new ArrayList<>();
    /**
     * Sub-category and model lists start as null and get a fresh list each time a category or
     * brand is picked and its children are fetched.
     */
    ArrayList<SubCategory> subArray = null;
    ArrayList<Model> modelArray = null;
    /**
     * Result list shared by the whole screen: it arrives through the intent, each successful
     * search replaces its contents, and addMarker and getCenterLocation read it.
     */
    ArrayList<Center> centers;
    /**
     * Maps a marker id to the Center it was drawn for, so the info window adapter can find a
     * tapped marker's data.
     */
    HashMap<String, Center> markerHolderMap;
    Button btn_reset;
    TextView mTitle;
    FrameLayout back, menu, ivList;
    TextView centerName, centerDes, centerHours;
    RatingBar centerRate;
    EditText etSearchCenter;
    LinearLayout centerPopUp;
    int currentId;
    /**
     * Empty means no keyword; only a non-empty value is sent as "keyword".
     */
    String keyword = "";
    private FirebaseAnalytics mFirebaseAnalytics;
    FrameLayout menu_filter;
    /**
     * Set once a search runs on this screen; the list button then opens SearchActivity with the
     * current filters instead of closing this screen.
     */
    boolean newSearch = false;

    /**
     * Hands this screen's layout resource to BaseActivity.
     */
    public MapSearchCurrentActivity() {
        super(R.layout.activity_map_current_search, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts Crashlytics crash reporting for this activity.
        Fabric.with(this, new Crashlytics());
        SessionManager sessionManager = new SessionManager();
        userId = sessionManager.UserIdPref(this);
        token = sessionManager.UserTokenPref(this, "user_token_pref");
        // centers is assigned only when the caller passed the extra.
        if (getIntent().hasExtra("EXTRA_CENTER_LIST"))
            centers = (ArrayList<Center>) getIntent().getSerializableExtra("EXTRA_CENTER_LIST");
        name = getIntent().getStringExtra("EXTRA_ACTIVITY_NAME");
        initViews();
        getCenterLocation();
        initEventDriven();
        mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        // The map is delivered later through onMapReady rather than returned here.
        mapFragment.getMapAsync(this);
        /***********Analytics Show screen**********/
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Logs a SELECT_CONTENT event whose bundle carries a fixed item id, item name and content
        // type for this screen.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "5");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "MapSearch");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Aims at the first center when there is one with its coordinates, otherwise at the GPS fix,
     * as addMarker skips a center with an empty lat or lng string.
     */
    private void getCenterLocation() {
        // Only the first center is checked: a first center with an empty lat falls back to GPS
        // even when later centers have coordinates. Example: a first center with "30.1" and "31.2"
        // gives latitude 30.1 and longitude 31.2. A non-empty string that is not a number makes
        // parseDouble throw.
        if (centers.size() > 0 && centers.get(0).getLat().length() > 0 && centers.get(0).getLng().length() > 0) {
            latitude = Double.parseDouble(centers.get(0).getLat());
            longitude = Double.parseDouble(centers.get(0).getLng());
        } else
            assignGpsLocation();
    }

    /**
     * The five string adapters are built once, over the lists themselves, so adding titles to
     * those lists and calling notifyDataSetChanged is enough to update any spinner that uses them.
     */
    private void initViews() {
        centerPopUp = (LinearLayout) findViewById(R.id.ln_pop_up);
        centerName = (TextView) findViewById(R.id.tv_center_name_map);
        centerDes = (TextView) findViewById(R.id.tv_distance_center_map);
        centerHours = (TextView) findViewById(R.id.tv_open_hour_map);
        etSearchCenter = (EditText) findViewById(R.id.et_search_center);
        centerRate = (RatingBar) findViewById(R.id.rtb_rate_center_map);
        ivReturnSearch = (ImageView) findViewById(R.id.iv_return_search);
        ivClearText = (ImageView) findViewById(R.id.iv_clear_text);
        spinnerCatAdapter = new ArrayAdapter<>(this, R.layout.custom_filter_spinner, sCategoryArray);
        spinnerBrndAdapter = new ArrayAdapter<>(this, R.layout.custom_filter_spinner, sbrandArray);
        spinnerDisAdapter = new ArrayAdapter<>(this, R.layout.custom_filter_spinner, sdistrictArray);
        spinnerSubAdapter = new ArrayAdapter<>(this, R.layout.custom_filter_spinner, sSubArray);
        spinnerModAdapter = new ArrayAdapter<>(this, R.layout.custom_filter_spinner, sModelArray);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden because the toolbar carries its own tv_title view; the
        // toolbar's buttons are looked up inside this block.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            mTitle = (TextView) toolbar.findViewById(R.id.tv_title);
            back = (FrameLayout) toolbar.findViewById(R.id.iv_back);
            menu = (FrameLayout) toolbar.findViewById(R.id.iv_menu);
            ivList = (FrameLayout) toolbar.findViewById(R.id.iv_list);
            filter = (FrameLayout) toolbar.findViewById(R.id.iv_filter);
            ivList.setVisibility(View.VISIBLE);
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(R.string.search);
        }
        // The filter button appears only when there are results to narrow; each search response
        // shows or hides it again.
        if (centers.size() > 0)
            filter.setVisibility(View.VISIBLE);
    }

    /**
     * When GPS gives no fix, latitude and longitude keep their earlier values, which are 0.0 on
     * the first call because they are unset double fields.
     */
    private void assignGpsLocation() {
        gps = new TrackGPS(MapSearchCurrentActivity.this);
        // check if GPS enabled
        if (gps.canGetLocation()) {
            // These values are read only after canGetLocation reports true.
            longitude = gps.getLongitude();
            latitude = gps.getLatitude();
        }
    }

    /**
     * Wires the toolbar, search box and clear and return buttons; the dialog's own listeners are
     * added separately in dialogEventDriven each time a dialog is built.
     */
    private void initEventDriven() {
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is created first, because the fetches and fillSpinner below attach
                // adapters to the spinners it has just looked up.
                startDialog();
                // On first opening both lists are empty, so the placeholder is added before the
                // fetch and the fetched titles land at positions 1..n. On later openings the
                // cached list is handed to the new spinner through fillSpinner and no request is
                // sent. The brand and district blocks follow the same rule.
                if (sCategoryArray.size() == 0 && categoryArray.size() == 0) {
                    sCategoryArray.add(getString(R.string.select));
                    callApiCategory();
                } else
                    fillSpinner(spinnerCategory, sCategoryArray);
                if (sbrandArray.size() == 0 &&
                        brandArray.size() == 0) {
                    sbrandArray.add(getString(R.string.select));
                    callApiBrand();
                } else
                    fillSpinner(spinnerBrand, sbrandArray);
                if (sdistrictArray.size() == 0 &&
                        districtArray.size() == 0) {
                    sdistrictArray.add(getString(R.string.select));
                    callApiDistrict();
                } else
                    fillSpinner(spinnerDistrict, sdistrictArray);
            }
        });
        // Opens the menu provided by BaseActivity.
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });

        etSearchCenter.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action first sets all filter ids to 0, so a keyword search from
                // this box never carries filters chosen earlier in the dialog.
                boolean handled = false;
                rateId = catId = subId = brndId = disId = modId = year = 0;
                ivClearText.setVisibility(View.VISIBLE);
                // Only the DONE key starts a search; returning true then tells the editor the
                // action was consumed.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    keyword = etSearchCenter.getText().toString();
                    hideSoftKeyboard();
                    newSearch = true;
                    getLocation();
                    // All filter arguments are 0 and rateId was zeroed above, so the request
                    // carries only the keyword and the fresh position.
                    callApiSearch(latitude, longitude, 0, 0, 0, 0, 0, 0);
                    handled = true;
                }
                return handled;
            }
        });
        // After a search here, SearchActivity is opened with the "values" flag and every current
        // filter id and the keyword, so it can show the same search as a list; with no search yet,
        // this screen is simply finished.
        ivList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AsyncHttpClient.log.e("test", "heeee");
                if (newSearch) {
                    Intent intent = new Intent(MapSearchCurrentActivity.this, SearchActivity.class);
                    intent.putExtra("values", true);

                    intent.putExtra("catId", catId);
                    intent.putExtra("subId", subId);
                    intent.putExtra("brndId", brndId);
                    intent.putExtra("disId", disId);
                    intent.putExtra("modId", modId);
                    intent.putExtra("year", year);
                    intent.putExtra("rateId", rateId);
                    intent.putExtra("keyWords", keyword);

                    startActivity(intent);
                } else
                    finish();
            }
        });
        // Opens SearchActivity with no extras.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MapSearchCurrentActivity.this, SearchActivity.class);
                startActivity(i);
            }
        });
        // Clears only the text field; keyword keeps its last value until the next search reads the
        // field again.
        ivClearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearchCenter.getText().clear();
                ivClearText.setVisibility(View.GONE);
            }
        });
        // Opens SearchActivity with the "newMap" flag set.
        ivReturnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MapSearchCurrentActivity.this, SearchActivity.class);
                i.putExtra("newMap", true);
                startActivity(i);
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mapReady = true;
        m_map = map;
        // Markers are drawn only when there are centers, but the camera always moves, so an empty
        // list still centres on the GPS position.
        if (centers.size() > 0)
            addMarker();
        flyTo();
    }


    /**
     * Rebuilds every marker from centers: the old marker map and all map overlays are dropped
     * first, so markers from an earlier search disappear and only ids of current markers stay in
     * markerHolderMap.
     */
    public void addMarker() {
        markerHolderMap = new HashMap<>();
        markerHolderMap.clear();
        m_map.clear();
        Log.e("addMarker", "map");
        for (int i = 0; i < centers.size(); i++) {
            Log.e("your lat", centers.get(i).getLat() + " " + i);
            Log.e("your long", centers.get(i).getLng() + " " + i);
            // A center with an empty lat or lng string gets no marker, matching the skip in
            // getCenterLocation.
            if (centers.get(i).getLat().length() > 0 && centers.get(i).getLng().length() > 0) {

                double latt = Double.parseDouble(centers.get(i).getLat());
                double lng = Double.parseDouble(centers.get(i).getLng());
                // The marker art is loaded as a bitmap on each pass; the cast needs the resource
                // to be a BitmapDrawable.
                Drawable myDrawable = getResources().getDrawable(R.drawable.knopon);
                Bitmap bitmap = ((BitmapDrawable) myDrawable).getBitmap();
                BitmapDescriptor markerIcon = getMarkerIconFromDrawable(bitmap, centers.get(i).getRating());
                // The icon's size depends on the center's rating through
                // getMarkerIconFromDrawable.
                Marker marker = m_map.addMarker(new MarkerOptions()
                        .position(new LatLng(latt, lng))
                        .icon(markerIcon));
                // The key is the marker's id string, which the info window adapter looks up again.
                markerHolderMap.put(marker.getId(), centers.get(i));
            }
        }

        // getInfoWindow returns a full custom view, so the map uses it for the whole window and
        // getInfoContents is never needed.
        m_map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(final Marker marker) {
                // A new view is inflated each time a window opens; these are local views, not the
                // activity's popup fields of the same names.
                View view = getLayoutInflater().inflate(R.layout.map_info_window, null);
                final TextView centerName = (TextView) view.findViewById(R.id.tv_center_name_map);
                final TextView centerDes = (TextView) view.findViewById(R.id.tv_distance_center_map);
                final TextView centerHours = (TextView) view.findViewById(R.id.tv_open_hour_map);
                final RatingBar centerRate = (RatingBar) view.findViewById(R.id.rtb_rate_center_map);
                // Every marker on the map was added by the loop above after the map was cleared,
                // so each one has an entry here.
                final Center center = markerHolderMap.get(marker.getId());
                // Example: a distance of "2.5" is shown as "2.5Km".
                String dis = center.getDistance() + "Km";
                String time;
                // With an empty closing time only the opening time is shown; otherwise "10:00" and
                // "22:00" show as "10:00 : 22:00".
                if (center.getTime_to().equals(""))
                    time = center.getTime_from();
                else
                    time = center.getTime_from() + " : " + center.getTime_to();
                // The rating string is parsed to a float for the RatingBar, e.g. "3.5" gives three
                // and a half stars.
                float rate = Float.parseFloat(center.getRating());
                centerName.setText(center.getTitle());
                centerDes.setText(dis);
                centerHours.setText(time);
                centerRate.setRating(rate);
                // The click listener is set again each time a window is built and captures that
                // window's center; the map shows one info window at a time, so a click opens the
                // details of the center whose window is showing.
                m_map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        Intent centerDetailIntent = new Intent(MapSearchCurrentActivity.this, CenterDetail.class);
                        // The Center is passed as an extra, the same way the list reached this
                        // screen.
                        centerDetailIntent.putExtra("EXTRA_CATEGORIES_DETAIL", center);
                        startActivity(centerDetailIntent);
                    }
                });

                return view;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // Unused because getInfoWindow never returns null.
                return null;
            }
        });
    }

    private int getKey(Marker marker) {
        if (mHashMap.containsValue(marker)) {
            for (Map.Entry<Integer, Marker> e : mHashMap.entrySet()) {
                int key = e.getKey();
                Marker val = e.getValue();
                if (val.toString().equalsIgnoreCase(String.valueOf(marker))) {
                    return key;
                }
            }
        }
        return -1;
    }


    private void centerFake() {
        Center center = new Center();
        center.setTitle("fake1");
        center.setRating("5.0");
        center.setLat("30.0681791");
        center.setLng("31.359881");
        center.setTime_from("10:00");
        center.setTime_to("22:00");
        center.setDistance("2444.55");
        Center center2 = new Center();
        center2.setTitle("fake2");
        center2.setRating("1.0");
        center2.setLat("31.333628");
        center2.setLng("30.064841");
        center2.setTime_from("10:00");
        center2.setTime_to("22:00");
        center2.setDistance("234.55");
        Center center3 = new Center();
        center3.setTitle("fake3");
        center3.setRating("1.0");
        center3.setLat("30.066972");
        center3.setLng("31.333102");
        center3.setTime_from("11:00");
        center3.setTime_to("23:00");
        center3.setDistance("234.55");
        centers.add(center);
        centers.add(center2);
        centers.add(center3);
    }

    /**
     * Places the camera on latitude and longitude at zoom 13, facing north and tilted 45 degrees.
     */
    private void flyTo() {
        // create a LatLng object for the current location
        CameraPosition mCameraPosition =
                CameraPosition.builder().target(new LatLng(latitude, longitude))
                        .zoom(13).bearing(0).tilt(45).build();
        // moveCamera changes the view at once, with no animation.
        m_map.moveCamera(CameraUpdateFactory.
                newCameraPosition(mCameraPosition));
    }

    /**
     * Scales the marker bitmap to a square whose side depends on the rating string.
     */
    private BitmapDescriptor getMarkerIconFromDrawable(Bitmap bitmap, String rates) {
        int dimenID;
        double rate = Double.parseDouble(rates);
        Log.e("rate", "rate is : " + rate);
        // Thresholds: above 4.0 is large, above 2.1 up to 4.0 is mid, and 2.1 or below is small.
        // Example: "5.0" gives large, "4.0" and "3" give mid, "2.1" gives small.
        if (rate > 4.0)
            dimenID = R.dimen.map_icon_size_lar;
        else if (rate > 2.1)
            dimenID = R.dimen.map_icon_size_mid;
        else
            dimenID = R.dimen.map_icon_size_sm;
        // getDimensionPixelSize turns the dimension resource into whole pixels for the device
        // density.
        int iconSize = getResources().getDimensionPixelSize(dimenID);
        // Width and height are both set to iconSize, so the original aspect ratio is not kept;
        // false turns off filtering when scaling.
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, iconSize, iconSize, false);
        return BitmapDescriptorFactory.fromBitmap(resizedBitmap);
    }

    /**
     * Posts the search and, on success, replaces centers, recentres the map and redraws the
     * markers. The rating filter comes from the rateId field, not a parameter.
     */
    private void callApiSearch(double c_lat, double c_long, int cat, int sub, int dis, int brn, int mod, int yr) {
        String url = "https://backend.example/app/service/web/search/list-centers";
        JSONObject jsonObject = new JSONObject();
        try {
            // The progress dialog is shown before the body is built; both response listeners
            // cancel it.
            final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.load));
            jsonObject.put("userId", userId);
            jsonObject.put("token", token);
            jsonObject.put("lang", new SessionManager().LanguagePref(this, "language_key_pref"));
            // limit is 10 and lastId is 0 on every call from this screen, so no later page is
            // requested.
            jsonObject.put("limit", 10);
            // Coordinates go as strings, e.g. 30.0681 becomes "30.0681".
            jsonObject.put("currentLat", c_lat + "");
            jsonObject.put("currentLng", c_long + "");
            jsonObject.put("lastId", 0);
            // Example: keyword "" with cat 3 and every other value 0 sends categoryId 3 as the
            // only filter field.
            if (!keyword.equals(""))
                jsonObject.put("keyword", keyword);
            if (cat != 0)
                jsonObject.put("categoryId", cat);
            if (sub != 0)
                jsonObject.put("subCategoryId", sub);
            if (dis != 0)
                jsonObject.put("districtId", dis);
            if (brn != 0)
                jsonObject.put("brandId", brn);
            if (mod != 0)
                jsonObject.put("modelId", mod);
            if (yr != 0)
                jsonObject.put("year", yr);
            // rateId comes from the rate spinner, or is 0 after a keyword search reset it.
            if (rateId != 0)
                jsonObject.put("rating", rateId);

            Log.e("request", url);
            WebServicesFunctions webServicesFunctions = new WebServicesFunctions(MapSearchCurrentActivity.this);
            webServicesFunctions.sendPostJsonObjectRequestToWs(url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("responseList", response.toString());
                    // The dialog is cancelled before parsing, so a parse failure below does not
                    // leave it on screen.
                    progressDialog.cancel();
                    try {
                        // Only status 1 is handled; any other status leaves centers and the map as
                        // they were.
                        int status = response.getInt("status");
                        if (status == 1) {
                            JSONArray data = response.getJSONArray("data");
                            // The old results are cleared before the new ones are added, in the
                            // same list the rest of the screen reads.
                            centers.clear();
                            // With no results the user sees a message and the filter button is
                            // hidden; centers stays empty, so getCenterLocation below falls back
                            // to GPS and addMarker just clears the map.
                            if (data.length() == 0) {
                                startErrorDialog(getResources().getString(R.string.data_not_found));
                                filter.setVisibility(View.GONE);
                            } else if (data.length() > 0 || centers.size() > 0) {
                                filter.setVisibility(View.VISIBLE);
                                newSearch = true;
                            }

                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jresponse = data.getJSONObject(i);
                                // Gson fills each Center from one JSON object by field name.
                                Center center = new Gson().fromJson(jresponse.toString(), Center.class);
                                centers.add(center);
                            }
                            // Order: the camera target comes from the new first center, the camera
                            // moves, then the markers are redrawn from the new list.
                            getCenterLocation();
                            flyTo();
                            addMarker();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A ParseError that carries a body is read as an ErrorModel and its errors are
                    // shown in a toast; other failures go to Helpers.handleVolleyError. Either way
                    // the error is logged and the progress dialog cancelled.
                    if (error != null && error.networkResponse != null
                            && error.networkResponse.data != null && error instanceof ParseError) {
                        try {
                            // The Java platform always supports UTF-8, so this decode does not
                            // throw in practice.
                            String responseBody = new String(error.networkResponse.data, "UTF-8");
                            ErrorModel errorModel = new Gson().fromJson(responseBody, ErrorModel.class);
                            Toast.makeText(MapSearchCurrentActivity.this, errorModel.getErrors(), Toast.LENGTH_LONG).show();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else
                        Helpers.handleVolleyError(error, MapSearchCurrentActivity.this);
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

    //******************Dialog Methods******************
    private void startDialog() {
        // Builds a fresh dialog each time and reassigns every dialog view field before
        // dialogEventDriven attaches listeners to them.
        View dialog = LayoutInflater.from(this)
                .inflate(R.layout.filter_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(dialog);
        alertDialog = alertDialogBuilder.create();
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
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
        tv_submit = (TextView) tb.findViewById(R.id.tv_submit);
        menu_filter = (FrameLayout) tb.findViewById(R.id.iv_menu);
        tv_submit.setVisibility(View.VISIBLE);
        TextView tv = (TextView) tb.findViewById(R.id.tv_title);
        tv.setText(R.string.search);

        /************************************spinner filter******************************************/
        sRatArray.clear();
        // Seven entries: a placeholder, then zero to five stars. The rate listener maps position p
        // > 0 to rateId p - 1, e.g. position 4 ("three") gives 3; position 1 gives 0, which
        // callApiSearch treats as no rating filter.
        sRatArray.add(R.drawable.stars2);
        sRatArray.add(R.drawable.zero);
        sRatArray.add(R.drawable.one);
        sRatArray.add(R.drawable.two);
        sRatArray.add(R.drawable.three);
        sRatArray.add(R.drawable.four);
        sRatArray.add(R.drawable.five);
        // MyAdapter receives the drawable id list and the custom_spinner layout.
        MyAdapter myAdapter = new MyAdapter(this, R.layout.custom_spinner, sRatArray);
        spinnerRate.setAdapter(myAdapter);
        myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Listeners are attached only after all dialog fields above are set, since they use them.
        dialogEventDriven();
    }     //*************start dialog******************

    /**
     * Attaches the dialog's listeners; each spinner listener turns a position into an id with
     * position - 1 against its model list, and position 0 sets that id back to 0.
     */
    private void dialogEventDriven() {

        // The dialog is closed before the menu opens.
        menu_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                showMenu();
            }
        });
        tb_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

            }
        });
        // Position 0 is the placeholder and sets no rating filter.
        spinnerRate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking a real item turns the reset button to the active colour; reset turns it
                // grey again.
                if (position == 0) {
                    rateId = 0;
                } else if (position > 0) {
                    rateId = (position - 1);
                    btn_reset.setTextColor(getResources().getColor(R.color.details));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Clears the id fields, the spinner selections and the year box.
        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // rateId is not in this assignment; it returns to 0 through the rate spinner's
                // listener when setSelection(0) below changes its selection.
                catId = subId = disId = year = modId = brndId = 0;
                spinnerCategory.setSelection(0);
                spinnerSubCategory.setSelection(0);
                spinnerBrand.setSelection(0);
                spinnerModel.setSelection(0);
                spinnerDistrict.setSelection(0);
                // Position 0 is the placeholder on each spinner, matching the "not chosen" value
                // of 0.
                spinnerRate.setSelection(0);
                et_year.getText().clear();
                btn_reset.setTextColor(getResources().getColor(R.color.gray_transparent));
            }
        });
        // Submit runs a search that combines the dialog's filters with whatever is typed in the
        // main search box.
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyword is read from the screen's search box, not from the dialog.
                keyword = etSearchCenter.getText().toString();
                // The results are emptied at once; the markers stay on the map until the response
                // redraws them.
                centers.clear();
                Log.e("brandddd", "" + brndId);
                Log.e("modelidd", "" + modId);
                Log.e("yeard", "" + year);
                // A year from an earlier dialog that this one does not show is not sent.
                if (et_year.getText().toString().equals(""))
                    year = 0;
                getLocation();
                callApiSearch(latitude, longitude, catId, subId, disId, brndId, modId, year);
                alertDialog.cancel();
            }
        });
        // Example: categories A (id 7) and B (id 9) give spinner items ["select", A, B]; position
        // 2 reads categoryArray[1] and sets catId 9, then fetches B's sub-categories.
        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The size check keeps a selection from reading the model list before the category
                // fetch has filled it.
                if (categoryArray.size() > 0 && position > 0) {
                    catId = categoryArray.get(position - 1).getId();
                    spinnerSubCategory.setBackgroundColor(getResources().getColor(R.color.white));
                    tv_cat.setTextColor(getResources().getColor(R.color.black));
                    iv_subcategoryop.setBackground(getResources().getDrawable(R.drawable.subcategory));
                    callApiSubCategory(catId);
                    btn_reset.setTextColor(getResources().getColor(R.color.details));
                }
                // Clearing the category also clears the sub-category, since sub-categories depend
                // on it. A spinner reports position 0 when its adapter is first laid out, so
                // opening the dialog again also returns these ids to 0.
                if (position == 0)
                    catId = subId = 0;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Same pattern as the category spinner: a brand choice sets brndId and fetches that
        // brand's models.
        spinnerBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (brandArray.size() > 0 && position > 0) {
                    brndId = brandArray.get(position - 1).getId();
                    spinnerModel.setBackgroundColor(getResources().getColor(R.color.white));
                    tv_mod.setTextColor(getResources().getColor(R.color.black));
                    btn_reset.setTextColor(getResources().getColor(R.color.details));
                    iv_modelop.setBackground(getResources().getDrawable(R.drawable.model));
                    callApiModel(brndId);
                }
                // Clearing the brand also clears the model, which depends on it.
                if (position == 0)
                    brndId = modId = 0;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // modelArray holds the models fetched for the brand chosen last.
        spinnerModel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (modelArray.size() > 0 && position > 0) {
                    modId = modelArray.get(position - 1).getId();
                    btn_reset.setTextColor(getResources().getColor(R.color.details));
                }
                if (position == 0)
                    modId = 0;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // District positions map onto districtArray, filled by callApiDistrict.
        spinnerDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (districtArray.size() > 0 && position > 0) {
                    disId = districtArray.get(position - 1).getId();
                    btn_reset.setTextColor(getResources().getColor(R.color.details));
                }
                if (position == 0)
                    disId = 0;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Sub-category positions map onto subArray, rebuilt on each category choice.
        spinnerSubCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (subArray.size() > 0 && position > 0) {
                    subId = subArray.get(position - 1).getId();
                    btn_reset.setTextColor(getResources().getColor(R.color.details));
                }
                if (position == 0)
                    subId = 0;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        et_year.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE && !et_year.getText().toString().equals("")) {
                    // The year is taken only on DONE. A non-numeric entry makes parseInt
                    // throw. Returning false lets the editor's default DONE handling still run.
                    year = Integer.parseInt(et_year.getText().toString());
                    btn_reset.setTextColor(getResources().getColor(R.color.details));
                }
                return handled;
            }
        });
    }

    /**
     * Attaches the category adapter to the new dialog spinner before the request, so the
     * placeholder shows at once and the fetched titles appear when the response updates the list.
     */
    private void callApiCategory() {
        String url = "https://backend.example/app/service/web/search/category";
        JSONObject jsonObject = new JSONObject();
        // The same dropdown layout is set on every spinner adapter here.
        spinnerCatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCategory.setAdapter(spinnerCatAdapter);
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("token", token);
            jsonObject.put("lang", new SessionManager().LanguagePref(this, "language_key_pref"));
            Log.e("request", url);
            WebServicesFunctions webServicesFunctions = new WebServicesFunctions(MapSearchCurrentActivity.this);
            webServicesFunctions.sendPostJsonObjectRequestToWs(url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("responseList", response.toString());
                    try {
                        int st = response.getInt("status");
                        // Any status other than 1 leaves the spinner with only the placeholder.
                        if (st == 1) {
                            JSONArray data = response.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jresponse = data.getJSONObject(i);
                                Category category = new Gson().fromJson(jresponse.toString(), Category.class);
                                categoryArray.add(category);
                            }
                            // This runs only when categoryArray was empty before the fetch, so the
                            // copied titles land at positions 1..n and line up with categoryArray
                            // indexes 0..n-1.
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
                    if (error != null && error.networkResponse != null
                            && error.networkResponse.data != null && error instanceof ParseError) {
                        try {
                            String responseBody = new String(error.networkResponse.data, "UTF-8");
                            ErrorModel errorModel = new Gson().fromJson(responseBody, ErrorModel.class);
                            Toast.makeText(
                                    MapSearchCurrentActivity.this,
                                    errorModel.getErrors(),
                                    Toast.LENGTH_LONG
                            ).show();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else
                        Helpers.handleVolleyError(error, MapSearchCurrentActivity.this);
                    WebServicesFunctions.printError(error);
                    Log.e("error", "error");
                }
            });
        } catch (JSONException e) {
            Log.e("json ex", e.getMessage());
            e.printStackTrace();
        }
    }             //**************getCategory**********

    /**
     * Same flow as callApiCategory, for brands: the adapter is attached first, then the response
     * appends brands and their titles in matching order.
     */
    private void callApiBrand() {
        JSONObject jsonObject = new JSONObject();
        spinnerBrndAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBrand.setAdapter(spinnerBrndAdapter);
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("token", token);
            jsonObject.put("lang", new SessionManager().LanguagePref(this, "language_key_pref"));
            Log.e("request_brand", "https://backend.example/app/service/web/search/brand");
            WebServicesFunctions webServicesFunctions = new WebServicesFunctions(MapSearchCurrentActivity.this);
            webServicesFunctions.sendPostJsonObjectRequestToWs("https://backend.example/app/service/web/search/brand", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("responseList", response.toString());
                    try {
                        int st = response.getInt("status");
                        // On status 1 each brand is parsed with Gson and kept in brandArray.
                        if (st == 1) {
                            JSONArray data = response.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jresponse = data.getJSONObject(i);
                                Brand brand = new Gson().fromJson(jresponse.toString(), Brand.class);
                                brandArray.add(brand);
                            }
                            // Titles follow the placeholder, keeping spinner position p aligned
                            // with brandArray index p - 1.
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
                    if (error != null && error.networkResponse != null
                            && error.networkResponse.data != null && error instanceof ParseError) {
                        try {
                            String responseBody = new String(error.networkResponse.data, "UTF-8");
                            ErrorModel errorModel = new Gson().fromJson(responseBody, ErrorModel.class);
                            Toast.makeText(
                                    MapSearchCurrentActivity.this,
                                    errorModel.getErrors(),
                                    Toast.LENGTH_LONG
                            ).show();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else
                        Helpers.handleVolleyError(error, MapSearchCurrentActivity.this);
                    WebServicesFunctions.printError(error);
                    Log.e("error", "error");
                }
            });
        } catch (JSONException e) {
            Log.e("json ex", e.getMessage());
            e.printStackTrace();
        }

    }                  //*****brand****

    /**
     * Fetches the governorate list that fills the district spinner.
     */
    private void callApiDistrict() {
        JSONObject jsonObject = new JSONObject();
        // A new list replaces the old one before the request, so the response fills an empty list.
        districtArray = new ArrayList<>();
        spinnerDisAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDistrict.setAdapter(spinnerDisAdapter);
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("token", token);
            jsonObject.put("lang", new SessionManager().LanguagePref(this, "language_key_pref"));
            Log.e("request_brand", "https://backend.example/app/service/web/member/get-governorate");
            WebServicesFunctions webServicesFunctions = new WebServicesFunctions(MapSearchCurrentActivity.this);
            webServicesFunctions.sendPostJsonObjectRequestToWs("https://backend.example/app/service/web/member/get-governorate", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("responseList", response.toString());
                    try {
                        int st = response.getInt("status");
                        if (st == 1) {
                            // Here the items sit one level deeper than in the other lookups: data
                            // is an object whose governorates array holds them, e.g.
                            // {"status":1,"data":{"governorates":[...]}}.
                            JSONObject jsonObj = response.getJSONObject("data");
                            JSONArray gov = jsonObj.getJSONArray("governorates");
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
                    if (error != null && error.networkResponse != null
                            && error.networkResponse.data != null && error instanceof ParseError) {
                        try {
                            String responseBody = new String(error.networkResponse.data, "UTF-8");
                            ErrorModel errorModel = new Gson().fromJson(responseBody, ErrorModel.class);
                            Toast.makeText(
                                    MapSearchCurrentActivity.this,
                                    errorModel.getErrors(),
                                    Toast.LENGTH_LONG
                            ).show();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else
                        Helpers.handleVolleyError(error, MapSearchCurrentActivity.this);
                    WebServicesFunctions.printError(error);
                    Log.e("error", "error");
                }
            });
        } catch (JSONException e) {
            Log.e("json ex", e.getMessage());
            e.printStackTrace();
        }
    }     //**************getGovernorate***********

    /**
     * Called on each category choice; the sub-category list is reset to just the placeholder
     * before the fetch, so a previous category's entries do not linger.
     */
    void callApiSubCategory(int categoryId) {
        JSONObject jsonObject = new JSONObject();
        // A fresh subArray keeps the spinner's positions aligned with this category's results
        // only.
        subArray = new ArrayList<>();
        spinnerSubAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The adapter was built over sSubArray, so clearing the adapter empties that same list
        // before the placeholder is added back.
        spinnerSubAdapter.clear();
        sSubArray.clear();
        sSubArray.add(getString(R.string.select));
        spinnerSubCategory.setAdapter(spinnerSubAdapter);
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("token", token);
            jsonObject.put("lang", new SessionManager().LanguagePref(this, "language_key_pref"));
            // The chosen category id limits the lookup to that category's sub-categories.
            jsonObject.put("categoryId", categoryId);
            Log.e("request", "https://backend.example/app/service/web/search/sub-category");
            WebServicesFunctions webServicesFunctions = new WebServicesFunctions(MapSearchCurrentActivity.this);
            webServicesFunctions.sendPostJsonObjectRequestToWs("https://backend.example/app/service/web/search/sub-category", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("responseList", response.toString());
                    try {
                        int st = response.getInt("status");
                        if (st == 1) {
                            JSONArray data = response.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jresponse = data.getJSONObject(i);
                                SubCategory subcategory = new Gson().fromJson(jresponse.toString(), SubCategory.class);
                                subArray.add(subcategory);
                            }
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
                    if (error != null && error.networkResponse != null
                            && error.networkResponse.data != null && error instanceof ParseError) {
                        try {
                            String responseBody = new String(error.networkResponse.data, "UTF-8");
                            ErrorModel errorModel = new Gson().fromJson(responseBody, ErrorModel.class);
                            Toast.makeText(
                                    MapSearchCurrentActivity.this,
                                    errorModel.getErrors(),
                                    Toast.LENGTH_LONG
                            ).show();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else
                        Helpers.handleVolleyError(error, MapSearchCurrentActivity.this);
                    WebServicesFunctions.printError(error);
                    Log.e("error", "error");
                }
            });
        } catch (JSONException e) {
            Log.e("json ex", e.getMessage());
            e.printStackTrace();
        }
    }       //**********getSubCategories****

    /**
     * Called on each brand choice; the model list is reset to just the placeholder before the
     * fetch, and the request carries the brand id.
     */
    private void callApiModel(int brandId) {
        String url = "https://backend.example/app/service/web/search/models";
        JSONObject jsonObject = new JSONObject();
        // A fresh modelArray keeps positions aligned with this brand's models only.
        modelArray = new ArrayList<>();
        spinnerModAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerModAdapter.clear();
        sModelArray.clear();
        sModelArray.add(getString(R.string.select));
        // The adapter is reattached to the current dialog's model spinner, which startDialog
        // replaced.
        spinnerModel.setAdapter(spinnerModAdapter);
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("token", token);
            jsonObject.put("lang", new SessionManager().LanguagePref(this, "language_key_pref"));
            jsonObject.put("brandId", brandId);
            Log.e("request", url);
            WebServicesFunctions webServicesFunctions = new WebServicesFunctions(this);
            webServicesFunctions.sendPostJsonObjectRequestToWs(url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("responseList", response.toString());
                    try {
                        int st = response.getInt("status");
                        if (st == 1) {
                            JSONArray data = response.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jresponse = data.getJSONObject(i);
                                Model model = new Gson().fromJson(jresponse.toString(), Model.class);
                                modelArray.add(model);
                            }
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
                    if (error != null && error.networkResponse != null
                            && error.networkResponse.data != null && error instanceof ParseError) {
                        try {
                            String responseBody = new String(error.networkResponse.data, "UTF-8");
                            ErrorModel errorModel = new Gson().fromJson(responseBody, ErrorModel.class);
                            Toast.makeText(
                                    MapSearchCurrentActivity.this,
                                    errorModel.getErrors(),
                                    Toast.LENGTH_LONG
                            ).show();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else
                        Helpers.handleVolleyError(error, MapSearchCurrentActivity.this);
                    WebServicesFunctions.printError(error);
                    Log.e("error", "error");
                }
            });
        } catch (JSONException e) {
            Log.e("json ex", e.getMessage());
            e.printStackTrace();
        }
    }           //************getModel*******

    //****************************Helpers Function*****************************************
    private void fillSpinner(Spinner spinner, ArrayList<String> array) {
        // Used when the dialog opens again: the new dialog's spinner gets a new adapter over the
        // cached title list, and the list itself is the adapter's data.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, R.layout.custom_filter_spinner, array);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
    }

    @Override
    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);
            // The focused view's window token tells the input method which window to hide the
            // keyboard from.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Refreshes the position before every search. When GPS is unavailable the position is set to
     * 0,0, unlike assignGpsLocation, which keeps the previous values.
     */
    private void getLocation() {
        // A new TrackGPS is created on each call, so each search uses a freshly read position.
        gps = new TrackGPS(MapSearchCurrentActivity.this);
        // check if GPS enabled
        if (gps.canGetLocation()) {
            longitude = gps.getLongitude();
            latitude = gps.getLatitude();
        } else {
            // GPS or Network is not enabled, ask user to enable it in settings
            gps.showSettingsAlert();
            // The search still goes ahead after the settings prompt, sent from 0,0.
            longitude = 0;
            latitude = 0;
        }
    }
}
