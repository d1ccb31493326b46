/*
 * Shows the detail screen for one service center, taking the Center passed in the launching Intent
 * and refreshing it from the web service together with its brands, categories and a paged list of
 * reviews. onCreate must read that extra and look up the views before assignViews sends the first
 * requests, because every request reads center.getId() and every response writes into cached
 * views. Button handlers either open dialogs or send small POST requests (favorite, been here,
 * rate, review, call log), and their responses change button drawables or reload the details or
 * reviews. The center object, the three lists and lastId are shared between the click handlers and
 * the network callbacks.
 */
package evbevel.app3altareek.user.user3altarek;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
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
import com.squareup.picasso.Target;

import evbevel.app3altareek.user.user3altarek.Utilities.Helpers;
import evbevel.app3altareek.user.user3altarek.Utilities.SessionManager;
import evbevel.app3altareek.user.user3altarek.Utilities.TrackGPS;
import evbevel.app3altareek.user.user3altarek.adabter.CenterReviewAdapter;
import evbevel.app3altareek.user.user3altarek.adabter.WorkingHoursAdapter;
import evbevel.app3altareek.user.user3altarek.models.Brand;
import evbevel.app3altareek.user.user3altarek.models.Categories;
import evbevel.app3altareek.user.user3altarek.models.Center;
import evbevel.app3altareek.user.user3altarek.models.CenterReview;
import evbevel.app3altareek.user.user3altarek.models.ErrorModel;
import evbevel.app3altareek.user.user3altarek.models.Phones;
import evbevel.app3altareek.user.user3altarek.models.Title;
import evbevel.app3altareek.user.user3altarek.models.WorkingDays;
import evbevel.app3altareek.user.user3altarek.webservice.WebServicesFunctions;

import io.fabric.sdk.android.Fabric;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all state in fields so the anonymous click listeners and request callbacks defined in the
 * methods below can reach it. Layout inflation is left to BaseActivity through the constructor.
 */
public class CenterDetail extends BaseActivity {
    /**
     * Log tag built from the class name. It is used for the lines that log the server's "msg"
     * field.
     */
    private static final String TAG = CenterDetail.class.getName();
    /**
     * Compared with center.getBeen_here() to decide whether review controls are shown and whether
     * a review may be written. Nothing in this class assigns it, so within this class it holds the
     * int default 0.
     */
    int BEEN_HERE;
    int BRAND_NUMBER;
    LinearLayout activityLinearLayout;
    Button addReview;
    FrameLayout back;
    FrameLayout backgroundimageFrameLayout;
    Button beenHere;
    Button callCenter;
    /**
     * Starts as the object from the Intent extra and is replaced by the server's copy after each
     * successful details response. Handlers read the field at click time, so they always see the
     * newest copy.
     */
    Center center;
    TextView centerAddressDetail;
    /**
     * Cleared and refilled by the brands response. The three fixed brand slots index into it, and
     * the "view more" screen receives the whole list.
     */
    ArrayList<Brand> centerBrand;
    /**
     * Same role as centerBrand, filled by the categories response and read by the three service
     * slots and the categories screen.
     */
    ArrayList<Categories> centerCategories;
    ImageView centerImageDetail;
    ImageView centerImageDetailSec;
    ImageView centerImageDetailThr;
    ImageView centerLogoDetail;
    TextView centerNameDetail;
    /**
     * Backing list of the review adapter. The same instance is kept for the activity's whole life,
     * so appending a page and calling notifyDataSetChanged is enough to update the list.
     */
    ArrayList<CenterReview> centerReviews;
    Button checkInCenter;
    TextView distanceCenter;
    Button favoriteCenter;
    ImageView firstBrandIv;
    TextView firstBrandTxt;
    ImageView firstServiceIv;
    TextView firstServiceTxt;
    FrameLayout fl_imagel;
    TrackGPS gps;
    FrameLayout imageFrameLayout;
    LinearLayout imageList;
    /**
     * These hold the position sent as the user's location in the details request. They start as
     * the center's own coordinates and are overwritten by a GPS fix when one is available.
     */
    double latitudeCenter;
    ProgressBar loadImageP;
    double longitudeCenter;
    /**
     * Logo bitmap, captured only when the logo finishes loading. It stays null until then, so
     * sharing early passes null.
     */
    Bitmap mBitmap;
    CenterReviewAdapter mCenterReviewAdapter;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Picasso keeps only weak references to Target objects, so these fields keep the logo target
     * and the main-image target alive until their loads complete.
     */
    private Target mTarget;
    private Target mTargets;
    TextView mTitle;
    FrameLayout menu;
    TextView openHour;
    Button openHourBtn;
    FrameLayout profileimageFrameLayout;
    /**
     * The getIs_rated() value that means "not rated yet"; any other value is treated as an
     * existing rating.
     */
    int RATED_BEFORE = 0;
    Button rateCenter;
    RatingBar ratingCenter;
    RecyclerView reviewRecyclerView;
    TextView reviewTxt;
    ImageView secBrandIv;
    TextView secBrandTxt;
    ImageView secServiceIv;
    TextView secServiceTxt;
    /**
     * Number of category slots that get an image and a title; categories past this index go only
     * into the list.
     */
    int SERVICE_NUMBER = 3;
    FrameLayout share;
    SwipyRefreshLayout swipeReviewContainer;
    ImageView thirdBrandIV;
    TextView thirdBrandTxt;
    ImageView thirdServiceIV;
    TextView thirdServiceTxt;
    String token;
    int userId;
    LinearLayout viewBrand;
    LinearLayout viewCategories;
    ImageView viewMoreBrand;
    ImageView viewMoreCategories;

        /**
         * List index of the last review already used as a paging cursor. When a bottom pull sees
         * the same last index again, it sends nothing, so an empty final page does not start a
         * request on every pull.
         */
        int lastId =0;

    /**
     * Hands the layout resource to BaseActivity together with a flag whose meaning is set there.
     */
    public CenterDetail() {
        super(R.layout.activity_center_detail, false);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the session user id and token once; every request in this class sends both.
        this.userId = new SessionManager().UserIdPref(this);
        this.token = new SessionManager().UserTokenPref(this, "user_token_pref");
        Fabric.with(this, new Crashlytics());
        // Must be read before assignViews runs, since its first requests call center.getId().
        // getSerializableExtra returns null when the extra is absent.
        this.center = (Center) getIntent().getSerializableExtra("EXTRA_CATEGORIES_DETAIL");
        // GPS helper shared by openMap and getCenterDetail, both of which ask canGetLocation()
        // before reading coordinates.
        this.gps = new TrackGPS(this);
        // Order matters: views must be looked up before assignViews writes to mTitle and starts
        // requests whose callbacks fill views, and before initEventDriven attaches listeners to
        // them.
        initViews();
        assignViews();
        initEventDriven();
        // Logs a fixed select_content analytics event each time this screen is created.
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("item_id", "5");
        bundle.putString("item_name", "centerDeatail");
        bundle.putString("content_type", "image");
        this.mFirebaseAnalytics.logEvent("select_content", bundle);
    }

    /**
     * Finds each widget once and caches it in a field, so the callbacks below never search the
     * view tree again.
     */
    private void initViews() {
        this.ratingCenter = (RatingBar) findViewById(R.id.rtb_rate_center);
        this.centerLogoDetail = (ImageView) findViewById(R.id.iv_center_logo_detail);
        this.centerImageDetail = (ImageView) findViewById(R.id.iv_center_detail);
        this.centerImageDetailSec = (ImageView) findViewById(R.id.iv_center_detail_sec);
        this.centerImageDetailThr = (ImageView) findViewById(R.id.iv_center_detail_thr);
        this.firstServiceIv = (ImageView) findViewById(R.id.iv_first_service);
        this.secServiceIv = (ImageView) findViewById(R.id.iv_sec_service);
        this.thirdServiceIV = (ImageView) findViewById(R.id.iv_third_service);
        this.firstBrandIv = (ImageView) findViewById(R.id.iv_first_brand);
        this.secBrandIv = (ImageView) findViewById(R.id.iv_sec_brand);
        this.thirdBrandIV = (ImageView) findViewById(R.id.iv_third_brand);
        this.viewMoreCategories = (ImageView) findViewById(R.id.iv_view_more_categories);
        this.viewMoreBrand = (ImageView) findViewById(R.id.iv_view_more_brands);
        this.swipeReviewContainer = (SwipyRefreshLayout) findViewById(R.id.swipe_review_container);
        this.centerNameDetail = (TextView) findViewById(R.id.tv_center_name_detail);
        this.centerAddressDetail = (TextView) findViewById(R.id.tv_center_address_detail);
        this.openHour = (TextView) findViewById(R.id.tv_open_hour);
        this.distanceCenter = (TextView) findViewById(R.id.tv_distance_center);
        this.firstServiceTxt = (TextView) findViewById(R.id.txt_first_service);
        this.secServiceTxt = (TextView) findViewById(R.id.txt_sec_service);
        this.thirdServiceTxt = (TextView) findViewById(R.id.txt_third_service);
        this.firstBrandTxt = (TextView) findViewById(R.id.txt_first_brand);
        this.secBrandTxt = (TextView) findViewById(R.id.txt_sec_brand);
        this.thirdBrandTxt = (TextView) findViewById(R.id.txt_third_brand);
        this.callCenter = (Button) findViewById(R.id.btn_call_center);
        this.favoriteCenter = (Button) findViewById(R.id.btn_favorite_center);
        this.checkInCenter = (Button) findViewById(R.id.btn_check_in_center);
        this.rateCenter = (Button) findViewById(R.id.btn_rate_Center);
        this.beenHere = (Button) findViewById(R.id.btn_been_here);
        this.reviewTxt = (TextView) findViewById(R.id.txt);
        this.addReview = (Button) findViewById(R.id.btn_add_review);
        this.openHourBtn = (Button) findViewById(R.id.btn_open_hours);
        this.reviewRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_review);
        this.imageFrameLayout = (FrameLayout) findViewById(R.id.fl_image);
        this.backgroundimageFrameLayout = (FrameLayout) findViewById(R.id.fl_bg);
        this.profileimageFrameLayout = (FrameLayout) findViewById(R.id.fl_profileImg);
        this.activityLinearLayout = (LinearLayout) findViewById(R.id.ln_activity_center_detail);
        this.viewCategories = (LinearLayout) findViewById(R.id.ln_service);
        this.viewBrand = (LinearLayout) findViewById(R.id.ln_brand);
        this.imageList = (LinearLayout) findViewById(R.id.ln_center_detail_imges);
        this.loadImageP = (ProgressBar) findViewById(R.id.progressBar_upload_photo);

        //**for toolbar**//
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar takes the action bar's place. mTitle, back, menu and share are assigned only
        // inside this block, which runs only when getSupportActionBar() is non-null.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            this.mTitle = (TextView) toolbar.findViewById(R.id.tv_title);
            this.back = (FrameLayout) toolbar.findViewById(R.id.iv_back);
            this.menu = (FrameLayout) toolbar.findViewById(R.id.iv_menu);
            this.share = (FrameLayout) toolbar.findViewById(R.id.iv_share);
            // The share button is made visible on this screen.
            this.share.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates the three lists, connects the review RecyclerView to its adapter, starts the details
     * and first-page review requests, and installs the listener that pages reviews on a bottom
     * pull.
     */
    private void assignViews() {
        this.centerReviews = new ArrayList();
        this.centerBrand = new ArrayList();
        this.centerCategories = new ArrayList();
        // Tells RecyclerView that adapter changes do not change its own size, so it can skip a
        // full relayout when items change.
        this.reviewRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        this.reviewRecyclerView.setLayoutManager(mLayoutManager);
        this.reviewRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter and centerReviews share one ArrayList, so getReviews only changes the list
        // and then notifies the adapter.
        this.mCenterReviewAdapter = new CenterReviewAdapter(this.centerReviews, this);
        this.reviewRecyclerView.setAdapter(this.mCenterReviewAdapter);
        getCenterDetail();
        // A cursor of 0 asks for the first page; its response clears the list and resets lastId
        // before appending.
        getReviews(0);
        // Generic title until the details response replaces it with the center's name.
        this.mTitle.setText(R.string.center);
        this.swipeReviewContainer.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Only a pull from the bottom loads more reviews; a pull from the top just stops
                // the spinner.
                if (SwipyRefreshLayoutDirection.BOTTOM.equals(direction)) {
                    if (centerReviews.size() > 0) {
                        Log.e("centerReviews", "if"+centerReviews.size());

                        // Example: the first page gives 10 reviews and lastId is 0. A bottom pull
                        // sees 9 != 0, requests the page after review 9's id and sets lastId to 9.
                        // If that page is empty, the size stays 10, so the next pull sees 9 == 9
                        // and only stops the spinner. If it added 10, the next pull sees 19 != 9
                        // and asks again.
                        if (centerReviews.size()-1 !=lastId){
                            Log.e("lastId1", "f"+lastId);

                            // The cursor sent is the id stored on the last loaded review, not a
                            // list index. lastId is updated at once, before the response arrives.
                            getReviews(centerReviews.get(centerReviews.size() - 1).getLastId());
                            lastId=centerReviews.size()-1;

                            Log.e("lastId2", "f"+lastId);

                        } else {
                            swipeReviewContainer.setRefreshing(false);
                        }
                    } else {
                        // With no reviews loaded there is no cursor to page from.
                        Log.e("centerReviews", "else"+centerReviews.size());

                        swipeReviewContainer.setRefreshing(false);
                    }
                } else {
                    swipeReviewContainer.setRefreshing(false);
                }
            }
        });
        // Colors the refresh spinner cycles through.
        this.swipeReviewContainer.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
    }

    /**
     * Attaches every click handler. Most read center or the lists at click time, so they act on
     * data that arrived after setup.
     */
    private void initEventDriven() {
        this.callCenter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The phone chooser opens only when the center lists at least one phone; with
                // none, the tap does nothing.
                if (center.getPhones().size() > 0) {
                    startCallDialog(center.getPhones());
                }
            }
        });
        // Check-in sends no request; it only opens the map view through openMap.
        this.checkInCenter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openMap();
            }
        });
        this.rateCenter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startRateDialog();
            }
        });
        this.addReview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A review may be written only when the center's been_here value differs from
                // BEEN_HERE, the same test changeBeenHere uses to show this button. Otherwise the
                // been_here message is shown in an error dialog.
                if (center.getBeen_here() != BEEN_HERE) {
                    startReviewDialog();
                } else {
                    startErrorDialog(getString(R.string.been_here));
                }
            }
        });
        this.favoriteCenter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeFavorite();
            }
        });
        this.beenHere.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                beenHereSer();
            }
        });
        this.back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        this.menu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showMenu();
            }
        });
        this.share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                shareAction();
            }
        });
        this.openHourBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Passes the center's working days straight to the list dialog.
                startWorkingDays(center.getWorkingDays());
            }
        });
        this.viewMoreCategories.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent categoriesIntent = new Intent(CenterDetail.this, CenterDetailCategories.class);
                // The whole category list travels as an Intent extra, so it and its elements must
                // be serializable for putExtra to accept it at runtime.
                categoriesIntent.putExtra("EXTRA_CENTER_CATEGORIES_DETAIL", centerCategories);
                startActivity(categoriesIntent);
            }
        });
        this.imageList.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A tap on the image strip opens the gallery with every image path. A tap on the
                // logo, below, opens the same gallery with a one-element list holding only the
                // logo path.
                Intent imageIntent = new Intent(CenterDetail.this, CenterImageActivity.class);
                imageIntent.putExtra("EXTRA_CENTER_IMAGES_DETAIL", center.getAllImages());
                startActivity(imageIntent);
            }
        });
        this.centerLogoDetail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent imageIntent = new Intent(CenterDetail.this, CenterImageActivity.class);
                ArrayList<String> image = new ArrayList();
                image.add(center.getLogo());
                imageIntent.putExtra("EXTRA_CENTER_IMAGES_DETAIL", image);
                startActivity(imageIntent);
            }
        });
        this.viewMoreBrand.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent brandIntent = new Intent(CenterDetail.this, CenterDetailBrands.class);
                brandIntent.putExtra("EXTRA_CENTER_BRAND_DETAIL", centerBrand);
                startActivity(brandIntent);
            }
        });
        // Each brand slot and service slot checks the list size first, so tapping an empty slot
        // does nothing. A filled slot opens the brand's models or the category's subcategories in
        // the title list dialog.
        this.firstBrandIv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (centerBrand.size() > 0) {
                    startDialog(centerBrand.get(0).getModels(), getString(R.string.brand));
                }
            }
        });
        this.secBrandIv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (centerBrand.size() > 1) {
                    startDialog(centerBrand.get(1).getModels(), getString(R.string.brand));
                }
            }
        });
        this.thirdBrandIV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (centerBrand.size() > 2) {
                    startDialog(centerBrand.get(2).getModels(), getString(R.string.brand));
                }
            }
        });
        this.firstServiceIv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (centerCategories.size() > 0) {
                    startDialog(centerCategories.get(0).getSubCategories(), getString(R.string.category));
                }
            }
        });
        this.secServiceIv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (centerCategories.size() > 1) {
                    startDialog(centerCategories.get(1).getSubCategories(), getString(R.string.category));
                }
            }
        });
        this.thirdServiceIV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (centerCategories.size() > 2) {
                    startDialog(centerCategories.get(2).getSubCategories(), getString(R.string.category));
                }
            }
        });
    }

    /**
     * Records the call on the server first without waiting for the result, then opens the dialer.
     * ACTION_DIAL only fills in the number; the user still places the call. Uri.encode escapes
     * characters such as '+' or '#' that would otherwise break the tel: URI.
     */
    private void openPhone(String phoneNumber) {
        logHereSer();
        Intent callIntent = new Intent("android.intent.action.DIAL");
        callIntent.setData(Uri.parse("tel:" + Uri.encode(phoneNumber)));
        // Starts the dialer activity as a new task.
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(callIntent);
    }

    /**
     * Only delegates to the superclass.
     */
    protected void onResume() {
        super.onResume();
    }

    /**
     * Opens the maps app centered on the user's position with a labeled marker query for the
     * center. Example: user at 30.1,31.2 and center at 30.05,31.25 titled X gives
     * geo:30.1,31.2?q=30.05,31.25(X)&z=16, with the part after q= percent-encoded.
     */
    private void openMap() {
        double latitude = 0.0d;
        double longitude = 0.0d;
        if (this.gps.canGetLocation()) {
            longitude = this.gps.getLongitude();
            latitude = this.gps.getLatitude();
        }
        // A latitude of exactly 0.0 is taken to mean "no fix", so nothing opens when GPS is off or
        // has no location yet.
        if (latitude != 0.0d) {
            String label = this.center.getTitle();
            String uriBegin = "geo:" + latitude + "," + longitude;
            String query = this.center.getLat() + "," + this.center.getLng() + "(" + label + ")";
            String encodedQuery = Uri.encode(query);
            Uri uri = Uri.parse(uriBegin + "?q=" + encodedQuery + "&z=16");
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            // Limits the intent to the Google Maps package, so other geo handlers are not offered.
            intent.setPackage("com.google.android.apps.maps");
            startActivity(intent);
        }
    }

    /**
     * Builds the rating dialog. For an unrated center (is_rated 0) the bar starts at one star. For
     * a rated one it shows the earlier rating as a read-only indicator with the submit button
     * hidden.
     */
    protected void startRateDialog() {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.rate_dialog, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog mAlertDialog = dialogBuilder.create();
        final RatingBar rbRate = (RatingBar) dialogView.findViewById(R.id.rb_rate_center);
        if (this.center.getIs_rated() == 0) {
            rbRate.setRating(1.0f);
        } else {
            rbRate.setRating((float) this.center.getIs_rated());
        }
        Log.e("rate", "ff" + this.center.getIs_rated());

        Button submit = (Button) dialogView.findViewById(R.id.btn_submit);
        final TextView tvReason = (TextView) dialogView.findViewById(R.id.tv_reason);
        final EditText etReason = (EditText) dialogView.findViewById(R.id.et_reason);
        // Any is_rated value other than RATED_BEFORE means the user already rated this center.
        if (this.center.getIs_rated() != this.RATED_BEFORE) {
            rbRate.setIsIndicator(true);
            submit.setClickable(false);
            submit.setVisibility(View.GONE);
        }
        submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The float rating is truncated toward zero, so 3.5 stars is sent as 3.
                int rate = (int) rbRate.getRating();
                // Checked again at click time, so a center that became rated after the dialog
                // opened only gets the "rated before" message.
                if (center.getIs_rated() != RATED_BEFORE) {
                    startErrorDialog(getString(R.string.rate_before));
                    mAlertDialog.cancel();
                } else if (rate != 1 || etReason.getText().length() != 0) {
                    centerRateSer(rate, etReason.getText().toString());
                    Log.e("rating", rate + "the rate " + rate);
                    mAlertDialog.cancel();
                    Log.e("etReason", "no" + etReason.getText().toString() + " " + rate);
                }else {
                    tvReason.setVisibility(View.VISIBLE);
                    etReason.setVisibility(View.VISIBLE);
                    Log.e("etReason", etReason.getText().toString() + " " + rate);
                }
            }
        });
        mAlertDialog.show();
    }

    /**
     * Shares the title with the logo bitmap when the center has a logo path. If the logo has not
     * loaded yet, mBitmap is still null and null is passed, as in the no-logo branch.
     */
    protected void shareAction() {
        if (this.center.getLogo().length() != 0) {
            Helpers.ShareSub(this.mBitmap, this.center.getTitle(), this);
        } else {
            Helpers.ShareSub(null, this.center.getTitle(), this);
            Log.e("logoEmpty", "empty");
        }
    }

    /**
     * Shows the phones as plain strings. phoneListString is built in the same order as phoneList,
     * so the tapped position selects the matching number.
     */
    protected void startCallDialog(ArrayList<Phones> phoneList) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.center_detail_list_dialog, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog mAlertDialog = dialogBuilder.create();
        final ListView phoneListView = (ListView) dialogView.findViewById(R.id.lv_items);
        ((TextView) dialogView.findViewById(R.id.tv_title)).setText(R.string.center_phones);
        final ArrayList<String> phoneListString = new ArrayList();
        for (int i = 0; i < phoneList.size(); i++) {
            phoneListString.add(phoneList.get(i).getPhone());
        }
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.list_item, phoneListString);
        phoneListView.setAdapter(adapter);
        phoneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAlertDialog.cancel();
                openPhone(phoneListString.get(position));
            }
        });
        mAlertDialog.show();
    }

    /**
     * Read-only list dialog filled by WorkingHoursAdapter. It has no item handler, so only the
     * standard back or outside tap closes it.
     */
    protected void startWorkingDays(ArrayList<WorkingDays> workingDays) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.center_detail_list_dialog, null);
        dialogBuilder.setView(dialogView);
        AlertDialog mAlertDialog = dialogBuilder.create();
        ((TextView) dialogView.findViewById(R.id.tv_title)).setText(R.string.working_hours);
        ListView workListView = (ListView) dialogView.findViewById(R.id.lv_items);
        WorkingHoursAdapter adapter = new WorkingHoursAdapter(this, workingDays);
        workListView.setAdapter(adapter);
        mAlertDialog.show();
    }

    /**
     * 0 shows the plain favorite drawable; any other value shows the active one.
     */
    private void changeFavorites(int isFavorites) {
        if (isFavorites == 0) {
            this.favoriteCenter.setBackground(getResources().getDrawable(R.drawable.favouritebtn));
        } else {
            this.favoriteCenter.setBackground(getResources().getDrawable(R.drawable.favouritebtnon));
        }
    }

    /**
     * Same rule for the rate button: 0 means not rated, any other value shows the active drawable.
     */
    private void changeRate(int rate) {
        if (rate == 0) {
            this.rateCenter.setBackground(getResources().getDrawable(R.drawable.ratebtn));
        } else {
            this.rateCenter.setBackground(getResources().getDrawable(R.drawable.ratebtnon));
        }
    }

    /**
     * When been_here differs from BEEN_HERE, the button gets the active drawable and the review
     * prompt and button appear. Otherwise both review views are hidden and the button drawable is
     * left as it was.
     */
    private void changeBeenHere() {
        if (this.center.getBeen_here() != this.BEEN_HERE) {
            this.beenHere.setBackground(getResources().getDrawable(R.drawable.buttonon));
            this.reviewTxt.setVisibility(View.VISIBLE);
            this.addReview.setVisibility(View.VISIBLE);
            return;
        }
        this.addReview.setVisibility(View.GONE);
        this.reviewTxt.setVisibility(View.GONE);
    }

    /**
     * The dialog closes on every submit press. Empty text shows an error dialog and sends nothing;
     * non-empty text is posted by centerReviewSer.
     */
    protected void startReviewDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.review_center_dialog, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog mAlertDialog = dialogBuilder.create();
        final EditText reviewET = (EditText) dialogView.findViewById(R.id.et_review_center);
        ((TextView) dialogView.findViewById(R.id.tv_submit)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String review = reviewET.getText().toString();
                if (review.length() > 0) {
                    centerReviewSer(review);
                } else {
                    startErrorDialog(getString(R.string.empty_value));
                }
                mAlertDialog.cancel();
            }
        });
        mAlertDialog.show();
    }

    /**
     * Fetches the full center record and renders it. Sends the position held in
     * latitudeCenter/longitudeCenter with the center id, and shows a blocking progress dialog that
     * both callbacks cancel.
     */
    private void getCenterDetail() {
        String url = "https://centers.example/app/service/web/center/center-details";
        JSONObject jsonObject = new JSONObject();
        try {
            // Defaults come from the center's own coordinates. A GPS fix replaces them, so without
            // GPS the position sent equals the center's own location.
            this.latitudeCenter = Double.parseDouble(this.center.getLat());
            this.longitudeCenter = Double.parseDouble(this.center.getLng());
            if (this.gps.canGetLocation()) {
                this.longitudeCenter = this.gps.getLongitude();
                this.latitudeCenter = this.gps.getLatitude();
            }
            int centerId = this.center.getId();
            jsonObject.put("lang", new SessionManager().LanguagePref(this, "language_key_pref"));
            jsonObject.put("userId", this.userId);
            jsonObject.put("token", this.token);
            jsonObject.put("currentLat", this.latitudeCenter);
            jsonObject.put("currentLng", this.longitudeCenter);
            jsonObject.put("centerId", centerId);
            // Created after the body is built and before the request, so a JSONException above
            // leaves no dialog open and both callbacks can cancel it.
            final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.load));
            Log.e("requestCenterDe", url);
            new WebServicesFunctions(this).sendPostJsonObjectRequestToWs(url, jsonObject, new Response.Listener<JSONObject>() {
                public void onResponse(JSONObject response) {
                    Log.e("requestCenterDeRespos", response.toString());
                    try {
                        progressDialog.cancel();
                        // The content layout is revealed on any response, even when status is not
                        // 1.
                        activityLinearLayout.setVisibility(View.VISIBLE);
                        int status = response.getInt("status");
                        if (status == 1) {
                            // Brands and categories are requested here, before center is replaced,
                            // so they use the id of the center object that made this request.
                            getCenterBrands();
                            getCenterCategories();
                            JSONObject data = response.getJSONObject("data");
                            // The server copy replaces the current object; every handler reads
                            // this new object from now on.
                            center = new Gson().fromJson(data.toString(), Center.class);
                            // Four image layouts: no images and no logo hides the whole image
                            // area. No images but a logo shows only the profile frame. Images plus
                            // a logo reach the third branch, which only logs. Images without a
                            // logo show the background, strip and spinner and hide the profile
                            // frame.
                            if ((center.getAllImages() == null || center.getAllImages().size() == 0) && center.getLogo().length() == 0) {
                                imageFrameLayout.setVisibility(View.GONE);
                                Log.e("test", "tt");
                            } else if ((center.getAllImages() == null || center.getAllImages().size() == 0) && center.getLogo().length() != 0) {
                                backgroundimageFrameLayout.setVisibility(View.INVISIBLE);
                                imageList.setVisibility(View.INVISIBLE);
                                loadImageP.setVisibility(View.GONE);
                                profileimageFrameLayout.setVisibility(View.VISIBLE);
                                Log.e("test2", "test2");
                            } else if ((center.getAllImages() == null || center.getAllImages().size() == 0) || center.getLogo().length() != 0) {
                                Log.e("test2", "tt2");
                            } else {
                                profileimageFrameLayout.setVisibility(View.GONE);
                                backgroundimageFrameLayout.setVisibility(View.VISIBLE);
                                imageList.setVisibility(View.VISIBLE);
                                loadImageP.setVisibility(View.VISIBLE);
                                Log.e("test3", "test3");
                            }
                            Log.e("isFava", "ss " + center.getIs_favorate());
                            // Favorite, rating and been-here drawables are all set from the fresh
                            // server record, so a reload after rating or marking been-here
                            // refreshes them.
                            changeFavorites(center.getIs_favorate());
                            // An empty rating string leaves the bar unchanged; otherwise the
                            // string is parsed as a float.
                            if (center.getRating().length() > 0) {
                                ratingCenter.setRating(Float.parseFloat(center.getRating()));
                            }
                            // An empty closing time shows only the opening time; otherwise "from :
                            // to".
                            if (center.getTime_to().equals("")) {
                                openHour.setText(center.getTime_from());
                            } else {
                                openHour.setText(center.getTime_from() + " : " + center.getTime_to());
                            }
                            centerNameDetail.setText(center.getTitle());
                            mTitle.setText(center.getTitle());
                            centerAddressDetail.setText(center.getLocation());
                            String distance = center.getDistance();
                            // Keeps at most four characters before the unit string. Example:
                            // "12.3456" becomes "12.3" followed by the km string, and "5" stays
                            // "5".
                            distanceCenter.setText(distance.substring(0, Math.min(4, distance.length())) + " " + getResources().getString(R.string.km));
                            changeBeenHere();
                            changeRate(center.getIs_rated());
                            // The logo and first image go through stored Targets so the bitmap can
                            // be kept for sharing or the spinner hidden. Images two and three load
                            // straight into their views, which become visible only when those
                            // images exist.
                            if (center.getLogo().length() > 0) {
                                loadImage(CenterDetail.this,"http://centers.example/app/" + center.getLogo());
                            }
                            if (center.getAllImages() != null && center.getAllImages().size() != 0) {
                                loadImageD(CenterDetail.this,"http://centers.example/app/" + center.getAllImages().get(0));
                            }
                            if (center.getAllImages() != null && center.getAllImages().size() > 1) {
                                centerImageDetailSec.setVisibility(View.VISIBLE);
                                Picasso.with(CenterDetail.this).load("http://centers.example/app/" + center.getAllImages().get(1)).into(centerImageDetailSec);
                            }
                            if (center.getAllImages() != null && center.getAllImages().size() > 2) {
                                centerImageDetailThr.setVisibility(View.VISIBLE);
                                Picasso.with(CenterDetail.this).load("http://centers.example/app/" + center.getAllImages().get(2)).into(centerImageDetailThr);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                // A ParseError that carries a body is decoded as ErrorModel and its errors are
                // shown in a toast. Any other error, including a null one, goes to
                // Helpers.handleVolleyError. Then the error is logged and the progress dialog
                // cancelled.
                public void onErrorResponse(VolleyError error) {
                    if (error == null || error.networkResponse == null || error.networkResponse.data == null || !(error instanceof ParseError)) {
                        Helpers.handleVolleyError(error, CenterDetail.this);
                    } else {
                        try {
                            Toast.makeText(CenterDetail.this, new Gson().fromJson(new String(error.networkResponse.data, "UTF-8"), ErrorModel.class).getErrors(), Toast.LENGTH_LONG).show();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    WebServicesFunctions.printError(error);
                    Log.e("error", "error");
                    progressDialog.cancel();
                }
            });
        } catch (JSONException e) {
            // A JSONException while building the body skips the request completely.
            Log.e("json ex", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Fetches the center's brands and fills up to three slots. The list is cleared first, so
     * reloading the details does not duplicate entries.
     */
    private void getCenterBrands() {
        String url = "https://centers.example/app/service/web/center/brands";
        JSONObject jsonObject = new JSONObject();
        try {
            int centerId = this.center.getId();
            jsonObject.put("lang", new SessionManager().LanguagePref(this, "language_key_pref"));
            jsonObject.put("userId", this.userId);
            jsonObject.put("token", this.token);
            jsonObject.put("centerId", centerId);
            Log.e("requestBrand", url);
            new WebServicesFunctions(this).sendPostJsonObjectRequestToWs(url, jsonObject, new Response.Listener<JSONObject>() {
                public void onResponse(JSONObject response) {
                    Log.e("responseListBrand", response.toString());
                    try {
                        int status = response.getInt("status");
                        if (status == 1) {
                            JSONArray data = response.getJSONArray("data");
                            centerBrand.clear();
                            if (data.length() == 0) {
                            }
                            for (int i = 0; i < data.length(); i++) {
                                // Set inside the loop, so the section appears only when at least
                                // one brand arrives; an empty array leaves it as it was.
                                viewBrand.setVisibility(View.VISIBLE);
                                JSONObject jresponse = data.getJSONObject(i);
                                Brand brand = new Gson().fromJson(jresponse.toString(), Brand.class);
                                Log.e("brand", brand.getTitle() + "gbgrb");
                                centerBrand.add(brand);
                                // Image paths from the server are relative and are joined to the
                                // image base address.
                                String url = "http://centers.example/app/" + brand.getImage();
                                Log.e("imageBrand", "ddd" + url);
                                // Index 0, 1 and 2 go to the first, second and third slot; later
                                // brands only join the list.
                                if (i == 0) {
                                    Picasso.with(CenterDetail.this).load(url).into(firstBrandIv);
                                    firstBrandTxt.setText(brand.getTitle());
                                }
                                if (i == 1) {
                                    Picasso.with(CenterDetail.this).load(url).into(secBrandIv);
                                    secBrandTxt.setText(brand.getTitle());
                                }
                                if (i == 2) {
                                    Picasso.with(CenterDetail.this).load(url).into(thirdBrandIV);
                                    thirdBrandTxt.setText(brand.getTitle());
                                }
                                // Checked on each pass, so the "view more" arrow turns on when the
                                // fourth brand is added.
                                if (centerBrand.size() > 3) {
                                    viewMoreBrand.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                // Same error handling as the details request, without a progress dialog.
                public void onErrorResponse(VolleyError error) {
                    if (error == null || error.networkResponse == null || error.networkResponse.data == null || !(error instanceof ParseError)) {
                        Helpers.handleVolleyError(error, CenterDetail.this);
                    } else {
                        try {
                            Toast.makeText(CenterDetail.this, new Gson().fromJson(new String(error.networkResponse.data, "UTF-8"), ErrorModel.class).getErrors(), Toast.LENGTH_LONG).show();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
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
     * Same flow as getCenterBrands for service categories. SERVICE_NUMBER limits which indices are
     * considered for a slot.
     */
    private void getCenterCategories() {
        String url = "https://centers.example/app/service/web/center/categories";
        JSONObject jsonObject = new JSONObject();
        try {
            int centerId = this.center.getId();
            jsonObject.put("lang", new SessionManager().LanguagePref(this, "language_key_pref"));
            jsonObject.put("userId", this.userId);
            jsonObject.put("token", this.token);
            jsonObject.put("centerId", centerId);
            new WebServicesFunctions(this).sendPostJsonObjectRequestToWs(url, jsonObject, new Response.Listener<JSONObject>() {
                public void onResponse(JSONObject response) {
                    Log.e("responseList", response.toString());
                    try {
                        int status = response.getInt("status");
                        if (status == 1) {
                            JSONArray data = response.getJSONArray("data");
                            centerCategories.clear();
                            if (data.length() == 0) {
                            }
                            for (int i = 0; i < data.length(); i++) {
                                viewCategories.setVisibility(View.VISIBLE);
                                JSONObject jresponse = data.getJSONObject(i);
                                Categories categories = new Gson().fromJson(jresponse.toString(), Categories.class);
                                centerCategories.add(categories);
                                if (i < SERVICE_NUMBER) {
                                    String url = "http://centers.example/app/" + categories.getImage();
                                    Log.e("imageService", "vvv" + url + categories.getTitle());
                                    if (i == 0) {
                                        Picasso.with(CenterDetail.this).load(url).into(firstServiceIv);
                                        firstServiceTxt.setText(categories.getTitle());
                                    }
                                    if (i == 1) {
                                        Picasso.with(CenterDetail.this).load(url).into(secServiceIv);
                                        secServiceTxt.setText(categories.getTitle());
                                    }
                                    if (i == 2) {
                                        Picasso.with(CenterDetail.this).load(url).into(thirdServiceIV);
                                        thirdServiceTxt.setText(categories.getTitle());
                                    }
                                }
                                // More than three categories reveals the "view more" arrow, the
                                // same rule as for brands.
                                if (centerCategories.size() > 3) {
                                    viewMoreCategories.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                // Same error handling as the details request, without a progress dialog.
                public void onErrorResponse(VolleyError error) {
                    if (error == null || error.networkResponse == null || error.networkResponse.data == null || !(error instanceof ParseError)) {
                        Helpers.handleVolleyError(error, CenterDetail.this);
                    } else {
                        try {
                            Toast.makeText(CenterDetail.this, new Gson().fromJson(new String(error.networkResponse.data, "UTF-8"), ErrorModel.class).getErrors(), Toast.LENGTH_LONG).show();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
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
     * Loads one page of at most 10 reviews after the given cursor id; 0 asks for the first page.
     */
    private void getReviews(final int pagination) {
        String url = "https://centers.example/app/service/web/center/get-reviews";
        JSONObject jsonObject = new JSONObject();
        // The spinner starts here and is stopped in both callbacks.
        this.swipeReviewContainer.setRefreshing(true);
        try {
            int centerId = this.center.getId();
            jsonObject.put("lang", new SessionManager().LanguagePref(this, "language_key_pref"));
            jsonObject.put("userId", this.userId);
            jsonObject.put("token", this.token);
            jsonObject.put("lastId", pagination);
            jsonObject.put("limit", 10);
            jsonObject.put("centerId", centerId);
            Log.e("request", url);
            new WebServicesFunctions(this).sendPostJsonObjectRequestToWs(url, jsonObject, new Response.Listener<JSONObject>() {
                public void onResponse(JSONObject response) {
                    Log.e("responseList", response.toString());
                    swipeReviewContainer.setRefreshing(false);
                    // A first-page load empties the list and resets lastId before the status is
                    // checked.
                    if (pagination == 0) {
                        centerReviews.clear();
                        lastId = 0;
                    }
                    try {
                        if (response.getInt("status") == 1) {
                            JSONArray data = response.getJSONArray("data");
                            if (data.length() == 0) {
                            }
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jresponse = data.getJSONObject(i);
                                CenterReview centerReview = new Gson().fromJson(jresponse.toString(), CenterReview.class);
                                centerReviews.add(centerReview);
                            }
                            // One notify after the whole page is appended, instead of one per
                            // item.
                            mCenterReviewAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                // Same error handling as the details request; it also stops the refresh spinner.
                public void onErrorResponse(VolleyError error) {
                    if (error == null || error.networkResponse == null || error.networkResponse.data == null || !(error instanceof ParseError)) {
                        Helpers.handleVolleyError(error, CenterDetail.this);
                    } else {
                        try {
                            Toast.makeText(CenterDetail.this, new Gson().fromJson(new String(error.networkResponse.data, "UTF-8"), ErrorModel.class).getErrors(), Toast.LENGTH_LONG).show();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    WebServicesFunctions.printError(error);
                    Log.e("error", "error");
                    swipeReviewContainer.setRefreshing(false);
                }
            });
        } catch (JSONException e) {
            Log.e("json ex", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Toggles the favorite on the server. The returned "msg" decides the drawable: "Added" turns
     * it on, any other message turns it off. No favorite state is stored locally.
     */
    private void changeFavorite() {
        String url = "https://centers.example/app/service/web/center/favorite";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lang", new SessionManager().LanguagePref(this, "language_key_pref"));
            jsonObject.put("userId", this.userId);
            jsonObject.put("token", this.token);
            jsonObject.put("centerId", this.center.getId());
            final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.load));
            Log.e("requestCenterFav", url);
            new WebServicesFunctions(this).sendPostJsonObjectRequestToWs(url, jsonObject, new Response.Listener<JSONObject>() {
                public void onResponse(JSONObject response) {
                    Log.e("requestCenterFavesponse", response.toString());
                    try {
                        progressDialog.cancel();
                        int status = response.getInt("status");
                        if (status == 1) {
                            String msg = response.getJSONObject("data").getString("msg");
                            if (msg.equals("Added")) {
                                changeFavorites(1);
                            } else {
                                changeFavorites(0);
                            }
                            Log.e(TAG, "msg: " + msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                // Same error handling as the details request; it also cancels the progress dialog.
                public void onErrorResponse(VolleyError error) {
                    if (error == null || error.networkResponse == null || error.networkResponse.data == null || !(error instanceof ParseError)) {
                        Helpers.handleVolleyError(error, CenterDetail.this);
                    } else {
                        try {
                            Toast.makeText(CenterDetail.this, new Gson().fromJson(new String(error.networkResponse.data, "UTF-8"), ErrorModel.class).getErrors(), Toast.LENGTH_LONG).show();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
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
     * Marks the user as having been at this center, with a blocking progress dialog.
     */
    private void beenHereSer() {
        String url = "https://centers.example/app/service/web/center/pin-here";
        JSONObject jsonObject = new JSONObject();
        try {
            final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.load));
            jsonObject.put("lang", new SessionManager().LanguagePref(this, "language_key_pref"));
            jsonObject.put("userId", this.userId);
            jsonObject.put("token", this.token);
            jsonObject.put("centerId", this.center.getId());
            Log.e("url", url);
            Log.e("request", url);
            new WebServicesFunctions(this).sendPostJsonObjectRequestToWs(url, jsonObject, new Response.Listener<JSONObject>() {
                public void onResponse(JSONObject response) {
                    Log.e("responseList", response.toString());
                    try {
                        progressDialog.cancel();
                        if (response.getInt("status") == 1) {
                            String msg = response.getJSONObject("data").getString("msg");
                            Log.e(TAG, "msg: " + msg);
                            // Details are reloaded only while the local center still reports the
                            // BEEN_HERE value. That reload refreshes been_here and lets
                            // changeBeenHere show the review controls.
                            if (center.getBeen_here() == BEEN_HERE) {
                                getCenterDetail();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                // Same error handling as the details request; it also cancels the progress dialog.
                public void onErrorResponse(VolleyError error) {
                    if (error == null || error.networkResponse == null || error.networkResponse.data == null || !(error instanceof ParseError)) {
                        Helpers.handleVolleyError(error, CenterDetail.this);
                    } else {
                        try {
                            Toast.makeText(CenterDetail.this, new Gson().fromJson(new String(error.networkResponse.data, "UTF-8"), ErrorModel.class).getErrors(), Toast.LENGTH_LONG).show();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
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
     * Sends the truncated rating and the reason text, which may be empty for ratings other than
     * one star.
     */
    private void centerRateSer(int rate, final String reason) {
        String url = "https://centers.example/app/service/web/center/rate";
        JSONObject jsonObject = new JSONObject();
        try {
            final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.load));
            jsonObject.put("lang", new SessionManager().LanguagePref(this, "language_key_pref"));
            jsonObject.put("userId", this.userId);
            jsonObject.put("token", this.token);
            jsonObject.put("centerId", this.center.getId());
            jsonObject.put("rate", rate);
            jsonObject.put("reason", reason);
            Log.e("requestRate", url);
            new WebServicesFunctions(this).sendPostJsonObjectRequestToWs(url, jsonObject, new Response.Listener<JSONObject>() {
                public void onResponse(JSONObject response) {
                    Log.e("responseList", response.toString());
                    try {
                        progressDialog.cancel();
                        if (response.getInt("status") == 1) {
                            JSONObject data = response.getJSONObject("data");
                            // A thank-you dialog shows, and the details reload so is_rated, the
                            // rating bar and the rate button reflect the new rating.
                            startErrorDialog(getString(R.string.thank_rate));
                            getCenterDetail();
                            String msg = data.getString("msg");
                            Log.e(TAG, "msg: " + msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                // Same error handling as the details request; it also cancels the progress dialog.
                public void onErrorResponse(VolleyError error) {
                    if (error == null || error.networkResponse == null || error.networkResponse.data == null || !(error instanceof ParseError)) {
                        Helpers.handleVolleyError(error, CenterDetail.this);
                    } else {
                        try {
                            Toast.makeText(CenterDetail.this, new Gson().fromJson(new String(error.networkResponse.data, "UTF-8"), ErrorModel.class).getErrors(), Toast.LENGTH_LONG).show();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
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
     * Posts the review text without a progress dialog.
     */
    private void centerReviewSer(String review) {
        String url = "https://centers.example/app/service/web/center/review";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lang", new SessionManager().LanguagePref(this, "language_key_pref"));
            jsonObject.put("userId", this.userId);
            jsonObject.put("token", this.token);
            jsonObject.put("centerId", this.center.getId());
            jsonObject.put("review", review);
            Log.e("request", url);
            new WebServicesFunctions(this).sendPostJsonObjectRequestToWs(url, jsonObject, new Response.Listener<JSONObject>() {
                public void onResponse(JSONObject response) {
                    Log.e("responseList", response.toString());
                    try {
                        if (response.getInt("status") == 1) {
                            String msg = response.getJSONObject("data").getString("msg");
                            Log.e(TAG, "msg: " + msg);
                            startErrorDialog(getString(R.string.thank_review));
                            // Reloads from page 0, which clears the list first, so the new review
                            // appears without duplicating older ones.
                            getReviews(0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                public void onErrorResponse(VolleyError error) {
                    if (error == null || error.networkResponse == null || error.networkResponse.data == null || !(error instanceof ParseError)) {
                        Helpers.handleVolleyError(error, CenterDetail.this);
                    } else {
                        try {
                            Toast.makeText(CenterDetail.this, new Gson().fromJson(new String(error.networkResponse.data, "UTF-8"), ErrorModel.class).getErrors(), Toast.LENGTH_LONG).show();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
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
     * Records a phone call for this center. The result is only logged and nothing on screen
     * changes.
     */
    private void logHereSer() {
        String url = "https://centers.example/app/service/web/center/log-phone";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lang", new SessionManager().LanguagePref(this, "language_key_pref"));
            jsonObject.put("userId", this.userId);
            jsonObject.put("token", this.token);
            jsonObject.put("centerId", this.center.getId());
            Log.e("request", url);
            new WebServicesFunctions(this).sendPostJsonObjectRequestToWs(url, jsonObject, new Response.Listener<JSONObject>() {
                public void onResponse(JSONObject response) {
                    Log.e("responseList", response.toString());
                    try {
                        if (response.getInt("status") == 1) {
                            String msg = response.getJSONObject("data").getString("msg");
                            Log.e(TAG, "msg: " + msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                public void onErrorResponse(VolleyError error) {
                    if (error == null || error.networkResponse == null || error.networkResponse.data == null || !(error instanceof ParseError)) {
                        Helpers.handleVolleyError(error, CenterDetail.this);
                    } else {
                        try {
                            Toast.makeText(CenterDetail.this, new Gson().fromJson(new String(error.networkResponse.data, "UTF-8"), ErrorModel.class).getErrors(), Toast.LENGTH_LONG).show();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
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
     * Generic dialog that lists titles, used for brand models and category subcategories. A tap on
     * an item only closes it.
     */
    protected void startDialog(ArrayList<Title> items, String dilogTitle) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.center_detail_list_dialog, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog mAlertDialog = dialogBuilder.create();
        ListView itemListView = (ListView) dialogView.findViewById(R.id.lv_items);
        TextView title = (TextView) dialogView.findViewById(R.id.tv_title);
        title.setText(dilogTitle);
        final ArrayList<String> itemListString = new ArrayList();
        // Only the titles are shown; the Title objects themselves are not used after this.
        for (int i = 0; i < items.size(); i++) {
            itemListString.add(items.get(i).getTitle());
        }
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.list_item, itemListString);
        itemListView.setAdapter(adapter);
        itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAlertDialog.cancel();
            }
        });
        mAlertDialog.show();
    }

    /**
     * Only delegates to the superclass.
     */
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Loads the logo into a Target kept in mTarget. On success it sets the logo view and keeps the
     * bitmap for shareAction; on failure both stay as they were.
     */
    void loadImage(Context context,String url) {
        this.mTarget = new Target() {
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                centerLogoDetail.setImageBitmap(bitmap);
                mBitmap = bitmap;
            }

            public void onBitmapFailed(Drawable errorDrawable) {
            }

            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        Picasso.with(context).load(url).into(this.mTarget);
    }

    /**
     * Loads the main image into a Target kept in mTargets. On success it also hides the progress
     * bar, so after a failed load the bar stays visible.
     */
    void loadImageD(Context context, String url) {
        this.mTargets = new Target() {
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                centerImageDetail.setImageBitmap(bitmap);
                loadImageP.setVisibility(View.GONE);
            }

            public void onBitmapFailed(Drawable errorDrawable) {
            }

            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        Picasso.with(context).load(url).into(this.mTargets);
    }
}
