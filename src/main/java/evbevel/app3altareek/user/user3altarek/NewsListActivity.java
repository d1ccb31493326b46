/*
 * Shows a paged news list from the backend in a RecyclerView, where a pull down reloads from the
 * start and a pull up loads the next page; tapping an item opens NewsDetailActivity with that
 * item's id. assignViews builds the adapter over the static newsList, requests the first page with
 * lastId 0, and wires the SwipyRefreshLayout. getNewsList posts the language, user, token, lastId
 * and a limit of 10. It clears the list when lastId is 0, appends each returned item and notifies
 * the adapter. The next page starts from the getLastId of the last item held, so the list order
 * decides where paging continues.
 */
package evbevel.app3altareek.user.user3altarek;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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
import evbevel.app3altareek.user.user3altarek.adabter.NewsListAdapter;
import evbevel.app3altareek.user.user3altarek.models.ErrorModel;
import evbevel.app3altareek.user.user3altarek.models.News;
import evbevel.app3altareek.user.user3altarek.webservice.WebServicesFunctions;

import io.fabric.sdk.android.Fabric;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsListActivity extends BaseActivity {

    private static final String TAG =NewsListActivity.class.getName();
    /**
     * Static, so it is shared across instances; assignViews replaces it with a new list on each
     * creation, and the adapter and click handler both read that list.
     */
    public static ArrayList<News> newsList ;
    NewsListAdapter mNewsListAdapter;
    /**
     * False at start and set to true by a bottom pull; nothing here sets it back, so after the
     * first bottom pull no response plays the intro animation.
     */
    boolean getMoreData ;
    RecyclerView newsRecyclerView;
    private SwipyRefreshLayout swipeNewsContainer;
    TextView mTitle ;
    FrameLayout back , menu;
    int userId;
    String token;
    private FirebaseAnalytics mFirebaseAnalytics;


    public NewsListActivity(){
        // The layout resource goes to BaseActivity, and the view lookups in initViews depend on it
        // being in place after super.onCreate.
        super(R.layout.activity_news_list, false);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        userId = new SessionManager().UserIdPref(NewsListActivity.this);
        token= new SessionManager().UserTokenPref(NewsListActivity.this , "user_token_pref");
        // initViews must run first, because assignViews and initEventDriven use the views and
        // toolbar buttons it assigns.
        initViews();
        assignViews();
        initEventDriven();
        initEventDriven();
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);



        // Logs a select-content event with fixed item values each time this screen is created.
        Bundle bundle = new Bundle();

        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "5");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "newslist");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);




    }

    private void initViews() {
         newsRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_news);
        swipeNewsContainer = (SwipyRefreshLayout) findViewById(R.id.swipe_news_container);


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
        mTitle.setText(R.string.news);

        // Created before the adapter receives it; because the adapter holds this instance, later
        // code adds to and clears it rather than assigning a new list.
        newsList=new ArrayList<>();

        newsRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        newsRecyclerView.setLayoutManager(mLayoutManager);
        newsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mNewsListAdapter = new NewsListAdapter(newsList, this, new NewsListAdapter.NewsOnClickHolder() {
            @Override
            public void onClick(NewsListAdapter.NewsViewHolder vh, int position) {
                Intent i = new Intent(NewsListActivity.this, NewsDetailActivity.class);
                // The detail screen reads this extra with a default of 0.
                i.putExtra("EXTRA_NEWS_DETAIL", newsList.get(position).getId());
                startActivity(i);
            }
        });
        newsRecyclerView.setAdapter(mNewsListAdapter);



        // Requested only after the adapter is attached, so the response can notify it.
        getNewsList(0);

        swipeNewsContainer.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {

            @SuppressWarnings("ResourceAsColor")
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                Log.d("MainActivity", "Refresh triggered at "
                        + (direction == SwipyRefreshLayoutDirection.TOP ? "top" : "bottom"));
                 // With an empty list there is no last id to page from, so a bottom pull only
                 // stops the spinner; a top pull loads the first page again.
                 if(newsList.size()>0 || SwipyRefreshLayoutDirection.TOP.equals(direction)) {
                     if (SwipyRefreshLayoutDirection.TOP.equals(direction)) {
                         Log.e("MainActivity", "Top ");
                         getNewsList(0);
                     } else {
                         Log.e("MainActivity", "bottom ");
                         getMoreData = true;
                         // Pages from the last held item; for example, if its getLastId is 40, the
                         // request sends lastId 40 with limit 10.
                         getNewsList(newsList.get(newsList.size() - 1).getLastId());
                     }
                 }
                 else {
                     swipeNewsContainer.setRefreshing(false);
                 }

            }
        });
        swipeNewsContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Only logs how many child views the list has attached at this moment; the count is used
        // nowhere else.
        ViewGroup group = (ViewGroup)findViewById(R.id.recyclerview_news);
        int viewcount = group.getChildCount();
        Log.e("View Count", viewcount + " ");
    }
    private void initEventDriven() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavUtils.navigateUpFromSameTask(NewsListActivity.this);
            }
        });
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(); }
        });

    }

    /**
     * Starts the list one card height lower and fully transparent, then slides it up and fades it
     * in over 600 ms.
     */
    private void startIntroAnimation() {
        newsRecyclerView.setTranslationY(getResources().getDimensionPixelSize(R.dimen.card_view_height));
        newsRecyclerView.setAlpha(0f);
        newsRecyclerView.animate()
                .translationY(0)
                .setDuration(600)
                .alpha(1f)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();

    }


    //web services news list


    /**
     * GET LIST OF News
     * @param pagination id of the last loaded news, 0 for the first page
     */
    private void getNewsList(final int pagination) {
        String url = "https://backend.example/app/service/web/news/list";

        JSONObject jsonObject = new JSONObject();
        // The spinner is turned on for every request, including the first load from assignViews;
        // both callbacks turn it off.
        swipeNewsContainer.setRefreshing(true);
        try {
            // Each call creates its own dialog, held only by these callbacks, so overlapping pulls
            // show overlapping dialogs.
            final ProgressDialog progressDialog = ProgressDialog.show(NewsListActivity.this,
                    "", getString(R.string.load));
            jsonObject.put("lang",new SessionManager().LanguagePref(NewsListActivity.this,"language_key_pref"));
            jsonObject.put("userId",userId);
            jsonObject.put("token",token);
            jsonObject.put("lastId",pagination);
            // The page size is fixed at 10 items.
            jsonObject.put("limit",10);

            Log .e("request", jsonObject.toString() + url);
            WebServicesFunctions mWebServicesFunctions = new WebServicesFunctions(this);
            mWebServicesFunctions.sendPostJsonObjectRequestToWs(url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    progressDialog.cancel();
                    Log.e("responseList", response.toString());
                    swipeNewsContainer.setRefreshing(false);

                     // The list is cleared before the status is checked, so a reload that returns
                     // a status other than 1, or unreadable JSON, leaves the list empty.
                     if(pagination==0){
                         newsList.clear();
                         mNewsListAdapter.notifyDataSetChanged();
                     }

                    try {
                        int status = response.getInt("status");
                        if (status == 1) {
                            JSONArray jArray = response.getJSONArray("data");
                            if(jArray.length()==0){

                            }

                            for (int i = 0; i < jArray.length(); i++) {

                                JSONObject jresponse = jArray.getJSONObject(i);
                                // Each array element is parsed separately by Gson and appended in
                                // server order, which is what the next bottom pull pages from.
                                News news = new Gson().fromJson(jresponse.toString(), News.class);
                                newsList.add(news);
                            }
                            // A single full refresh after all items are appended.
                            mNewsListAdapter.notifyDataSetChanged();
                            if (!getMoreData) {
                                startIntroAnimation();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A ParseError carrying a response body is decoded as an ErrorModel and its
                    // errors are shown as a toast; any other error goes to
                    // Helpers.handleVolleyError.
                    if (error!=null&&error.networkResponse != null && error.networkResponse.data != null&&error instanceof ParseError) {
                        try
                        {
                            String string = new String(error.networkResponse.data, "UTF-8");

                            Gson gson = new Gson();
                            ErrorModel errorModel = gson.fromJson(string, ErrorModel.class);
                            Toast.makeText(NewsListActivity.this, errorModel.getErrors(), Toast.LENGTH_LONG).show();

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                    }
                    else {
                        Helpers.handleVolleyError(error, NewsListActivity.this);
                    }
                    WebServicesFunctions.printError(error);
                    Log.e("error", "error");
                    // The dialog and spinner are cleared on every error, whichever branch ran.
                    progressDialog.cancel();
                    swipeNewsContainer.setRefreshing(false);

                }
            });
        } catch (JSONException ex) {
            // When building the body throws, no request is sent, but the dialog and spinner
            // started above stay on.
            Log.e("json ex", ex.getMessage());
            ex.printStackTrace();
        }
    }
}
