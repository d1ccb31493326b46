/*
 * Shows categories from the web service in a two-column grid with a banner image above it, and
 * opens the sub-category screen for a tapped category. onCreate reads the user id and token,
 * initViews binds the views and requests the banner, and assignViews builds the adapter and
 * requests the first page. Both requests post JSON with userId, token and language. categoryList
 * is the one list shared by the adapter, the click handler and the paging code. A pull from the
 * top reloads from id 0 and replaces the list; a pull from the bottom asks for items after the
 * last loaded one and appends them.
 */
package evbevel.app3altareek.user.user3altarek;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.squareup.picasso.Picasso;

import evbevel.app3altareek.user.user3altarek.Utilities.Helpers;
import evbevel.app3altareek.user.user3altarek.Utilities.SessionManager;
import evbevel.app3altareek.user.user3altarek.adabter.AllCategoryAdapter;
import evbevel.app3altareek.user.user3altarek.models.Categories;
import evbevel.app3altareek.user.user3altarek.models.ErrorModel;
import evbevel.app3altareek.user.user3altarek.webservice.WebServicesFunctions;

import io.fabric.sdk.android.Fabric;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Depends on BaseActivity.onCreate having inflated activity_all_category_list into the base
 * content frame before any findViewById call here.
 */
public class AllCategoryListActivity extends BaseActivity {

    /**
     * These belong to the activity instance and are set each time it runs assignViews.
     */
    public RecyclerView allCategoryRecyclerView;
    /**
     * The adapter is built on this list, which is then cleared or appended to in place before
     * notifyDataSetChanged is called. After the adapter exists, this field must not point to a new
     * list.
     */
    public ArrayList<Categories> categoryList;

    public AllCategoryAdapter mCategoryListAdapter;
    int size = 1;
    private SwipyRefreshLayout swipeAllCategoryContainer;
    ImageView iv_category, iv_logo_adv2;
    TextView tv_category, mTitle;
    /**
     * Session token, sent as "token" in both request bodies. It is read in onCreate before any
     * request starts.
     */
    String Tokeny;
    /**
     * Hides BaseActivity.userId. Only this field is filled and sent.
     */
    int userId;

    FrameLayout back, menu, map;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Android creates activities through a no-argument constructor, so the layout and menu flag
     * are fixed here. Because of false, BaseActivity never makes its own menu button visible on
     * this screen.
     */
    public AllCategoryListActivity() {
        super(R.layout.activity_all_category_list, false);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come first: it sets activity_base as content and inflates this layout into it, so
        // the lookups in initViews find their views.
        super.onCreate(savedInstanceState);
        // Read before initViews because initViews starts the banner request, which puts both
        // values into its body.
        userId = new SessionManager().UserIdPref(this);
        Tokeny = new SessionManager().UserTokenPref(this, "user_token_pref");


        Fabric.with(this, new Crashlytics());
        // initViews must run before assignViews, which uses mTitle, back, menu and the refresh
        // container looked up there.
        initViews();
        assignViews();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "5");
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "AllCategoryList");
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    /**
     * BaseActivity also has a private initViews. Private methods are not overridden, so
     * BaseActivity.onCreate calls only its own and this one runs only from onCreate above.
     */
    private void initViews() {
        allCategoryRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_allcategory);
        swipeAllCategoryContainer = (SwipyRefreshLayout) findViewById(R.id.swipe_category_container);
        iv_category = (ImageView) findViewById(R.id.iv_category_image_list);
        tv_category = (TextView) findViewById(R.id.tv_title_category_list);
        iv_logo_adv2 = (ImageView) findViewById(R.id.iv_logo_adv2);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // mTitle, back and menu are assigned only inside this branch, and assignViews uses them,
        // so this screen relies on the toolbar being set as the support action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            mTitle = (TextView) toolbar.findViewById(R.id.tv_title);
            back = (FrameLayout) toolbar.findViewById(R.id.iv_back);
            menu = (FrameLayout) toolbar.findViewById(R.id.iv_menu);
        }
        // The banner request is independent of the list; its response touches only iv_logo_adv2.
        callApibanner();
    }

    /**
     * The reply's data.image is a path appended to the app base URL. For example, an image value
     * of "img/b.png" loads ".../app/img/b.png" into iv_logo_adv2, with the placeholder shown while
     * it loads.
     */
    private void callApibanner() {
        String url = "https://app-backend.example/app/service/web/categories/banner ";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("token", Tokeny);

            jsonObject.put("lang", new SessionManager().LanguagePref(this, "language_key_pref"));

            Log.e("rrrrrrrrrr", url);
            Log.e("request", url);
            WebServicesFunctions webServicesFunctions = new WebServicesFunctions(this);
            webServicesFunctions.sendPostJsonObjectRequestToWs(url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("responseList", response.toString());
                    try {
                        // Any other status, or a missing key that makes getJSONObject or getString
                        // throw, leaves the banner view unchanged. The catch below absorbs the
                        // exception.
                        if (response.getInt("status") == 1) {
                            JSONObject jresponse = response.getJSONObject("data");
                            String msg = jresponse.getString("image");
                            Picasso.with(AllCategoryListActivity.this)
                                    .load("https://app-backend.example/app/" + msg)
                                    .placeholder(R.drawable.placeholderbanner)
                                    .into(iv_logo_adv2);
                        }


                    } catch (Exception e1) {
                        String err = e1.getMessage().toString();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A ParseError that carries a body is read as a server error payload: it is
                    // decoded as UTF-8, mapped to ErrorModel and its errors are shown in a toast.
                    // Every other failure, including one without a response body, goes to
                    // Helpers.handleVolleyError.
                    if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                        if (error instanceof ParseError) {

                            try {
                                String json = new String(error.networkResponse.data, "UTF-8");
                                ErrorModel errorModel = new Gson().fromJson(json, ErrorModel.class);
                                Toast.makeText(AllCategoryListActivity.this, errorModel.getErrors(), Toast.LENGTH_LONG).show();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Helpers.handleVolleyError(error, AllCategoryListActivity.this);
                        }
                    } else {
                        Helpers.handleVolleyError(error, AllCategoryListActivity.this);
                    }

                    // Runs after either branch, so each failure is also printed and logged.
                    WebServicesFunctions.printError(error);
                    Log.e("error", "error");
                }
            });
        } catch (JSONException e) {
            Log.e("json ex", e.getMessage());
            e.printStackTrace();
        }
    }


    private void assignViews() {
        mTitle.setText(R.string.title_activity_all_category_list);

        // Created before the adapter so that both refer to the same list instance.
        categoryList = new ArrayList<>();

        // The request is fired before the adapter exists; this works because the response arrives
        // asynchronously on a later callback, after the lines below have set the adapter.
        getAllCategoryList(0);

        allCategoryRecyclerView.setHasFixedSize(true);
        // Two columns, so one 20-item page fills ten rows.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        allCategoryRecyclerView.setLayoutManager(mLayoutManager);
        allCategoryRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mCategoryListAdapter = new AllCategoryAdapter(categoryList, AllCategoryListActivity.this, new AllCategoryAdapter.AllCategoryOnClickHolder() {
            @Override
            public void onClick(AllCategoryAdapter.AllCategoryViewHolder vh, int position) {

                Intent subCategoriesIntent = new Intent(AllCategoryListActivity.this, ListSubCategoryActivity.class);
                // position is used as an index into categoryList. The tapped Categories object
                // itself is sent as the extra, so a receiver must read it under
                // "EXTRA_CATEGORIES_DETAIL".
                subCategoriesIntent.putExtra("EXTRA_CATEGORIES_DETAIL", categoryList.get(position));
                startActivity(subCategoriesIntent);
            }
        });
        allCategoryRecyclerView.setAdapter(mCategoryListAdapter);
        /*
         * For pagination
         * */
        swipeAllCategoryContainer.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                Log.d("MainActivity", "Refresh triggered at "
                        + (direction == SwipyRefreshLayoutDirection.TOP ? "top" : "bottom"));
                // A top pull sends lastId 0, which also makes the response handler clear the list
                // before adding the reply.
                if (SwipyRefreshLayoutDirection.TOP.equals(direction)) {
                    Log.e("MainActivity", "Top ");
                    getAllCategoryList(0);
                } else {
                    Log.e("MainActivity", "bottom ");
                    // An empty list has no last item to read, so a bottom pull falls back to the
                    // first page.
                    if (categoryList.isEmpty()) {
                        getAllCategoryList(0);
                    } else {
                        // Otherwise the last item's getLastId becomes the cursor. For example,
                        // with 20 items loaded, item 19's lastId is sent and up to 20 more are
                        // appended.
                        getAllCategoryList(categoryList.get((categoryList.size() - 1)).getLastId());
                    }
                }
            }
        });

        // Set up the colors for the refresh spinner
        swipeAllCategoryContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Returns to this activity's declared parent and finishes this one, rather than
                // only finishing.
                NavUtils.navigateUpFromSameTask(AllCategoryListActivity.this);

            }
        });

        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showMenu comes from BaseActivity. This toolbar frame stands in for the base menu
                // button, which this activity never shows.
                showMenu();

            }
        });

    }

    /**
     * Loads a page of categories from the web service.
     *
     * @param pagination last loaded id, 0 for the first page
     */
    private void getAllCategoryList(final int pagination) {


        String url = "https://app-backend.example/app/service/web/categories/list";
        JSONObject jsonObject = new JSONObject();
        // The spinner and the progress dialog are both turned off in each callback, whether the
        // request succeeds or fails.
        swipeAllCategoryContainer.setRefreshing(true);

        try {
            // A new dialog is shown per call, so a refresh started while a request is pending
            // shows a second one. Each callback cancels only its own dialog.
            final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.load));
            jsonObject.put("lang", new SessionManager().LanguagePref(this, "language_key_pref"));
            jsonObject.put("userId", userId);
            jsonObject.put("token", Tokeny);

            // lastId is the paging cursor (0 for the first page), and limit caps a page at 20
            // items.
            jsonObject.put("lastId", pagination);
            jsonObject.put("limit", 20);
            Log.e("requestAllCategory", url);
            WebServicesFunctions webServicesFunctions = new WebServicesFunctions(this);
            webServicesFunctions.sendPostJsonObjectRequestToWs(url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    progressDialog.cancel();
                    Log.e("responseAllCategory", response.toString());
                    swipeAllCategoryContainer.setRefreshing(false);

                    // The list is cleared when the reply arrives, not when the request starts, so
                    // old items stay visible during a reload. Clearing happens before the status
                    // check, so a first-page reply whose status is not 1 leaves the list empty.
                    if (pagination == 0) {
                        categoryList.clear();
                        mCategoryListAdapter.notifyDataSetChanged();
                    }

                    try {

                        if (response.getInt("status") == 1) {
                            JSONArray jArray = response.getJSONArray("data");

                            if (jArray.length() == 0) {
                            }

                            // Each element is mapped to Categories with Gson and appended, so
                            // later pages add to what is already shown.
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject jresponse = jArray.getJSONObject(i);
                                Categories categories = new Gson().fromJson(jresponse.toString(), Categories.class);
                                categoryList.add(categories);
                            }


                            mCategoryListAdapter.notifyDataSetChanged();
                        }

                    } catch (JSONException e3) {
                        // A JSON failure partway through the array keeps the items parsed so far,
                        // and the adapter is still told to redraw them.
                        e3.printStackTrace();
                        mCategoryListAdapter.notifyDataSetChanged();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // Same error routing as the banner request.
                    if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                        if (error instanceof ParseError) {

                            try {
                                String json = new String(error.networkResponse.data, "UTF-8");
                                ErrorModel errorModel = new Gson().fromJson(json, ErrorModel.class);
                                Toast.makeText(AllCategoryListActivity.this, errorModel.getErrors(), Toast.LENGTH_LONG).show();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Helpers.handleVolleyError(error, AllCategoryListActivity.this);
                        }
                    } else {
                        Helpers.handleVolleyError(error, AllCategoryListActivity.this);
                    }

                    WebServicesFunctions.printError(error);
                    Log.e("error", "error");
                    // Cleared last so the screen becomes usable again after any failure.
                    progressDialog.cancel();
                    swipeAllCategoryContainer.setRefreshing(false);
                }
            });
        } catch (JSONException e) {
            // If building the body fails, no request is sent, and the dialog and spinner started
            // above are left on.
            Log.e("json ex", e.getMessage());
            e.printStackTrace();
        }

    }

}
