/*
 * Shows and edits the signed-in member's profile by exchanging JSON with the member web service.
 * onCreate reads the user id and token from SessionManager, wires the views, then starts the
 * get-profile and get-governorate requests, whose responses fill the form fields and the
 * governorate list. Choosing a governorate fetches its districts, choosing a district stores its
 * id, and the birth date, gender spinner and photo (camera or gallery, uploaded as Base64) each
 * update fields on the activity. The submit button validates the names and sends everything in one
 * edit-profile request, reading governoratesId, districtsId, genderItem and imageUrl as the
 * pickers last left them. Adding or editing a car opens another screen with request code 3, and a
 * saved result reloads the whole profile.
 */
package evbevel.app3altareek.user.user3altarek;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import evbevel.app3altareek.user.user3altarek.Utilities.CircleTransform;
import evbevel.app3altareek.user.user3altarek.Utilities.Helpers;
import evbevel.app3altareek.user.user3altarek.Utilities.SessionManager;
import evbevel.app3altareek.user.user3altarek.adabter.CarAdapter;
import evbevel.app3altareek.user.user3altarek.models.Car;
import evbevel.app3altareek.user.user3altarek.models.ErrorModel;
import evbevel.app3altareek.user.user3altarek.models.Title;
import evbevel.app3altareek.user.user3altarek.models.UserProfile;
import evbevel.app3altareek.user.user3altarek.webservice.WebServicesFunctions;

import io.fabric.sdk.android.Fabric;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every server call here posts userId, token and lang, with or without a progress dialog, and
 * treats a status of 1 in the response as success; any other status is ignored without a message
 * unless the branch says otherwise.
 */
public class ProfileActivity extends BaseActivity {
    EditText edFirstName;
    EditText edLastName;
    EditText edDrivingLicence;
    TextView tvGovernorate;
    TextView tvDistrict;
    TextView tvBirthDate;
    TextView changePassword;
    Spinner spGender;
    TextView tvMobileNumber;
    TextView mTitle;
    TextView fullName;
    TextView mSubmit;
    RecyclerView carRecyclerView;
    CarAdapter mCarAdapter;
    ArrayList<Car> carList;
    ArrayList<Title> districts;
    ArrayList<Title> governorates;
    /**
     * Holds the last get-profile data parsed by Gson; it is assigned only when that response has
     * status 1.
     */
    UserProfile userProfile;
    private FirebaseAnalytics mFirebaseAnalytics;
    String[] gender;
    /**
     * Id of the chosen governorate, where 0 means none; it comes from the loaded profile or from
     * the governorate dialog, and getEditProSer sends it only when it is not 0.
     */
    int governoratesId;
    /**
     * Id of the chosen district with the same 0-means-none rule; getDistrict sets it back to 0
     * whenever a new governorate's districts arrive.
     */
    int districtsId;
    /**
     * Gender code sent on submit, set to spinner position + 1, so the first entry (male) gives 1
     * and the second (female) gives 2; the profile load maps it back with getGender() - 1.
     */
    int genderItem;
    /**
     * Session user id, sent together with token in the upload, get-profile and edit-profile
     * requests.
     */
    int userId;
    ImageView addMore;
    ImageView userImage;
    ProgressBar loadImage;
    /**
     * Session login-type flag; the value "social_media_login" hides the change-password link and
     * makes the profile load take names and picture from the session first.
     */
    String social;
    /**
     * The photo-source dialog is kept in a field because the click listeners in startDialog are
     * created before the dialog exists and must dismiss it later.
     */
    AlertDialog alertDialog;
    LinearLayout viewContent;
    FrameLayout back;
    /**
     * Server-relative path returned by the last successful photo upload; it stays empty until then
     * and is sent as image on submit.
     */
    String imageUrl;
    FrameLayout menu;
    String token;
    /**
     * Last birth date picked, as year-month-day without zero padding; the submit reads the label
     * text, which this same value is written to.
     */
    String date = "";


    /**
     * Hands the layout to BaseActivity, and sets the defaults that getEditProSer reads if nothing
     * is loaded or picked: governorate 0, which omits the key, and an empty image path.
     */
    public ProfileActivity() {
        super(R.layout.activity_profile, false);
        governoratesId = 0;
        imageUrl="";

    }


    /**
     * Order matters: the session id and token must be read before any request is built, and
     * initViews must run before assignViews and initEventDriven because both use the views it
     * finds. The get-profile response handler reads social, which is assigned further down in this
     * method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics is started before anything else so failures in the setup below are reported.
        Fabric.with(this, new Crashlytics());
        userId = new SessionManager().UserIdPref(this);
        token = new SessionManager().UserTokenPref(this, "user_token_pref");
        String male = getResources().getString(R.string.Male);
        String female = getResources().getString(R.string.Female);
        Log.e("type", female + male);
        // Array order sets the spinner positions: index 0 is male and index 1 is female, which is
        // what the position + 1 gender code relies on.
        gender = new String[]{male, female};
        initViews();
        assignViews();
        initEventDriven();
        // Two requests start here, each showing its own progress dialog until its response or
        // error arrives.
        getProfileInfoSer();

        getGovernorate();
        hideSoftKeyboard();
        social = new SessionManager().IsSocialLoginPref(this, "social_login_key_pref");
        Log.e("social", social + "fff");
        // Only the social login hides the password screen, because such an account signs in
        // through the social provider.
        if (social.equals("social_media_login")) {
            changePassword.setVisibility(View.GONE);
        }
        initEventDriven();
        ///Firebase
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Logs one select-content analytics event each time this screen is created, with fixed
        // item id, name and content type values.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "5");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "profile");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Finds the form views; the toolbar views are looked up only when a support action bar exists,
     * and assignViews and initEventDriven rely on mTitle, mSubmit, back and menu being set here.
     */
    private void initViews() {
        edFirstName = (EditText) findViewById(R.id.edittext_fname_profile);
        edLastName = (EditText) findViewById(R.id.edittext_lname_profile);
        edDrivingLicence = (EditText) findViewById(R.id.edittext_driving_licence_profile);
        tvGovernorate = (TextView) findViewById(R.id.tv_governorate_profile);
        tvDistrict = (TextView) findViewById(R.id.tv_district_profile);
        tvBirthDate = (TextView) findViewById(R.id.tv_birth_date);
        fullName = (TextView) findViewById(R.id.tv_full_name_profile);
        changePassword = (TextView) findViewById(R.id.tv_change_password_profile);
        tvMobileNumber = (TextView) findViewById(R.id.tv_mobile_number_profile);
        spGender = (Spinner) findViewById(R.id.sp_gender_profile);
        addMore = (ImageView) findViewById(R.id.iv_add_car);
        userImage = (ImageView) findViewById(R.id.profilepicture_profile);
        carRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_car);
        loadImage = (ProgressBar) findViewById(R.id.progressBar_upload_photo);
        viewContent = (LinearLayout) findViewById(R.id.activity_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            mTitle = (TextView) toolbar.findViewById(R.id.tv_title);
            mSubmit = (TextView) toolbar.findViewById(R.id.tv_submit);
            // The submit text sits in the toolbar and is made visible here because it is this
            // form's save action.
            mSubmit.setVisibility(View.VISIBLE);
            back = (FrameLayout) toolbar.findViewById(R.id.iv_back);
            menu = (FrameLayout) toolbar.findViewById(R.id.iv_menu);

        }
    }

    /**
     * The three lists are created before any response arrives; the adapter keeps the same carList
     * object, so later clear and addAll calls followed by notifyDataSetChanged refresh the cars
     * shown.
     */
    private void assignViews() {
        mTitle.setText(R.string.profile);
        carList = new ArrayList<Car>();
        districts = new ArrayList<Title>();
        governorates = new ArrayList<Title>();

        carRecyclerView.setHasFixedSize(true);
        // Cars scroll horizontally in one row.
        carRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Tapping a car opens the car screen in edit mode with that car as an extra; the request
        // code is 3, the same as adding a car, so onActivityResult reloads the profile in both
        // cases.
        mCarAdapter = new CarAdapter(carList, this, new CarAdapter.BrandOnClickHolder() {
            @Override
            public void onClick(CarAdapter.CarHolder vh, int position) {
                Intent intent = new Intent(ProfileActivity.this, AddNewCarActivity.class);
                intent.putExtra("EXTRA_EDIT_CAR", carList.get(position));
                startActivityForResult(intent, 3);

            }
        });

        carRecyclerView.setAdapter(mCarAdapter);
        // The spinner shows the two gender strings in array order, so positions 0 and 1 map to
        // codes 1 and 2.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, gender);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spGender.setAdapter(dataAdapter);

    }

    private void initEventDriven() {
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the parent activity declared for this screen instead of just
                // finishing it.
                NavUtils.navigateUpFromSameTask(ProfileActivity.this);
            }
        });
        tvBirthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDataDialog();
            }
        });
        tvGovernorate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The governorate list stays empty until the get-governorate response fills it, so
                // earlier taps do nothing.
                if (governorates.size() > 0) {
                    startGov(governorates);
                }
            }
        });
        tvDistrict.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Districts are fetched only after a governorate is picked in the dialog; a
                // governorate that came with the loaded profile does not fill this list, so the
                // user sees gov_error until they pick one.
                if (districts.size() > 0) {
                    startDis(districts);
                } else {
                    startErrorDialog(getString(R.string.gov_error));
                }
            }
        });
        addMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addCarIntent = new Intent(ProfileActivity.this, AddNewCarActivity.class);
                // Same request code 3 as editing a car, so a saved new car also reloads the
                // profile.
                startActivityForResult(addCarIntent, 3);
            }
        });
        changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileActivity.this, ChangePasswordActivity.class);
                startActivity(intent);
            }
        });
        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true result from validate stops the submit; because of the ||, the last name
                // is checked only when the first name passes.
                if (validate(edFirstName, getString(R.string.name_error)) || validate(edLastName, getString(R.string.last_name_error))) {
                    //do nithing
                } else {
                    // Both names are limited to 50 characters and share one error message, so a
                    // 51-character first name or last name is refused with the same dialog.
                    if (edFirstName.getText().toString().length() > 50) {
                        startErrorDialog(getString(R.string.userName));
                    } else if (edLastName.getText().toString().length() > 50) {
                        startErrorDialog(getString(R.string.userName));
                    } else {
                        getEditProSer();
                    }
                }

            }
        });

        spGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String item = parent.getItemAtPosition(position).toString();
                // Turns the zero-based position into the server code, e.g. position 1 (female)
                // gives genderItem 2.
                genderItem = position + 1;
                Log.e("genderItem", genderItem + item);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Focus landing on the root layout hides the soft keyboard, so tapping outside the fields
        // closes it.
        viewContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.e("softkeypord", "out");

                if (hasFocus) {
                    hideSoftKeyboard();
                    Log.e("softkeypord", "in");
                }
            }


        });
    }

    /**
     * Opens the picker at today's date and caps it at now, so no future birth date can be chosen.
     */
    private void openDataDialog() {
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dpd = new DatePickerDialog(ProfileActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The month from the picker is zero-based, so monthOfYear 0 becomes 1; nothing is
                // zero padded, so day 7 is written as 7 and not 07.
                date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                tvBirthDate.setText(date);
                Log.e("data", "the " + date);
            }
        }, mYear, mMonth, mDay);
        dpd.getDatePicker().setMaxDate(new Date().getTime());
        dpd.show();
    }

    /**
     * Goes straight to the source dialog; onRequestPermissionsResult with code 2 reaches the same
     * dialog.
     */
    protected void pickImage() {

        startDialog();

    }

    /**
     * Builds the title list in the same order as gov, so the clicked position indexes gov directly
     * for the id.
     */
    protected void startGov(final ArrayList<Title> gov) {
        android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.center_detail_list_dialog, null);
        dialogBuilder.setView(dialogView);

        final android.support.v7.app.AlertDialog mAlertDialog = dialogBuilder.create();
        ListView govListView = (ListView) dialogView.findViewById(R.id.lv_items);
        TextView title = (TextView) dialogView.findViewById(R.id.tv_title);
        title.setText(R.string.profile_governorate);
        ArrayList<String> govTitles = new ArrayList<>();
        for (int i = 0; i < gov.size(); i++) {
            govTitles.add(gov.get(i).getTitle());

        }
        ArrayAdapter adapter = new ArrayAdapter<String>(
                this, R.layout.list_item, govTitles);
        govListView.setAdapter(adapter);
        govListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                governoratesId = gov.get(position).getId();
                tvGovernorate.setText(gov.get(position).getTitle());
                // Loads the chosen governorate's districts; when they arrive, the district label
                // and districtsId are reset, so an old district is not sent with the new
                // governorate.
                getDistrict(governoratesId);
                mAlertDialog.cancel();
            }
        });

        mAlertDialog.show();
    }

    /**
     * Same pattern as startGov: titles keep the order of dis, so the clicked position picks the
     * matching id.
     */
    protected void startDis(final ArrayList<Title> dis) {
        android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.center_detail_list_dialog, null);
        dialogBuilder.setView(dialogView);

        final android.support.v7.app.AlertDialog mAlertDialog = dialogBuilder.create();
        ListView disListView = (ListView) dialogView.findViewById(R.id.lv_items);
        TextView title = (TextView) dialogView.findViewById(R.id.tv_title);
        title.setText(R.string.profile_district);
        ArrayList<String> disTitles = new ArrayList<>();
        for (int i = 0; i < dis.size(); i++) {
            disTitles.add(dis.get(i).getTitle());

        }
        ArrayAdapter adapter = new ArrayAdapter<String>(
                this, R.layout.list_item, disTitles);
        disListView.setAdapter(adapter);
        disListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the id is kept for submit; the district list itself stays as loaded for the
                // current governorate.
                districtsId = dis.get(position).getId();
                tvDistrict.setText(dis.get(position).getTitle());
                mAlertDialog.cancel();
            }
        });

        mAlertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // The request codes match startDialog: 0 is the camera capture and 1 is the gallery pick.
        // 3 is AddNewCarActivity: a saved car reloads the profile and its car list.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {

                    // A camera intent without an output location returns only a small thumbnail
                    // bitmap in the data extra, so that is what gets uploaded.
                    Bitmap thumbnail = (Bitmap) imageReturnedIntent.getParcelableExtra("data");

                    String encodedImage;
                    if (thumbnail != null) {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // The upload uses the full-quality JPEG bytes; Base64.DEFAULT also inserts
                        // line breaks into the encoded text.
                        thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        byte[] byteArrayImage = baos.toByteArray();


                        encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
                        uploadImageSer(encodedImage);
                        Log.e("image", encodedImage);
                        // The progress bar over the photo is hidden again by getLoadImage's
                        // listener or by the upload's failure paths.
                        loadImage.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    String encodedImage;

                    Bitmap bm = null;
                    if (imageReturnedIntent != null) {
                        try {
                            // Decodes the full-size picture behind the returned content URI; an
                            // IOException leaves bm null, so nothing is uploaded and the bar is
                            // never shown.
                            bm = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), imageReturnedIntent.getData());

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (bm != null) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos); //bm is the bitmap object
                        byte[] byteArrayImage = baos.toByteArray();


                        encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
                        uploadImageSer(encodedImage);
                        Log.e("image", encodedImage);
                        loadImage.setVisibility(View.VISIBLE);
                    }


                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    getProfileInfoSer();
                }
                break;

        }
    }

    /**
     * Uploads the photo, and on status 1 stores the returned path in imageUrl, which the next edit
     * request sends as image. It also sets the session picture flag to "upload", which makes
     * getProfileInfoSer stop loading the social picture over the server one, and then shows the
     * new photo.
     */
    private void uploadImageSer(String base64) {
        String url = "https://portal.example/app/service/web/member/upload-photo";
        JSONObject jsonObject = new JSONObject();


        try {
            jsonObject.put("userId", userId);
            jsonObject.put("token", token);
            jsonObject.put("image", base64);
            jsonObject.put("extension", "png");
            jsonObject.put("lang", new SessionManager().LanguagePref(this, "language_key_pref"));
            Log.e("url", url);

            Log.e("request", url);
            new WebServicesFunctions(this).sendPostJsonObjectRequestToWs(url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("responseList11", response.toString());
                    int success = 0;
                    try {

                        success = response.getInt("status");
                        if (success == 1) {
                            JSONObject jsonData = response.getJSONObject("data");
                            String url = jsonData.getString("url");
                            Log.e("Url", "msg: " + url);
                            imageUrl = url;
                            new SessionManager().setUserProfilePicPref(ProfileActivity.this, "user_profile_pic_pref", "upload");
                             // The returned url is relative, so the site base is prepended before
                             // Glide loads it.
                             getLoadImage("https://portal.example/app/" + url);

                        } else {
                            // A non-success status only hides the progress bar, with no message to
                            // the user.
                            loadImage.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only a ParseError that carries a body is read as an ErrorModel and shown in
                    // a toast; every other failure goes to Helpers.handleVolleyError.
                    if (error != null && error.networkResponse != null && error.networkResponse.data != null && error instanceof ParseError) {

                        String errorsMsg = null;
                        try {
                            String errror = new String(error.networkResponse.data, "UTF-8");
                            ErrorModel mErrorModel = new Gson().fromJson(errror, ErrorModel.class);
                            errorsMsg = mErrorModel.getErrors();
                            Toast.makeText(ProfileActivity.this, errorsMsg, Toast.LENGTH_LONG).show();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }


                    } else {
                        Helpers.handleVolleyError(error, ProfileActivity.this);
                    }

                    WebServicesFunctions.printError(error);
                    Log.e("error", "error");
                    // Hides the photo progress bar whatever the error was, since no new image load
                    // will follow.
                    loadImage.setVisibility(View.GONE);
                }
            });
        } catch (JSONException e) {
            Log.e("json ex", e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Loads the profile and fills every form field, the photo and the car list from it; it runs on
     * create and again after a saved car or a successful edit, each time showing a progress
     * dialog.
     */
    private void getProfileInfoSer() {
        String url = "https://portal.example/app/service/web/member/get-profile";
        JSONObject jsonObject = new JSONObject();


        try {
            final ProgressDialog progress_dialog = ProgressDialog.show(this, "",
                    getString(R.string.load));
            jsonObject.put("userId", userId);
            jsonObject.put("token", token);
            jsonObject.put("lang", new SessionManager().LanguagePref(this, "language_key_pref"));
            Log.e("url", url);

            Log.e("request", url);
            new WebServicesFunctions(this).sendPostJsonObjectRequestToWs(url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("responseListData", response.toString());
                    try {
                        // The dialog is cancelled first inside the try, so a malformed response
                        // still closes it before the JSON is read.
                        progress_dialog.cancel();
                        if (response.getInt("status") == 1) {
                            JSONObject jsonData = response.getJSONObject("data");
                            userProfile = new Gson().fromJson(jsonData.toString(), UserProfile.class);
                            tvMobileNumber.setText(userProfile.getMobile());
                            edDrivingLicence.setText(userProfile.getDriving_license_number());
                            tvGovernorate.setText(userProfile.getGovernorate_title());
                            tvDistrict.setText(userProfile.getDistrict_title());
                            // Both ids are taken from the profile, so a submit without new picks
                            // sends the stored governorate and district again.
                            districtsId = userProfile.getDistrict_id();
                            governoratesId = userProfile.getGovernorate_id();
                            tvBirthDate.setText(userProfile.getBirth_date());
                            // Starts loading the server photo; the stored image path is relative
                            // to the site base.
                            getLoadImage("https://portal.example/app/" + userProfile.getImage());
                            // For social logins the names come from the session first, and the
                            // session picture is loaded unless an upload has replaced it. A later
                            // Glide load into the same ImageView replaces the earlier one, so the
                            // social picture wins over the server image.
                            if (social.equals("social_media_login")) {
                                String userFirstNameSocial = new SessionManager().UserNamePref(ProfileActivity.this, "user_name_pref");
                                String userLastNameSocial = new SessionManager().UserLastNamePref(ProfileActivity.this, "user_last_name_pref");
                                edFirstName.setText(userFirstNameSocial);
                                edLastName.setText(userLastNameSocial);
                                String socialImage = new SessionManager().UserProfilePicPref(ProfileActivity.this, "user_profile_pic_pref");
                                fullName.setText(userFirstNameSocial + " " + userLastNameSocial);
                                Log.e("social_Image", socialImage);
                                if (!socialImage.equals("upload")){
                                    loadImage.setVisibility(View.VISIBLE);
                                    getLoadImage(socialImage);
                                }
                            }
                            // Server names, when present, overwrite the session names set just
                            // above, so the social names stay only while the profile has no first
                            // name.
                            if (userProfile.getFirst_name() != null) {
                                edFirstName.setText(userProfile.getFirst_name());
                                edLastName.setText(userProfile.getLast_name());
                                fullName.setText(userProfile.getFirst_name() + " " + userProfile.getLast_name());
                            }
                            // Inverse of genderItem = position + 1: code 1 selects position 0 and
                            // code 2 selects position 1.
                            spGender.setSelection(userProfile.getGender() - 1);
                            // Cars are replaced, not appended. Every getProfileInfoSer call,
                            // including the one after a successful edit, brings the full car list
                            // again, so the list is cleared first.
                            carList.clear();
                            carList.addAll(userProfile.getCars());
                            mCarAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    if (error != null && error.networkResponse != null && error.networkResponse.data != null && error instanceof ParseError) {

                        String errorsMsg = null;
                        try {
                            String errror = new String(error.networkResponse.data, "UTF-8");
                            ErrorModel mErrorModel = new Gson().fromJson(errror, ErrorModel.class);
                            errorsMsg = mErrorModel.getErrors();
                            Toast.makeText(ProfileActivity.this, errorsMsg, Toast.LENGTH_LONG).show();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }


                    } else {
                        Helpers.handleVolleyError(error, ProfileActivity.this);
                    }

                    WebServicesFunctions.printError(error);
                    Log.e("error", "error");
                    // The dialog is cancelled on every error path, after the message is shown.
                    progress_dialog.cancel();
                }
            });
        } catch (JSONException e) {
            Log.e("json ex", e.getMessage());
            e.printStackTrace();
        }

    }
    //edit profile

    private void getEditProSer() {
        // Sends the form as a nested JSON body: userId, token and lang at the top level and the
        // field values under profile. Each value is read from the views and fields at submit time.
        String url = "https://portal.example/app/service/web/member/edit-profile";
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObjectProfile = new JSONObject();


        try {
            // The names are sent as typed; their emptiness and length were checked by the submit
            // listener before this runs.
            jsonObjectProfile.put("first_name", edFirstName.getText().toString());
            jsonObjectProfile.put("last_name", edLastName.getText().toString());
            // The birth date is taken from its label, so it is whatever the profile load or the
            // date picker last wrote there.
            jsonObjectProfile.put("birth_date", tvBirthDate.getText().toString());
            // The gender code is the position-plus-one value kept by the spinner listener.
            jsonObjectProfile.put("gender", genderItem);
            // This is either the server-relative path from the last upload or the empty string set
            // in the constructor.
            jsonObjectProfile.put("image", imageUrl);
            jsonObjectProfile.put("driving_license_number", edDrivingLicence.getText().toString());

            // Zero means no governorate is known, so the key is left out rather than sent as 0.
            if (governoratesId != 0) {

                jsonObjectProfile.put("governorate_id", governoratesId);

            }
            // The same zero rule applies to districts. getDistrict resets districtsId to 0 when
            // a governorate is picked, which drops the key here until a district is picked.
            if (districtsId != 0) {
                jsonObjectProfile.put("district_id", districtsId);
            }
            jsonObject.put("userId", userId);
            jsonObject.put("token", token);
            jsonObject.put("lang", new SessionManager().LanguagePref(this, "language_key_pref"));
            jsonObject.put("profile", jsonObjectProfile);

            Log.e("url", url);

            Log.e("request", url);
            new WebServicesFunctions(this).sendPostJsonObjectRequestToWs(url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    Log.e("responseListget", response.toString());
                    try {
                        if (response.getInt("status") == 1) {
                            // Profile data is reloaded after a successful edit, which also replaces
                            // the car list (see the addAll in getProfileInfoSer).
                            getProfileInfoSer();
                            // The success message uses the same dialog helper as errors; the
                            // profile reload runs alongside it.
                            startErrorDialog(getString(R.string.edit_profile_success));
                            response.getJSONObject("data");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Unlike the other error listeners, this one has no ParseError check. Any error
                    // with a JSON body is parsed as an ErrorModel and shown in a dialog, any other
                    // body goes to Helpers.handleVolleyError, and errors without a body show
                    // nothing.
                    if (error != null && error.networkResponse != null && error.networkResponse.data != null) {

                        String errorsMsg = null;
                        try {
                            String errror = new String(error.networkResponse.data, "UTF-8");
                            ErrorModel mErrorModel = new Gson().fromJson(errror, ErrorModel.class);
                            // Gson returns null for an empty body, which falls through to the
                            // generic handler.
                            if (mErrorModel != null) {
                                errorsMsg = mErrorModel.getErrors();
                                startErrorDialog(errorsMsg);
                            } else {
                                Helpers.handleVolleyError(error, ProfileActivity.this);
                            }
                        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                            e.printStackTrace();
                            Helpers.handleVolleyError(error, ProfileActivity.this);
                        }


                    }

                    // The error is printed on every path, including when no message was shown.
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
     * Loads a picture into the profile image with a circle crop. Both listener callbacks hide the
     * progress bar and return false, so Glide still puts the result or its failure handling on the
     * view as usual.
     */
    private void getLoadImage(String url) {
        Log.e("s", "Glide");

        Glide.with(this).load(url)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        loadImage.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        loadImage.setVisibility(View.GONE);
                        return false;
                    }
                }).transform(new CircleTransform(ProfileActivity.this)).into(userImage);
    }


    // get district

    private void getDistrict(int govId) {
        // Fetches the districts of one governorate; it reads the user id and token from the
        // session again rather than using the fields, and sends the governorate id as gov_id.
        JSONObject jsonObject = new JSONObject();
        try {
            final ProgressDialog progress_dialog = ProgressDialog.show(this, "",
                    getString(R.string.load));
            int id = new SessionManager().UserIdPref(this);
            String Token = new SessionManager().UserTokenPref(this, "user_token_pref");
            jsonObject.put("userId", id);
            jsonObject.put("token", Token);
            jsonObject.put("lang", new SessionManager().LanguagePref(this, "language_key_pref"));
            jsonObject.put("gov_id", govId);
            String url = "https://portal.example/app/service/web/member/get-district ";
            Log.e("request_brand", url);

            new WebServicesFunctions(this).sendPostJsonObjectRequestToWs(url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    progress_dialog.cancel();
                    Log.e("responseList", response.toString());
                    try {
                        int stats = response.getInt("status");
                        if (stats == 1) {
                            JSONObject data = response.getJSONObject("data");
                            // The list is cleared before adding, so it holds only the new
                            // governorate's districts.
                            districts.clear();
                            JSONArray dis = data.getJSONArray("districts");
                            for (int i = 0; i < dis.length(); i++) {
                                JSONObject jresponse = dis.getJSONObject(i);
                                Title district = new Gson().fromJson(jresponse.toString(), Title.class);
                                districts.add(district);
                            }
                            // The district label and id are cleared: the old district belongs to
                            // another governorate, and the user picks one of the new list.
                            tvDistrict.setText(getString(R.string.district));
                            districtsId = 0;
                        }
                    } catch (Exception e) {
                        Log.e("error", "error" + e.getMessage());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error != null && error.networkResponse != null && error.networkResponse.data != null && error instanceof ParseError) {

                        String errorsMsg = null;
                        try {
                            String errror = new String(error.networkResponse.data, "UTF-8");
                            ErrorModel mErrorModel = new Gson().fromJson(errror, ErrorModel.class);
                            errorsMsg = mErrorModel.getErrors();
                            Toast.makeText(ProfileActivity.this, errorsMsg, Toast.LENGTH_LONG).show();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }


                    } else {
                        Helpers.handleVolleyError(error, ProfileActivity.this);
                    }

                    WebServicesFunctions.printError(error);
                    Log.e("error", "error");
                    // The dialog is closed after the error is reported, as in the success path.
                    progress_dialog.cancel();
                }
            });
        } catch (JSONException e) {
            Log.e("json ex", e.getMessage());
            e.printStackTrace();
        }

    }

    // get governorates

    private void getGovernorate() {
        // Fetches the full governorate list once, for the governorate dialog; the entries are
        // appended without clearing, and the shown code calls this only from onCreate.
        JSONObject jsonObject = new JSONObject();
        try {
            final ProgressDialog progress_dialog = ProgressDialog.show(this, "",
                    getString(R.string.load));
            int id = new SessionManager().UserIdPref(this);
            String Token = new SessionManager().UserTokenPref(this, "user_token_pref");
            jsonObject.put("userId", id);
            jsonObject.put("token", Token);
            jsonObject.put("lang", new SessionManager().LanguagePref(this, "language_key_pref"));
            String url = "https://portal.example/app/service/web/member/get-governorate";
            Log.e("request_brand", url);

            new WebServicesFunctions(this).sendPostJsonObjectRequestToWs(url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    progress_dialog.cancel();
                    Log.e("responseList", response.toString());
                    int success = 0;
                    try {
                        success = response.getInt("status");
                        if (success == 1) {
                            JSONObject data = response.getJSONObject("data");
                            JSONArray gov = data.getJSONArray("governorates");
                            for (int i = 0; i < gov.length(); i++) {
                                JSONObject jresponse = gov.getJSONObject(i);
                                // Each entry is parsed with Gson into a Title, whose id and title
                                // the governorate dialog uses.
                                Title governorate = new Gson().fromJson(jresponse.toString(), Title.class);
                                governorates.add(governorate);
                            }
                        }
                    } catch (Exception e) {
                        Log.e("error", "error" + e.getMessage());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error != null && error.networkResponse != null && error.networkResponse.data != null && error instanceof ParseError) {

                        String errorsMsg = null;
                        try {
                            String errror = new String(error.networkResponse.data, "UTF-8");
                            ErrorModel mErrorModel = new Gson().fromJson(errror, ErrorModel.class);
                            errorsMsg = mErrorModel.getErrors();
                            Toast.makeText(ProfileActivity.this, errorsMsg, Toast.LENGTH_LONG).show();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }


                    } else {
                        Helpers.handleVolleyError(error, ProfileActivity.this);
                    }

                    WebServicesFunctions.printError(error);
                    Log.e("error", "error");
                    progress_dialog.cancel();
                }
            });
        } catch (JSONException e) {
            Log.e("json ex", e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Shows the choice between taking a photo and picking one from the gallery; each option starts
     * its activity and dismisses this dialog.
     */
    protected void startDialog() {
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.select_image_dialog, null);


        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);


        alertDialogBuilder.setView(promptsView);

        final LinearLayout gallery = (LinearLayout) promptsView.findViewById(R.id.linear_gallery);
        final LinearLayout photo = (LinearLayout) promptsView.findViewById(R.id.linear_take_photo);
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Request code 0 routes the camera result to the thumbnail branch of
                // onActivityResult.
                startActivityForResult(takePicture, 0);
                alertDialog.dismiss();
            }
        });

        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request code 1 routes the gallery result to the content URI branch of
                // onActivityResult.
                startActivityForResult(pickPhoto, 1);
                alertDialog.dismiss();
            }
        });


        // The dialog is created only after both listeners are set, and it is stored in alertDialog
        // before any click can reach dismiss.
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * Handles the answer for permission request code 2; when granted, the photo-source dialog
     * opens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2: {
                // Only the first result is checked, so the request is expected to carry a single
                // permission.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startDialog();
                }

                return;
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Glide.get returns the app-wide Glide instance, so this clears its whole memory cache,
        // not only this screen's images.
        Glide.get(this).clearMemory();
    }

}
