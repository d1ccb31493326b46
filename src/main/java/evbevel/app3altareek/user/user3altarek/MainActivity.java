/*
 * Runs the app's home screen, which has four category tiles, a search field and an auto-advancing
 * news slider. onCreate reads the stored user id and token, then warns about connectivity and
 * location settings. It then binds the views, posts the news and categories requests, and wires
 * the touch handlers. Both requests send the language, user id and token as a JSON body; their
 * callbacks fill newsList and categories, which the slider and tiles read. getNewsHome is called
 * before assignViews creates newsList, so the news callback must not run until onCreate has
 * finished. The slider timer is created when news arrives and cancelled in onDestroy.
 */
package evbevel.app3altareek.user.user3altarek;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import evbevel.app3altareek.user.user3altarek.Utilities.CommonUtilities;
import evbevel.app3altareek.user.user3altarek.Utilities.Helpers;
import evbevel.app3altareek.user.user3altarek.Utilities.SessionManager;
import evbevel.app3altareek.user.user3altarek.Utilities.TrackGPS;
import evbevel.app3altareek.user.user3altarek.adabter.ImagePageAdapter;
import evbevel.app3altareek.user.user3altarek.constant.Constant;
import evbevel.app3altareek.user.user3altarek.fragment.NewsSliderImageFragment;
import evbevel.app3altareek.user.user3altarek.models.Advice;
import evbevel.app3altareek.user.user3altarek.models.Categories;
import evbevel.app3altareek.user.user3altarek.models.ErrorModel;
import evbevel.app3altareek.user.user3altarek.models.News;
import evbevel.app3altareek.user.user3altarek.webservice.WebServicesFunctions;

import io.fabric.sdk.android.Fabric;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    private static final String TAG = MainActivity.class.getName();
    LinearLayout btnAfsha;
    LinearLayout btnCarpaint;
    LinearLayout btnSparepart;
    LinearLayout btnCarlifiting;
    EditText etSearch;
    ImageView ivAfsha;
    ImageView ivCarpaint;
    ImageView ivSparepart;
    ImageView ivCarlifiting;
    TextView tvAfsha;
    TextView tvCarpaint;
    TextView tvSparepart;
    TextView tvCarlifiting;
    CircleIndicator indicator;
    ViewPager newsPager;
    List<NewsSliderImageFragment> newsList;
    /**
     * These four values are indices into the categories list as the server returns it. Car lifting
     * is index 0, afsha 1, spare parts 2 and car paint 3. setCategoriesIcon uses the same indices,
     * so the tile a user presses opens the category whose icon and title it shows.
     */
    private static final int AFSHA = 1;
    private static final int CARPAINT = 3;
    private static final int SPARE_PARTS = 2;
    private static final int CAR_LIFTING = 0;
    ImagePageAdapter mImagePageAdapter;
    /**
     * Filled only by the categories response, in server order, and never cleared, so a second
     * response would append to the existing entries.
     */
    List<Categories> categories;
    String token;
    int userId;
    String srchText;
    /**
     * Stays null until the news response arrives, which is why onDestroy checks it before
     * cancelling.
     */
    Timer swipeTimer;
    private FirebaseAnalytics mFirebaseAnalytics;

    public MainActivity() {
        super(R.layout.activity_main, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        // Both values come from stored preferences and are sent with every request in this screen.
        userId = (new SessionManager()).UserIdPref(this);
        token = (new SessionManager()).UserTokenPref(this, "user_token_pref");
        // When the connectivity helper returns true, a popup asks the user to check the
        // connection; the requests below are still sent either way.
        if (CommonUtilities.showInternetConnectionIfNeeded(this))
            CommonUtilities.showPopupMessage(this, null, getString(R.string.check_your_connection));


        // The settings alert is only shown when the tracker reports it cannot get a location;
        // onCreate carries on without waiting for the user.
        TrackGPS gps = new TrackGPS(this);
        if (!gps.canGetLocation()) {
            gps.showSettingsAlert();
        }
        // initViews must run first because assignViews, initEventDriven and both response
        // callbacks use the views it looks up.
        initViews();
        getNewsHome();

        assignViews();
        initEventDriven();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Logs one SELECT_CONTENT analytics event each time the screen is created, with fixed item
        // id, name and content type.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "5");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "main");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

    }

    private void initViews() {
        btnAfsha = (LinearLayout) findViewById(R.id.ln_afsha);
        btnCarpaint = (LinearLayout) findViewById(R.id.ln_carpaint);
        btnSparepart = (LinearLayout) findViewById(R.id.ln_sparepart);
        btnCarlifiting = (LinearLayout) findViewById(R.id.ln_carlifiting);
        tvAfsha = (TextView) findViewById(R.id.txt_afsha);
        tvCarlifiting = (TextView) findViewById(R.id.txt_carlifiting);
        tvCarpaint = (TextView) findViewById(R.id.txt_carpaint);
        tvSparepart = (TextView) findViewById(R.id.txt_sparepart);
        ivAfsha = (ImageView) findViewById(R.id.iv_afsha);
        ivCarlifiting = (ImageView) findViewById(R.id.iv_carlifiting);
        ivCarpaint = (ImageView) findViewById(R.id.iv_carpaint);
        ivSparepart = (ImageView) findViewById(R.id.iv_sparepart);
        etSearch = (EditText) findViewById(R.id.et_search);
        indicator = (CircleIndicator) findViewById(R.id.indicator);
        newsPager = (ViewPager) findViewById(R.id.viewpager);

    }

    /**
     * Creates both lists, records or requests location permission, then starts the categories
     * request. The lists must exist before the categories callback and actionUp read them. Request
     * code 1 is the one matched in onRequestPermissionsResult.
     */
    private void assignViews() {
        newsList = new ArrayList<NewsSliderImageFragment>();
        categories = new ArrayList<Categories>();
        if (checkLocationPermission()) {
            // When permission is already held, the shared flag is set here and
            // onRequestPermissionsResult is never reached.
            Constant.GPS_GRANTED = true;
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{"android.permission.ACCESS_FINE_LOCATION"},
                    1);

        }
        getCategoriesHome();
    }

    /**
     * Checks the fine-location permission for this process and returns true only when the result
     * equals PERMISSION_GRANTED.
     */
    public boolean checkLocationPermission() {
        String permission = "android.permission.ACCESS_FINE_LOCATION";
        int res = this.checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops further auto-advance posts to the handler after the screen is
        // gone.
        if (swipeTimer != null)
            swipeTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only request code 1, the location request made in assignViews, is handled; other codes
        // are ignored.
        switch (requestCode) {
            case 1: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The flag becomes true only when the first result is a grant; a cancelled
                    // request arrives as an empty array and sets it to false.
                    Constant.GPS_GRANTED = true;
                } else {
                    Constant.GPS_GRANTED = false;
                    // permission denied
                }

                return;
            }
            default:
                break;
        }

    }

    /**
     * Fills the four tiles from the first four categories, and only when the list has at least
     * four entries; with three or fewer, every tile keeps its layout defaults. For example, with
     * five categories, index 2 goes to spare parts and index 4 is not shown. Each image loads with
     * NO_CACHE so Picasso does not read it from its memory cache. A failed load shows the default
     * drawable.
     */
    private void setCategoriesIcon() {
        if (categories.size() > 3) {
            Picasso.with(this)
                    .load("http://backend.example/app/" + categories.get(2).getImage())
                    .error(R.drawable.defaultcenters)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(ivSparepart);
            tvSparepart.setText(categories.get(2).getTitle());

            Picasso.with(this)
                    .load("http://backend.example/app/" + categories.get(3).getImage())
                    .error(R.drawable.defaultcenters)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(ivCarpaint);
            tvCarpaint.setText(categories.get(3).getTitle());

            Picasso.with(this)
                    .load("http://backend.example/app/" + categories.get(1).getImage())
                    .error(R.drawable.defaultcenters)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(ivAfsha);
            tvAfsha.setText(categories.get(1).getTitle());

            Picasso.with(this)
                    .load("http://backend.example/app/" + categories.get(0).getImage())
                    .error(R.drawable.defaultcenters)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(ivCarlifiting);
            tvCarlifiting.setText(categories.get(0).getTitle());
        }
    }

    /**
     * Each tile handles raw touches rather than clicks. ACTION_DOWN returns true so the view keeps
     * receiving the gesture and gets the matching ACTION_UP. Any other action returns false.
     */
    private void initEventDriven() {
        btnAfsha.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                boolean handled = false;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {

                        handled = true;
                        actionDown(AFSHA, ivAfsha, btnAfsha);


                        break;
                    }


                    case MotionEvent.ACTION_UP:
                        handled = true;
                        actionUp(AFSHA, ivAfsha, btnAfsha);


                        break;
                    default:
                        return false;
                }


                return handled;
            }
        });

        btnCarlifiting.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                boolean handled = false;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {

                        handled = true;
                        actionDown(CAR_LIFTING, ivCarlifiting, btnCarlifiting);


                        break;
                    }


                    case MotionEvent.ACTION_UP:
                        handled = true;
                        actionUp(CAR_LIFTING, ivCarlifiting, btnCarlifiting);


                        break;
                    default:
                        return false;
                }


                return handled;
            }
        });

        btnCarpaint.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                boolean handled = false;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {

                        handled = true;
                        actionDown(CARPAINT, ivCarpaint, btnCarpaint);


                        break;
                    }


                    case MotionEvent.ACTION_UP:
                        handled = true;
                        actionUp(CARPAINT, ivCarpaint, btnCarpaint);


                        break;
                    default:
                        return false;
                }


                return handled;
            }
        });
        btnSparepart.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                boolean handled = false;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {

                        handled = true;
                        actionDown(SPARE_PARTS, ivSparepart, btnSparepart);


                        break;
                    }


                    case MotionEvent.ACTION_UP:
                        handled = true;
                        actionUp(SPARE_PARTS, ivSparepart, btnSparepart);

                        break;
                    default:
                        return false;
                }


                return handled;
            }
        });

        // Tapping the search field opens SearchActivity; the text is not read here.
        etSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Shows the pressed state: it swaps the background and moves the icon down by adding 12 pixels
     * of top margin. The same 12 pixels come off the bottom margin, so the tile's height does not
     * change. For example, with margin_less at 30 px, the margins become 12 on top and 18 at the
     * bottom.
     */
    public void actionDown(int position, ImageView image, LinearLayout button) {
        button.setBackground(getResources().getDrawable(R.drawable.btnon));
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) image.getLayoutParams();
        marginParams.setMargins(0, 12, 0, getResources().getDimensionPixelSize(R.dimen.margin_less) - 12);
        image.setLayoutParams(marginParams);


    }

    /**
     * Restores the normal background and margins, and then opens the sub-category screen for the
     * category at this index. The screen opens only when the list has more than position entries.
     * Before the categories response arrives the list is empty, so releasing a tile does nothing.
     * Car paint, at index 3, needs at least four categories.
     */
    public void actionUp(int position, ImageView image, LinearLayout button) {
        button.setBackground(getResources().getDrawable(R.drawable.btn));
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) image.getLayoutParams();
        marginParams.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.margin_less));
        image.setLayoutParams(marginParams);
        if (categories.size() > position) {
            Intent subCategoriesIntent = new Intent(MainActivity.this, ListSubCategoryActivity.class);
            // The chosen category object is passed whole as an extra under
            // EXTRA_CATEGORIES_DETAIL.
            subCategoriesIntent.putExtra("EXTRA_CATEGORIES_DETAIL", categories.get(position));
            startActivity(subCategoriesIntent);
        }
    }

    /**
     * Posts the language, user id and token to the news endpoint and shows a progress dialog. The
     * success listener and the error listener each cancel the dialog.
     */
    private void getNewsHome() {

        final String url = "https://backend.example/app/service/web/news/home";
        JSONObject jsonObject = new JSONObject();
        try {
            String lang = (new SessionManager()).LanguagePref(this, "language_key_pref");
            jsonObject.put("lang", lang);
            jsonObject.put("userId", userId);
            jsonObject.put("token", token);
            final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.load));

            Log.e("request", url);


            WebServicesFunctions webServicesFunctions = new WebServicesFunctions(this);
            webServicesFunctions.sendPostJsonObjectRequestToWs(url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("responseList", response.toString());
                    progressDialog.cancel();
                    try {
                        int status = response.getInt("status");
                        // Any status other than 1 leaves the slider empty and shows no message.
                        if (status == 1) {
                            JSONArray data = response.getJSONArray("data");
                            if (data.length() == 0) {
                            }
                            // Gson turns each array element into a News object, which is wrapped
                            // in a slider fragment built from its image, title and id.
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jresponse = data.getJSONObject(i);
                                final News news = new Gson().fromJson(jresponse.toString(), News.class);
                                Log.e("NewsList", i + " " + news.getTitle() + " " + news.getImage());
                                newsList.add(NewsSliderImageFragment.newInstance(news.getImage(), news.getTitle(), news.getId()));

                            }
                            // For Arabic the pager is rotated 180 degrees around its vertical
                            // axis, which mirrors its layout horizontally.
                            if (lang.equals("ar"))
                                newsPager.setRotationY(180);
                            mImagePageAdapter = new ImagePageAdapter(
                                    getSupportFragmentManager(), newsList);
                            newsPager.setAdapter(mImagePageAdapter);
                            CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator);

                            // The indicator is bound to the pager only when there is at least one
                            // news page; otherwise it is hidden.
                            if (newsList == null)
                                indicator.setVisibility(View.GONE);
                            else if (newsList.size() > 0)
                                indicator.setViewPager(newsPager);
                             else
                                indicator.setVisibility(View.GONE);

                            // auto-advance the news slider, wrapping back to the first page
                            final int page[] = {0};
                            // The Handler is created on the thread running this callback. That
                            // lets the timer's background thread post Update, so setCurrentItem
                            // runs on the handler's thread and not on the timer thread.
                            final Handler handler = new Handler();
                            // The page counter is a one-element final array so these anonymous
                            // classes can change it. Each tick shows page[0] and then increments
                            // it. When the counter reaches the page count it wraps to 0 first.
                            // With three pages, the ticks show 0, 1, 2, 0, and so on.
                            final Runnable Update = new Runnable() {
                                public void run() {
                                    if (page[0] == newsList.size()) {
                                        page[0] = 0;
                                    }
                                    newsPager.setCurrentItem(page[0]++, true);
                                }
                            };
                            swipeTimer = new Timer();
                            // The first tick comes after 1000 ms and later ticks every 4000 ms,
                            // until onDestroy cancels the timer.
                            swipeTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    handler.post(Update);
                                }
                            }, 1000, 4000);

                            newsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                    // Each scroll report overwrites the counter with the page
                                    // being scrolled. Swipes and animations therefore change which
                                    // page the next tick targets.
                                    page[0] = position;

                                }

                                @Override
                                public void onPageSelected(int position) {

                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {

                                }
                            });


                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // Only a ParseError that carries a response body is read as a server error.
                    // The body is decoded as UTF-8, parsed into an ErrorModel, and its errors are
                    // shown in a toast. Every other error, including a null one, is passed to
                    // Helpers.handleVolleyError.
                    if ((error != null) && (error.networkResponse != null) && (error.networkResponse.data != null) && (error instanceof ParseError)) {
                        try {
                            String jsonError = new String(error.networkResponse.data, "UTF-8");
                            ErrorModel errorModel = new Gson().fromJson(jsonError, ErrorModel.class);
                            Toast.makeText(MainActivity.this, errorModel.getErrors(), Toast.LENGTH_LONG).show();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Helpers.handleVolleyError(error, MainActivity.this);
                    }

                    WebServicesFunctions.printError(error);
                    Log.e("error", "error");
                    // The dialog is cancelled only after error handling; if that code throws, the
                    // dialog stays on screen.
                    progressDialog.cancel();
                }
            });

        } catch (JSONException e) {
            Log.e("json ex", e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Same request and error pattern as getNewsHome, against the categories endpoint. Its result
     * fills the categories list, which the tiles and actionUp depend on.
     */
    private void getCategoriesHome() {

        final String url = "https://backend.example/app/service/web/categories/home";
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("lang", (new SessionManager()).LanguagePref(this, "language_key_pref"));
            jsonObject.put("userId", userId);
            jsonObject.put("token", token);
            final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.load));

            Log.e("request", url);


            WebServicesFunctions webServicesFunctions = new WebServicesFunctions(this);
            webServicesFunctions.sendPostJsonObjectRequestToWs(url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("responseList", response.toString());
                    progressDialog.cancel();
                    try {
                        int status = response.getInt("status");

                        // Each element is parsed by Gson into a Categories object and appended in
                        // server order, since that order decides which tile shows it. The icons
                        // are set once, after the whole array has been read.
                        if (status == 1) {
                            JSONArray data = response.getJSONArray("data");
                            if (data.length() == 0) {
                            }
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jresponse = data.getJSONObject(i);
                                final Categories categorie = new Gson().fromJson(jresponse.toString(), Categories.class);
                                Log.e("categoriesList", i + " " + categorie.getTitle() + " " + categorie.getImage());
                                categories.add(categorie);


                            }
                            Log.e("categoriesSize", categories.size() + " ff");
                            for(int i =0; i<categories.size();i++)
                                Log.e("categoriesmm",i+""+categories.get(i).getTitle());
                            setCategoriesIcon();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    if ((error != null) && (error.networkResponse != null) && (error.networkResponse.data != null) && (error instanceof ParseError)) {
                        try {
                            String jsonError = new String(error.networkResponse.data, "UTF-8");
                            ErrorModel errorModel = new Gson().fromJson(jsonError, ErrorModel.class);
                            Toast.makeText(MainActivity.this, errorModel.getErrors(), Toast.LENGTH_LONG).show();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Helpers.handleVolleyError(error, MainActivity.this);
                    }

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
     * Same request and error pattern for the advice-tips endpoint. Here data is a single object,
     * not an array, and the parsed Advice is only logged.
     */
    private void getAdviceHome() {

        final String url = "https://backend.example/app/service/web/advice-tips/home";
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("lang", (new SessionManager()).LanguagePref(this, "language_key_pref"));
            jsonObject.put("userId", userId);
            jsonObject.put("token", token);
            final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.load));

            Log.e("request", url);
            WebServicesFunctions webServicesFunctions = new WebServicesFunctions(this);
            webServicesFunctions.sendPostJsonObjectRequestToWs(url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("responseList", response.toString());
                    progressDialog.cancel();
                    try {
                        int status = response.getInt("status");
                        if (status == 1) {
                            // getJSONObject throws JSONException if data is missing or not an
                            // object; the catch below logs the stack trace and nothing else
                            // happens.
                            JSONObject data = response.getJSONObject("data");

                            Advice advice = new Gson().fromJson(data.toString(), Advice.class);

                            Log.e(TAG, " news" + advice.getTitle());

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    if ((error != null) && (error.networkResponse != null) && (error.networkResponse.data != null) && (error instanceof ParseError)) {
                        try {
                            String jsonError = new String(error.networkResponse.data, "UTF-8");
                            ErrorModel errorModel = new Gson().fromJson(jsonError, ErrorModel.class);
                            Toast.makeText(MainActivity.this, errorModel.getErrors(), Toast.LENGTH_LONG).show();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Helpers.handleVolleyError(error, MainActivity.this);
                    }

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
}
