/*
 * Lists advice items in a RecyclerView, loading ten at a time from the list endpoint with cursor
 * paging: the body carries lastId, which is 0 for the first page, and limit 10. Pulling down at
 * the top reloads from 0 and clears the list when the reply arrives; pulling up at the bottom
 * sends the last item's lastId and appends the results. Tapping a row opens AdviceDetailActivity
 * with that row's id. The static adviceList is the same instance the adapter was given, so the
 * adds and clears done here are what the adapter shows after notifyDataSetChanged. getMoreData
 * marks whether the current load appends, which decides whether the intro animation plays.
 */
package evbevel.app3altareek.user.user3altarek;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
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

import evbevel.app3altareek.user.user3altarek.Utilities.Helpers;
import evbevel.app3altareek.user.user3altarek.Utilities.SessionManager;
import evbevel.app3altareek.user.user3altarek.adabter.AdviceListAdapter;
import evbevel.app3altareek.user.user3altarek.models.Advice;
import evbevel.app3altareek.user.user3altarek.models.ErrorModel;
import evbevel.app3altareek.user.user3altarek.webservice.WebServicesFunctions;

import io.fabric.sdk.android.Fabric;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdviceListActivity extends BaseActivity {
    //swipe layout
    SwipyRefreshLayout swipeAdviceContainer;
    /**
     * False until the first bottom pull; the response handler reads it to play the intro animation
     * only for loads that start from the top.
     */
    boolean getMoreData;
    RecyclerView adviceRecyclerView;
    /**
     * Recreated on every onCreate in assignViews; the adapter and the click handler both read this
     * one instance.
     */
    public static ArrayList<Advice> adviceList;
    AdviceListAdapter mAdviceListAdapter;
    //tool bar
    FrameLayout back, menu;
    TextView mTitle;
    String token;
    int userId;
    //firebase
    private FirebaseAnalytics mFirebaseAnalytics;


    public AdviceListActivity() {
        super(R.layout.activity_advice_list, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        userId = new SessionManager().UserIdPref(this);
        token = new SessionManager().UserTokenPref(this, "user_token_pref");
        initViews();
        assignViews();
        initEventDriven();
        // firebase
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "5");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "AdviceList");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    //map all view in xml
    private void initViews() {
        adviceRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_advice);
        swipeAdviceContainer = (SwipyRefreshLayout) findViewById(R.id.swipe_advice_container);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            mTitle = (TextView) toolbar.findViewById(R.id.tv_title);
            back = (FrameLayout) toolbar.findViewById(R.id.iv_back);
            menu = (FrameLayout) toolbar.findViewById(R.id.iv_menu);
        }
    }

    //assign view with its data from string xml
    private void assignViews() {
        mTitle.setText(R.string.advice);
        // Must exist before the adapter is built, because the adapter is given this reference.
        adviceList = new ArrayList<>();

        adviceRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        adviceRecyclerView.setLayoutManager(mLayoutManager);
        adviceRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mAdviceListAdapter = new AdviceListAdapter(adviceList, this, new AdviceListAdapter.AdviceOnClickHolder() {
            @Override
            public void onClick(AdviceListAdapter.AdviceViewHolder vh, int position) {

                //when user click on list open detail activity
                Intent adviceDetailIntent = new Intent(AdviceListActivity.this, AdviceDetailActivity.class);
                // Looks up the clicked position in the current list, so the id matches what the
                // adapter shows after the last notify.
                adviceDetailIntent.putExtra("EXTRA_ADVICE_DETAIL", adviceList.get(position).getId());
                startActivity(adviceDetailIntent);
            }
        });
        adviceRecyclerView.setAdapter(mAdviceListAdapter);
        // The first page loads at startup with getMoreData still false, so the intro animation
        // plays.
        getAdviceList(0);
//swipe request to get new data
        swipeAdviceContainer.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                Log.d("MainActivity", "Refresh triggered at " + (direction == SwipyRefreshLayoutDirection.TOP ? "top" : "bottom"));
                // A bottom pull on an empty list has no last item to page from, so it only stops
                // the spinner; a top pull always reloads.
                if (adviceList.size() > 0 || SwipyRefreshLayoutDirection.TOP.equals(direction)) {
                    if (SwipyRefreshLayoutDirection.TOP.equals(direction)) {
                        Log.e("MainActivity", "Top ");
                        getMoreData = false;
                        getAdviceList(0);
                    } else {
                        Log.e("MainActivity", "bottom ");
                        getMoreData = true;
                        // Pages from the last item's lastId rather than its id; for example, if
                        // that value is 40, the body sends lastId 40.
                        getAdviceList(adviceList.get(adviceList.size() - 1).getLastId());
                    }
                } else {
                    swipeAdviceContainer.setRefreshing(false);
                }
            }
        });
        //set the main color of swipe layout
        swipeAdviceContainer.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
    }

    private void initEventDriven() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavUtils.navigateUpFromSameTask(AdviceListActivity.this);
            }
        });
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu();
            }
        });
    }

    private void startIntroAnimation() {
        // The list starts one card height lower and fully transparent, then slides into place and
        // fades in over 600 ms.
        adviceRecyclerView.setTranslationY(getResources().getDimensionPixelSize(R.dimen.card_view_height));
        adviceRecyclerView.setAlpha(0f);
        adviceRecyclerView.animate()
                .translationY(0).setDuration(600)
                .alpha(1)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
    }

    private void getAdviceList(final int pagination) {
        String url = "https://advice-app.example/app/service/web/advice-tips/list";

        //pass data
        JSONObject jsonObject = new JSONObject();
        // The spinner is turned on for every load, including the first, and both listeners turn it
        // off.
        swipeAdviceContainer.setRefreshing(true);
        try {
            // Created inside the try so that both listeners can cancel it.
            final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.load));

            jsonObject.put("lang", new SessionManager().LanguagePref(this, "language_key_pref"));
            jsonObject.put("userId", userId);
            jsonObject.put("token", token);
            jsonObject.put("lastId", pagination);
            // Page size is fixed at 10 items per request.
            jsonObject.put("limit", 10);
            Log.e("request", jsonObject.toString() + url);
            WebServicesFunctions webServicesFunctions = new WebServicesFunctions(AdviceListActivity.this);
            webServicesFunctions.sendPostJsonObjectRequestToWs(url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    //cancel load
                    progressDialog.cancel();
                    Log.e("responseList", response.toString());
                    //stop refresh
                    swipeAdviceContainer.setRefreshing(false);
                    //first page: clear old items
                    if (pagination == 0) {
                        // Clearing happens before the status is read, so a top reload whose status
                        // is not 1 leaves the list empty.
                        adviceList.clear();
                        mAdviceListAdapter.notifyDataSetChanged();
                    }
//get data from url
                    try {
                        int status = response.getInt("status");
                        if (status == 1) {
                            JSONArray array = response.getJSONArray("data");
                            if (array.length() == 0) {

                            }
                            // Each element is parsed on its own and appended in server order after
                            // any existing items.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jresp = array.getJSONObject(i);
                                Advice advice = new Gson().fromJson(jresp.toString(), Advice.class);

                                adviceList.add(advice);// add advice to adviceList

                            }
                            //notify advice list adapter
                            mAdviceListAdapter.notifyDataSetChanged();
                            // Appends skip the animation, so a bottom pull does not make the whole
                            // list slide in again.
                            if (!getMoreData)
                                startIntroAnimation();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // Same error handling as the detail screen: a ParseError body is shown as an
                    // ErrorModel toast, and other errors go to the shared handler.
                    if (error != null && error.networkResponse != null && error.networkResponse.data != null && error instanceof ParseError) {
                        try {
                            String responseString = new String(error.networkResponse.data, "UTF-8");
                            ErrorModel errorModel = new Gson().fromJson(responseString, ErrorModel.class);
                            Toast.makeText(AdviceListActivity.this, errorModel.getErrors(), Toast.LENGTH_LONG).show();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Helpers.handleVolleyError(error, AdviceListActivity.this);
                    }
                    //cancel loader
                    WebServicesFunctions.printError(error);
                    Log.e("error", "error");
                    progressDialog.cancel();
                    // Both the dialog and the swipe spinner are stopped on every error.
                    swipeAdviceContainer.setRefreshing(false);
                }
            });

        } catch (JSONException e) {
            Log.e("json ex", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The switch has only a default branch, so every request code is handled the same way.
        switch (requestCode) {

            default:
                // Only the first result is checked and only logged; an empty result array, as when
                // the request is cancelled, logs nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//if user granted access
                    Log.v("Permission", "Permission: " + permissions[0] + "was " + grantResults[0]);
                    return;
                }
        }
    }
}
