/*
 * Shows one news item, fetched from the backend by the id passed in the launching intent, and lets
 * the user toggle a like, share the item, go up, or open the menu. onCreate reads the stored user
 * id and token, binds the toolbar and detail views, wires the click handlers, then posts a details
 * request. Its success callback fills the views, keeps the parsed News in the news field and loads
 * the image into mBitmap through Glide. A like tap posts to a like endpoint and, on success,
 * requests the details again so the counts and like icon match the server. Sharing reads both news
 * and mBitmap, so it does nothing until the details response and the image load have both arrived.
 */
package evbevel.app3altareek.user.user3altarek;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import evbevel.app3altareek.user.user3altarek.Utilities.Helpers;
import evbevel.app3altareek.user.user3altarek.Utilities.SessionManager;
import evbevel.app3altareek.user.user3altarek.models.ErrorModel;
import evbevel.app3altareek.user.user3altarek.models.News;
import evbevel.app3altareek.user.user3altarek.webservice.WebServicesFunctions;

import io.fabric.sdk.android.Fabric;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailActivity extends BaseActivity {

    int userId;
    String token;
    private static final String TAG =NewsDetailActivity.class.getName();
    /**
     * Null until the first details response with status 1 is parsed; the share handler checks this
     * before reading it.
     */
    News news;
    /**
     * The news id from the intent extra, or 0 when the extra is missing; the like handler reuses
     * it for its request.
     */
    int id ;

    TextView mTitle ;
    FrameLayout back , menu , share;

    ImageView ivNewsImage , ivLogo ,ivLike;

    TextView txtDescription ,txtTitle , tvLikes ,tvViews ,tvDate ;
    /**
     * Set only when Glide delivers the image, so sharing stays a no-op until the image has loaded.
     */
    Bitmap mBitmap ;
    ProgressBar loadImage ;
    /**
     * Held in a field so onDestroy can dismiss it; each getNewsDetail call shows a new dialog and
     * overwrites this reference.
     */
    ProgressDialog progressDialog;
    private FirebaseAnalytics mFirebaseAnalytics;

    public NewsDetailActivity() {
        // The layout resource goes to BaseActivity, and the view lookups in initViews depend on it
        // being in place once super.onCreate returns.
        super(R.layout.activity_news_detail, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics is started before the views and requests, so failures in the later setup
        // steps are reported too.
        Fabric.with(this, new Crashlytics());
        userId = new SessionManager().UserIdPref(NewsDetailActivity.this);
        token= new SessionManager().UserTokenPref(NewsDetailActivity.this , "user_token_pref");
        // initViews must run first, because assignViews and initEventDriven dereference mTitle,
        // ivLike, share, back and menu, which only initViews assigns.
        initViews();
        assignViews();
        initEventDriven();

        // With no extra the id is 0, and a request for id 0 is still sent.
        id =  getIntent().getIntExtra("EXTRA_NEWS_DETAIL",0);
        Log.e(TAG," id"+id);
        getNewsDetail(id);
        // Obtain the FirebaseAnalytics instance.
         mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);



            // Logs a select-content event with fixed item values each time this screen is created,
            // including after a configuration change.
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "5");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "newsDetail");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

    }

    /**
     * init views
     */
    private void initViews() {
         ivNewsImage = (ImageView)findViewById(R.id.iv_news_image_detail);
         ivLogo = (ImageView)findViewById(R.id.iv_logo_news_adv_detail);
         ivLike = (ImageView)findViewById(R.id.iv_like_news);

         txtDescription = (TextView)findViewById(R.id.tv_news_description_detail);
         txtTitle = (TextView)findViewById(R.id.tv_news_title_detail);

         tvLikes = (TextView)findViewById(R.id.tv_like_news_detail);
         tvViews = (TextView)findViewById(R.id.tv_views_news_detail);
         tvDate = (TextView)findViewById(R.id.tv_news_publish_data_detail);
         loadImage = (ProgressBar)findViewById(R.id.progressBar_upload_photo);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        // The toolbar's child views, including the share button made visible here, are looked up
        // only when an action bar has been set.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
             mTitle = (TextView) toolbar.findViewById(R.id.tv_title);
             back = (FrameLayout) toolbar.findViewById(R.id.iv_back);
             menu = (FrameLayout) toolbar.findViewById(R.id.iv_menu);
             share = (FrameLayout) toolbar.findViewById(R.id.iv_share);
           share.setVisibility(View.VISIBLE);

        }
    }

    /**
     * assign value to views
     */
    private void assignViews() {
        mTitle.setText(R.string.news);

    }

    /**
     * event click
     */
    private void initEventDriven() {
        // The like request uses the intent id, so it can be sent even before the details have
        // loaded.
        ivLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLikeState(id);
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // nothing to share until the news has been loaded
                 if (news == null) {
                     return;
                 }
                 // The shared text is the title, a newline, then the description; for example, a
                 // title "Road closed" and a description "Until noon" give "Road closed\nUntil
                 // noon".
                 String title =  news.getTitle();
                 String des = news.getDescription();
                 String text=title+ "\n"+des;
                 // Helpers.ShareSub receives the loaded bitmap together with the text, so nothing
                 // is shared until Glide has delivered the image.
                 if(mBitmap != null) {
                     Helpers.ShareSub(mBitmap, text, NewsDetailActivity.this);
                 }

            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NavUtils goes to the parent activity declared for this one and finishes this
                // screen.
                NavUtils.navigateUpFromSameTask(NewsDetailActivity.this);
            }
        });
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showMenu is inherited from BaseActivity.
                showMenu(); }
        });

    }
    /**
     * Chooses the like icon from the server flag: 0 shows the plain button, and any other value
     * shows the liked one.
     */
    private void changeLike (int isLike ){
        if(isLike==0)
        {
            ivLike.setBackground(getResources().getDrawable(R.drawable.likebtn));
        }
        else{
            ivLike.setBackground(getResources().getDrawable(R.drawable.likeonbtn));

        }
    }

    /**
     * GET NEWS DETAIL ABOUT  WITH ID NEWS
     * @param id news id
     *
     */
    private void getNewsDetail(final int id) {
        String url = "https://backend.example/app/service/web/news/details";

        // The body carries the saved language, the user id and token from onCreate, and the news
        // id; the like request builds the same body.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lang",new SessionManager().LanguagePref(NewsDetailActivity.this,"language_key_pref"));
            jsonObject.put("userId",userId);
            jsonObject.put("token",token);
            jsonObject.put("id",id);

            Log.e("url", url + " " + jsonObject);

            // Shown before the request is sent and cancelled in both the success and error
            // callbacks.
            progressDialog = ProgressDialog.show(NewsDetailActivity.this,
                    "", getString(R.string.load));

            Log.e("request", jsonObject.toString() + url);
            WebServicesFunctions mWebServicesFunctions = new WebServicesFunctions(this);
            mWebServicesFunctions.sendPostJsonObjectRequestToWs(url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("responseList", response.toString());
                    try {
                        // Cancelled before parsing, so the dialog closes even when reading the
                        // status throws.
                        progressDialog.cancel();
                        int status = response.getInt("status");
                        // Any status other than 1 leaves the previous views and news untouched
                        // with no message, and a screen closed before its answer ignores it.
                        if (status == 1 && !isDestroyed()) {
                               JSONObject jsonObject =  response.getJSONObject("data");
                               // Gson maps the data object onto News by field name.
                               news=new Gson().fromJson(jsonObject.toString(),News.class);
                            Log.e(TAG," news"+news.getTitle());

                            txtDescription.setText(news.getDescription());
                            txtTitle.setText(news.getTitle());
                            // Concatenation turns each count into a String, so setText shows it as
                            // text rather than treating the number as a resource id.
                            tvLikes.setText(news.getLikesCount()+"");
                            tvViews.setText(news.getViewCount()+"");
                            // Helpers.formateDateFromstring reads the publishing date with the
                            // pattern yyyy-MM-dd and rewrites it as dd, MMM yyyy before it is
                            // shown.
                            String date =Helpers.formateDateFromstring("yyyy-MM-dd","dd, MMM yyyy",news.getPublishingDate());
                            tvDate.setText(date);

                            // The like icon follows the server's is_like value, so after a like
                            // toggle it flips when this method runs again.
                            changeLike(news.getIs_like());

                            // The image path from the response is appended to the backend base
                            // URL. Loading it as a Bitmap into a SimpleTarget keeps the raw bitmap
                            // for sharing as well as for display.
                            Glide.with(NewsDetailActivity.this)
                                    .load("https://backend.example/app/" + news.getImage())
                                    .asBitmap()
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                                            ivNewsImage.setImageBitmap(resource);
                                            // The progress bar is hidden only in this success
                                            // callback.
                                            loadImage.setVisibility(View.GONE);
                                            mBitmap = resource;
                                        }


                                    });

                        }

                    } catch (JSONException e) {
                        // A JSON failure here is only printed; the dialog was already cancelled
                        // above.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A ParseError carrying a response body is decoded as an ErrorModel and its
                    // errors are shown as a toast; every other error, including null, goes to
                    // Helpers.handleVolleyError.
                    if (error!=null&&error.networkResponse != null && error.networkResponse.data != null&&error instanceof ParseError) {
                        try
                        {
                            String string = new String(error.networkResponse.data, "UTF-8");

                            Gson gson = new Gson();
                            ErrorModel errorModel = gson.fromJson(string, ErrorModel.class);
                            Toast.makeText(NewsDetailActivity.this, errorModel.getErrors(), Toast.LENGTH_LONG).show();

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                    }
                    else {
                        Helpers.handleVolleyError(error, NewsDetailActivity.this);
                    }
                    // Printing and cancelling the dialog run after either branch.
                    WebServicesFunctions.printError(error);
                    Log.e("error", "error");
                    progressDialog.cancel();

                }
            });
        } catch (JSONException ex) {
            // Throwing while building the body skips the request, and the dialog is not shown,
            // because it is created after the puts.
            Log.e("json ex", ex.getMessage());
            ex.printStackTrace();
        }
    }
    /**
     * CHANGE State like
     *
     */
    private void changeLikeState(final int id) {
        // Unlike the details call, this request shows no progress dialog.
        String url = "https://backend.example/app/service/web/news/like";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lang",new SessionManager().LanguagePref(NewsDetailActivity.this,"language_key_pref"));
            jsonObject.put("userId",userId);
            jsonObject.put("token",token);
            jsonObject.put("id",id);

            Log.e("url", url + " " + jsonObject);



            Log.e("request", jsonObject.toString() + url);
            WebServicesFunctions mWebServicesFunctions = new WebServicesFunctions(this);
            mWebServicesFunctions.sendPostJsonObjectRequestToWs(url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("responseList", response.toString());
                    try {

                        int status = response.getInt("status");
                        // On status 1 the server message is only logged, and the details are
                        // fetched again. That shows the dialog again and replaces news, the views
                        // and the bitmap.
                        if (status == 1) {
                            JSONObject jsonObject =  response.getJSONObject("data");
                            String msg  = jsonObject.getString("msg");
                            Log.e(TAG,"msg: "+msg );

                            getNewsDetail(id);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Same error handling as the details request, minus the dialog cancel, since
                    // no dialog is shown here.
                    if (error!=null&&error.networkResponse != null && error.networkResponse.data != null&&error instanceof ParseError) {
                        try
                        {
                            String string = new String(error.networkResponse.data, "UTF-8");

                            Gson gson = new Gson();
                            ErrorModel errorModel = gson.fromJson(string, ErrorModel.class);
                            Toast.makeText(NewsDetailActivity.this, errorModel.getErrors(), Toast.LENGTH_LONG).show();

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                    }
                    else {
                        Helpers.handleVolleyError(error, NewsDetailActivity.this);
                    }
                    WebServicesFunctions.printError(error);
                    Log.e("error", "error");


                }
            });
        } catch (JSONException ex) {
            Log.e("json ex", ex.getMessage());
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog if a details request is still open when the screen goes away, so
        // the dialog does not outlive its window.
        if (progressDialog != null)
            progressDialog.dismiss();

        // Clears Glide's in-memory cache when this screen is destroyed.
        Glide.get(this).clearMemory();

    }

}
