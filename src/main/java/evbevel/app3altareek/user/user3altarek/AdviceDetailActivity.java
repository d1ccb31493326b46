/*
 * Shows one advice item: the id from the launching intent is posted, with the stored user id,
 * token and language, to the details endpoint, and the parsed reply fills the text views before
 * Glide loads the image as a bitmap. The bitmap is kept so the share button can send it with the
 * title and description. Tapping the like image posts to the like endpoint and, on success,
 * requests the details again so the counts and the like background update. initViews must run
 * before assignViews and initEventDriven, because they use the view fields it sets. Both requests
 * handle errors the same way: a ParseError that carries a body is read as an ErrorModel and shown
 * as a toast, and any other error goes to Helpers.handleVolleyError.
 */
package evbevel.app3altareek.user.user3altarek;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import com.google.gson.JsonSyntaxException;

import evbevel.app3altareek.user.user3altarek.Utilities.Helpers;
import evbevel.app3altareek.user.user3altarek.Utilities.SessionManager;
import evbevel.app3altareek.user.user3altarek.models.Advice;
import evbevel.app3altareek.user.user3altarek.models.ErrorModel;
import evbevel.app3altareek.user.user3altarek.webservice.WebServicesFunctions;

import io.fabric.sdk.android.Fabric;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class AdviceDetailActivity extends BaseActivity {
    private static final String TAG = AdviceDetailActivity.class.getName();
    ImageView ivLogo, ivLike;
    TextView tvTitle, tvDescription, tvCategory, tvLikes, tvViews;
    FrameLayout back, menu, share;
    TextView mTitle;
    String token;
    /**
     * id is the advice id from the intent extra (0 when the extra is missing), and userId comes
     * from the session; both go into every request body.
     */
    int id, userId;
    /**
     * Stays null until a details reply with status 1 arrives, which is why the share handler
     * checks it first.
     */
    Advice advice;
    ImageView ivImage;
    /**
     * Set only when Glide delivers the image, so sharing stays off while the image is still
     * loading or after it fails to load.
     */
    Bitmap mBitmap;
    /**
     * Hidden whether the image load succeeds or fails, so the spinner never stays on screen after
     * Glide answers.
     */
    ProgressBar loadImage;
    //firebase
    private FirebaseAnalytics mFirebaseAnalytics;

    public AdviceDetailActivity() {
        super(R.layout.activity_advice_detail, false);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user id and token are read once here, before the first request is built, and are
        // reused by the like request too.
        userId = new SessionManager().UserIdPref(this);
        token = new SessionManager().UserTokenPref(this, "user_token_pref");
        Fabric.with(this, new Crashlytics());
        initViews();
        assignViews();
        initEventDriven();
        // Read after the listeners are set, but the like listener reads the field only when
        // clicked, so it still sends this value.
        id = getIntent().getIntExtra("EXTRA_ADVICE_DETAIL", 0);
        Log.e(TAG, " id" + id);

        getAdviceDetail(id);
        // firebase
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Fixed analytics values; the list screen sends the same ITEM_ID and CONTENT_TYPE but a
        // different ITEM_NAME.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "5");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "AdviceDetail");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }
//map all view in xml
    private void initViews() {
        ivImage = (ImageView) findViewById(R.id.iv_advice_image_detail);
        ivLogo = (ImageView) findViewById(R.id.iv_logo_adv_detail);
        ivLike = (ImageView) findViewById(R.id.iv_like_advice);
        tvDescription = (TextView) findViewById(R.id.tv_advice_description_detail);
        tvTitle = (TextView) findViewById(R.id.tv_advice_title_detail);
        tvLikes = (TextView) findViewById(R.id.tv_like_advice_detail);
        tvViews = (TextView) findViewById(R.id.tv_views_advice_detail);
        tvCategory = (TextView) findViewById(R.id.tv_advice_category_detail);
        loadImage = (ProgressBar) findViewById(R.id.progressBar_upload_photo);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The toolbar children, including share, back and menu, are looked up only inside this
        // check, and initEventDriven depends on them having been set here.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            mTitle = (TextView) toolbar.findViewById(R.id.tv_title);
            back = (FrameLayout) toolbar.findViewById(R.id.iv_back);
            menu = (FrameLayout) toolbar.findViewById(R.id.iv_menu);
            share = (FrameLayout) toolbar.findViewById(R.id.iv_share);
            // Only this screen shows the share button; the list screen leaves it hidden.
            share.setVisibility(View.VISIBLE);
        }
    }
//assign view with its data from string xml
    private void assignViews() {
        mTitle.setText(R.string.advice);

    }

  // set click listeners of like, share and toolbar buttons
    private void initEventDriven() {
        ivLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLikeState(id);

            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before the details arrive does nothing.
                if (advice == null)
                    return;
                String shareText = advice.getTitle() + "\n" + advice.getDescription();

                // If the image never loaded, nothing is shared, not even the text.
                if (mBitmap != null)
                    Helpers.ShareSub(mBitmap, shareText, AdviceDetailActivity.this);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes to the parent activity declared in the manifest rather than simply
                // finishing.
                NavUtils.navigateUpFromSameTask(AdviceDetailActivity.this);
            }
        });
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu();
            }
        });
    }

  // change like button background
    private void changeLike(int isLike) {
        // Only 0 counts as not liked; any other value, such as 1, shows the liked drawable.
        if (isLike == 0)
            ivLike.setBackground(getResources().getDrawable(R.drawable.likebtn));
        else
            ivLike.setBackground(getResources().getDrawable(R.drawable.likeonbtn));
    }
  //get advice details and load its image as bitmap to be used in share
    private void getAdviceDetail(int id) {
        String url = "https://advice-app.example/app/service/web/advice-tips/details";

        //pass data
        JSONObject jsonObject = new JSONObject();
        try {
            // Body sent: lang, userId, token and id, for example userId 12 and id 7 for advice 7.
            jsonObject.put("lang", new SessionManager().LanguagePref(this, "language_key_pref"));
            jsonObject.put("userId", userId);
            jsonObject.put("token", token);
            jsonObject.put("id", id);
            Log.e("url", url + " " + jsonObject);
            // A dialog blocks the screen until one of the two listeners cancels it.
            final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.load));
//send data in url to webservice
            Log.e("request", jsonObject.toString() + url);
            WebServicesFunctions webServicesFunctions = new WebServicesFunctions(AdviceDetailActivity.this);
            webServicesFunctions.sendPostJsonObjectRequestToWs(url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("responseList", response.toString());
                    try {
                        // Cancelled before the status is read, so the dialog closes even when the
                        // status is not 1 or getInt throws.
                        progressDialog.cancel();
                        int status = response.getInt("status");
                        // a screen closed before its answer ignores it
                        if (status == 1 && !isDestroyed()) {


                            // Here "data" is a single object, whereas the list endpoint returns an
                            // array.
                            JSONObject jresp = response.getJSONObject("data");

                            // Replaces the previous advice, so after a like refresh, sharing uses
                            // the latest title and description.
                            advice = new Gson().fromJson(jresp.toString(), Advice.class);
                            Log.e(TAG, " news" + advice.getTitle());
                            tvDescription.setText(advice.getDescription());
                            tvTitle.setText(advice.getTitle());
                            // Appending an empty string passes text; a bare int would be taken as
                            // a string resource id.
                            tvLikes.setText(advice.getLikesCount() + "");
                            tvViews.setText(advice.getViewCount() + "");
                            tvCategory.setText(advice.getCategory());
                            changeLike(advice.getIs_like());


                            // The image field is a relative path appended to the base URL;
                            // asBitmap makes the target receive a Bitmap that can be kept for
                            // sharing. Each refresh after a like loads it again.
                            Glide.with(AdviceDetailActivity.this).load("http://advice-app.example/app/" + advice.getImage()).asBitmap().into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    ivImage.setImageBitmap(resource);
                                    loadImage.setVisibility(View.GONE);
                                    mBitmap = resource;
                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    // On failure mBitmap keeps its earlier value, which is null on
                                    // the first load.
                                    loadImage.setVisibility(View.GONE);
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

                    // Only a ParseError that still has a response body is treated as a server
                    // error payload; instanceof is false for null anyway.
                    if (error != null && error.networkResponse != null && error.networkResponse.data != null && error instanceof ParseError) {
                        try {
                            String responseString = new String(error.networkResponse.data, "UTF-8");
                            ErrorModel errorModel = new Gson().fromJson(responseString, ErrorModel.class);
                            Toast.makeText(AdviceDetailActivity.this, errorModel.getErrors(), Toast.LENGTH_LONG).show();
                        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                            e.printStackTrace();
                            Helpers.handleVolleyError(error, AdviceDetailActivity.this);
                        }
                    } else {
                        Helpers.handleVolleyError(error, AdviceDetailActivity.this);
                    }

                    WebServicesFunctions.printError(error);
                    Log.e("error", "error");
                    // The dialog is cancelled for every error, after the message has been shown.
                    progressDialog.cancel();
                }
            });

        } catch (JSONException e) {
            Log.e("json ex", e.getMessage());
            e.printStackTrace();
        }
    }

   // when user click like button
    private void changeLikeState(int id) {
        // Takes the same body fields as the details request, with id naming the advice to like.
        String url = "https://advice-app.example/app/service/web/advice-tips/like";

        //pass data
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lang", new SessionManager().LanguagePref(this, "language_key_pref"));
            jsonObject.put("userId", userId);
            jsonObject.put("token", token);
            jsonObject.put("id", id);

            Log.e("url", url + " " + jsonObject);
            Log.e("request", jsonObject.toString() + url);
            WebServicesFunctions webServicesFunctions = new WebServicesFunctions(AdviceDetailActivity.this);
            webServicesFunctions.sendPostJsonObjectRequestToWs(url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("responseList", response.toString());
                    try {

                        int status = response.getInt("status");
                        // Nothing is toggled locally; the new like state and count come only from
                        // the details request made after success, which shows its own dialog.
                        if (status == 1) {


                            JSONObject jresp = response.getJSONObject("data");
                            // A reply without msg throws here, so the details are not fetched
                            // again and the screen keeps its old state.
                            String msg = jresp.getString("msg");
                            Log.e(TAG, "msg: " + msg);
                            getAdviceDetail(id);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    if (error != null && error.networkResponse != null && error.networkResponse.data != null && error instanceof ParseError) {
                        try {
                            String responseString = new String(error.networkResponse.data, "UTF-8");
                            ErrorModel errorModel = new Gson().fromJson(responseString, ErrorModel.class);
                            Toast.makeText(AdviceDetailActivity.this, errorModel.getErrors(), Toast.LENGTH_LONG).show();
                        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                            e.printStackTrace();
                            Helpers.handleVolleyError(error, AdviceDetailActivity.this);
                        }
                    } else {
                        Helpers.handleVolleyError(error, AdviceDetailActivity.this);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees Glide's memory cache when this screen is destroyed.
        Glide.get(this).clearMemory();
    }
}
