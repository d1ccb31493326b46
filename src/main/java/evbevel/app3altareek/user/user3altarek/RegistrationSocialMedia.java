/*
 * Finishes a social-media sign-in by collecting an email and an 11-character mobile number, then
 * asking the backend whether the social account is already known. The launching intent's extras
 * (email, social id, names, picture URL, social type) are read into fields at creation. emailuser
 * and PhoneNumber are set only after checkData passes, so both requests and the token depend on
 * that order. The lookup's user_status picks the next step: -1 sends the registration request, 1
 * saves the session and opens MainActivity, and 0 saves it marked unverified and opens
 * RegistrationActivity.
 */
package evbevel.app3altareek.user.user3altarek;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import evbevel.app3altareek.user.user3altarek.Utilities.EmailValidator;
import evbevel.app3altareek.user.user3altarek.Utilities.Helpers;
import evbevel.app3altareek.user.user3altarek.Utilities.SessionManager;
import evbevel.app3altareek.user.user3altarek.models.ErrorModel;
import evbevel.app3altareek.user.user3altarek.models.UserDataModel;
import evbevel.app3altareek.user.user3altarek.webservice.WebServicesFunctions;

import io.fabric.sdk.android.Fabric;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen shown after a social provider returns the user's identity; all request and session state
 * lives in the instance fields below.
 */
public class RegistrationSocialMedia extends Activity {
    Button BtnCancel, BtnSubmit;
    EditText etUseremail, etUsermobile;
    /**
     * personEmail, personId, userName, userlname and userProfilePic come from intent extras and
     * may be null if the caller omitted them; emailuser and PhoneNumber hold the validated form
     * values.
     */
    String emailuser, PhoneNumber, personEmail, personId, userName, userlname, userProfilePic;
    String textt, social_type;
    /**
     * Reassigned by each request and cancelled by both its success and error listeners, so only
     * one request at a time should be in flight.
     */
    ProgressDialog progressDialog;
    TextView tvLogin;
    LinearLayout registersocaillinear;
    UserDataModel users;
    private FirebaseAnalytics mFirebaseAnalytics;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is started before the layout is inflated, so it also covers failures
        // during inflation.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_registration_social_media);
        // initView must run before initEventDriven, which attaches listeners to the views it looks
        // up.
        initView();
        initEventDriven();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        // The analytics event uses fixed item values, so every visit to this screen logs the same
        // select-content entry.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "5");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "registrationSocialMedia");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    private void initView() {
        BtnCancel = (Button) findViewById(R.id.button_cancel);
        BtnSubmit = (Button) findViewById(R.id.button_submit);
        tvLogin = (TextView) findViewById(R.id.login_register);
        etUseremail = (EditText) findViewById(R.id.edittext_emailAddress);
        etUsermobile = (EditText) findViewById(R.id.edittext_mobile);
        registersocaillinear = (LinearLayout) findViewById(R.id.registersocaillinear);
        // Defaults the language preference to "en" when it is missing or empty, because both
        // requests send it as the "lang" field.
        if (new SessionManager().LanguagePref(this, "language_key_pref") == null || new SessionManager().LanguagePref(this, "language_key_pref").equals("")) {
            new SessionManager().setLanguagePref(this, "language_key_pref", "en");
        }
    }


    private void initEventDriven() {
        Intent i = getIntent();
        // getStringExtra returns null for any missing extra; String.valueOf in the logs below
        // prints such values as "null" instead of throwing.
        personEmail = i.getStringExtra("email");
        personId = i.getStringExtra("id");
        userName = i.getStringExtra("first_name");
        userlname = i.getStringExtra("last_name");
        userProfilePic = i.getStringExtra("profile_pic_url");
        social_type = i.getStringExtra("social_type");
        Log.e("personemailGooglePlus", String.valueOf(personEmail));
        Log.e("personidGooglePlus", String.valueOf(personId));
        if (etUseremail != null || personId != null) {
            // Prefills the email box with the provider's address, which the user may still edit
            // before submitting.
            etUseremail.setText(personEmail);
        }
        BtnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        BtnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The form is read into fields only after validation, so the email used for the
                // request and the token is the edited text, not personEmail.
                if (checkData()) {
                    emailuser = etUseremail.getText().toString();
                    PhoneNumber = etUsermobile.getText().toString();
                    getCheckRegisterSocialMedia();
                }
            }

        });


        // Switches to the normal login screen and finishes this one, so back does not return here.
        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentLoginActivity = new Intent(RegistrationSocialMedia.this, LoginActivity.class);
                startActivity(intentLoginActivity);
                finish();
            }
        });
        registersocaillinear.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the background hides the keyboard; the focus check matters because
                // hiding needs the focused view's window token.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null)
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        });
    }

    // token = sha256(email + user id + md5(social id)), stored in the session
    private String getToken(int id) throws NoSuchAlgorithmException {
        String Tokenn;
        // The stored user id is read only for logging; the token is built from the id argument.
        int idd = new SessionManager().UserIdPref(this);
        Log.e("idresponse", "" + idd);
        String idsocailMedia = Helpers.md5(personId);
        Log.e("idddy", id + " ");
        textt = emailuser + id + idsocailMedia;
        Tokenn = Helpers.hash256(textt);
        new SessionManager().setUserTokenPref(this, "user_token_pref", Tokenn);

        return Tokenn;
    }

    /**
     * Returns true only when the email is non-empty and passes EmailValidator, and the trimmed
     * mobile text is exactly 11 characters; checks run in that order and only the first failure
     * gets an error.
     */
    boolean checkData() {
        boolean flag = false;
        EmailValidator emailValidator = new EmailValidator();
        boolean isEmailValid = emailValidator.validate(etUseremail.getText().toString());
        // Earlier error markers are cleared first so a corrected field does not keep a stale
        // message.
        etUseremail.setError(null);
        etUsermobile.setError(null);
        if (etUseremail.getText().toString().equals("")) {
            etUseremail.setError(getString(R.string.EmailEmpty));
        } else if (!isEmailValid) {
            etUseremail.setError(getString(R.string.EmailInvalid));
        } else if (etUsermobile.getText().toString().trim().length() != 11) {
            etUsermobile.setError(getText(R.string.invalid_telephone_number));
        } else {

            flag = true;
        }
        return flag;
    }

    /**
     * Asks the backend whether this social id and type already belong to a member; the reply
     * decides between registering, signing in, or finishing a pending registration.
     */
    private void getCheckRegisterSocialMedia() {
        String url = "https://api-backend.example/tareeq/service/web/member/social-lookup";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lang", new SessionManager().LanguagePref(this, "language_key_pref"));
            jsonObject.put("social_id", personId);
            jsonObject.put("social_type", social_type);
            Log.e("personIdregister", "idregister" + personId);
            // The dialog is shown only after every put succeeds, so a JSONException from the
            // request body never leaves it open.
            progressDialog = ProgressDialog.show(this, "", "Loading");
            Log.e("requestsocilamedia", jsonObject.toString() + url);
            WebServicesFunctions webServicesFunctions = new WebServicesFunctions(this);
            webServicesFunctions.sendPostJsonObjectRequestToWs(url, jsonObject, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    Log.e("responsesocialMedia", response.toString());
                    // Cancelled before parsing, so the dialog closes even when the body lacks
                    // "status" or "data" and a JSONException is caught.
                    progressDialog.cancel();
                    try {

                        int status = response.getInt("status");
                        // Any status other than 1 only closes the dialog; the user stays on this
                        // screen with no message.
                        if (status == 1) {
                            JSONObject data = response.getJSONObject("data");

                            users = new Gson().fromJson(
                                    data.toString(), UserDataModel.class);

                            UserDataModel user = new Gson().fromJson(
                                    data.toString(), UserDataModel.class);
                            Log.e("userlist", "test " + user.getUser_id());
                            // A status of -1 starts a second request that registers the social
                            // account with the entered email and mobile.
                            if (user.getUser_status() == -1) {
                                getRegisterSocialMedia();
                            } else if (user.getUser_status() == 1) {
                                try {
                                    // A hashing failure is only logged; the session is still
                                    // filled and the screen still switches without a token.
                                    getToken(user.getUser_id());
                                } catch (NoSuchAlgorithmException e2) {
                                    e2.printStackTrace();
                                }
                                new SessionManager().setEmailPref(RegistrationSocialMedia.this, "user_email_pref", emailuser);
                                new SessionManager().setUserNamePref(RegistrationSocialMedia.this, "user_name_pref", userName);
                                new SessionManager().setUserLastNamePref(RegistrationSocialMedia.this, "user_last_name_pref", userlname);
                                new SessionManager().setUserProfilePicPref(RegistrationSocialMedia.this, "user_profile_pic_pref", userProfilePic);
                                new SessionManager().setIsSocialLoginPref(RegistrationSocialMedia.this, "social_login_key_pref", "social_media_login");
                                Log.e("Is_Social", new SessionManager().IsSocialLoginPref(RegistrationSocialMedia.this, "social_login_key_pref"));
                                new SessionManager().setUserIdPref(RegistrationSocialMedia.this, user.getUser_id());
                                new SessionManager().setUserIdPref(RegistrationSocialMedia.this, user.getUser_id());
                                // "verification" marks the account as verified, so MainActivity is
                                // opened directly.
                                new SessionManager().setVerificationPref(RegistrationSocialMedia.this, "verification_key_pref", "verification");
                                Intent intentMainActivity = new Intent(RegistrationSocialMedia.this, MainActivity.class);
                                startActivity(intentMainActivity);
                                finish();
                            } else if (user.getUser_status() == 0) {
                                // The static flag on LoginActivity is set before any session
                                // writes for this unverified path.
                                LoginActivity.flag = true;
                                new SessionManager().setUserIdPref(RegistrationSocialMedia.this, user.getUser_id());

                                try {
                                    getToken(user.getUser_id());
                                } catch (NoSuchAlgorithmException e2) {
                                    e2.printStackTrace();
                                }
                                new SessionManager().setEmailPref(RegistrationSocialMedia.this, "user_email_pref", emailuser);
                                new SessionManager().setUserNamePref(RegistrationSocialMedia.this, "user_name_pref", userName);
                                new SessionManager().setUserLastNamePref(RegistrationSocialMedia.this, "user_last_name_pref", userlname);
                                new SessionManager().setUserProfilePicPref(RegistrationSocialMedia.this, "user_profile_pic_pref", userProfilePic);
                                new SessionManager().setIsSocialLoginPref(RegistrationSocialMedia.this, "social_login_key_pref", "social_media_login");
                                Log.e("Is_Social", new SessionManager().IsSocialLoginPref(RegistrationSocialMedia.this, "social_login_key_pref"));
                                new SessionManager().setUserIdPref(RegistrationSocialMedia.this, user.getUser_id());
                                // "not_verification" records that the account still needs
                                // verifying, which is why RegistrationActivity is opened instead
                                // of MainActivity.
                                new SessionManager().setVerificationPref(RegistrationSocialMedia.this, "verification_key_pref", "not_verification");
                                Intent intentRegistrationActivity = new Intent(RegistrationSocialMedia.this, RegistrationActivity.class);
                                startActivity(intentRegistrationActivity);
                                finish();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    // Only errors carrying a response body are parsed; timeouts and connection
                    // failures without one skip straight to the logging below.
                    if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                        try {
                            String jsonError = new String(error.networkResponse.data, "UTF-8");
                            // The body is read as an ErrorModel and its errors are shown; a null
                            // parse result, a non-JSON body or a decoding failure falls back to
                            // Helpers.handleVolleyError.
                            ErrorModel errorModel = new Gson().fromJson(jsonError, ErrorModel.class);
                            if (errorModel != null)
                                Toast.makeText(RegistrationSocialMedia.this, errorModel.getErrors(), Toast.LENGTH_LONG).show();
                            else
                                Helpers.handleVolleyError(error, RegistrationSocialMedia.this);
                        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                            e.printStackTrace();
                            Helpers.handleVolleyError(error, RegistrationSocialMedia.this);

                        }

                    }
                    WebServicesFunctions.printError(error);
                    Log.e("error", "error");
                    // Runs for every error, with or without a body, so the dialog never stays on
                    // screen after a failure.
                    progressDialog.cancel();
                }
            });
        } catch (JSONException e) {
            // Only the JSONObject puts can throw here, and they all run before the dialog appears
            // and before any request is sent.
            Log.e("json ex", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Registers a new member from the social id and type plus the validated email and mobile; it
     * is only reached when the lookup reports status -1.
     */
    private void getRegisterSocialMedia() {
        String url = "https://api-backend.example/tareeq/service/web/member/social";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lang", new SessionManager().LanguagePref(this, "language_key_pref"));
            jsonObject.put("email", emailuser);
            jsonObject.put("social_type", social_type);
            Log.e("emialUserregister", "DeviceImei " + emailuser);
            jsonObject.put("mobile", PhoneNumber);
            Log.e("mobileregister", "DeviceImei " + PhoneNumber);
            jsonObject.put("social_id", personId);
            Log.e("personIdregister", "idregister" + personId);
            // Replaces the lookup's dialog reference, which has already been cancelled by the time
            // this runs.
            progressDialog = ProgressDialog.show(this, "", "Loading");
            Log.e("requestsocilamedia", jsonObject.toString() + url);
            WebServicesFunctions webServicesFunctions = new WebServicesFunctions(this);
            webServicesFunctions.sendPostJsonObjectRequestToWs(url, jsonObject, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    Log.e("responsesocialMedia", response.toString());
                    progressDialog.cancel();
                    try {

                        int status = response.getInt("status");
                        if (status == 1) {
                            JSONObject data = response.getJSONObject("data");

                            users = new Gson().fromJson(
                                    data.toString(), UserDataModel.class);

                            UserDataModel user = new Gson().fromJson(
                                    data.toString(), UserDataModel.class);
                            Log.e("userlist", "test " + user.getUser_id());

                            // The new user id is saved before the token is built and read back
                            // only for logging.
                            new SessionManager().setUserIdPref(RegistrationSocialMedia.this, user.getUser_id());
                            int idt = new SessionManager().UserIdPref(RegistrationSocialMedia.this);
                            Log.e("userlistid", "test " + idt + "--" + user.getUser_id());
                            // Unlike in the lookup, a NoSuchAlgorithmException here jumps to the
                            // outer catch, so no session values are saved and no screen is opened.
                            getToken(user.getUser_id());
                            // Status 0 stores only the email, the social-login marker and the
                            // unverified flag before opening RegistrationActivity; names and
                            // picture are not saved on this path.
                            if (user.getUser_status() == 0) {
                                LoginActivity.flag = true;
                                new SessionManager().setVerificationPref(RegistrationSocialMedia.this, "verification_key_pref", "not_verification");
                                new SessionManager().setEmailPref(RegistrationSocialMedia.this, "user_email_pref", emailuser);
                                new SessionManager().setIsSocialLoginPref(RegistrationSocialMedia.this, "social_login_key_pref", "social_media_login");
                                Intent intentRegistrationActivity = new Intent(RegistrationSocialMedia.this, RegistrationActivity.class);
                                startActivity(intentRegistrationActivity);
                                finish();
                            } else {
                                getToken(user.getUser_id());
                                new SessionManager().setEmailPref(RegistrationSocialMedia.this, "user_email_pref", emailuser);
                                new SessionManager().setUserNamePref(RegistrationSocialMedia.this, "user_name_pref", userName);

                                new SessionManager().setUserLastNamePref(RegistrationSocialMedia.this, "user_last_name_pref", userlname);
                                new SessionManager().setUserProfilePicPref(RegistrationSocialMedia.this, "user_profile_pic_pref", userProfilePic);
                                new SessionManager().setIsSocialLoginPref(RegistrationSocialMedia.this, "social_login_key_pref", "social_media_login");
                                Log.e("Is_Social", new SessionManager().IsSocialLoginPref(RegistrationSocialMedia.this, "social_login_key_pref"));
                                new SessionManager().setUserIdPref(RegistrationSocialMedia.this, user.getUser_id());
                                new SessionManager().setVerificationPref(RegistrationSocialMedia.this, "verification_key_pref", "verification");
                                Intent intentMainActivity = new Intent(RegistrationSocialMedia.this, MainActivity.class);
                                startActivity(intentMainActivity);
                                finish();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    // Same error handling as the lookup: the server's error text is shown when the
                    // body parses as an ErrorModel, otherwise the shared Volley handler runs.
                    if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                        try {
                            String jsonError = new String(error.networkResponse.data, "UTF-8");
                            ErrorModel errorModel = new Gson().fromJson(jsonError, ErrorModel.class);
                            if (errorModel != null)
                                Toast.makeText(RegistrationSocialMedia.this, errorModel.getErrors(), Toast.LENGTH_LONG).show();
                            else
                                Helpers.handleVolleyError(error, RegistrationSocialMedia.this);
                        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                            e.printStackTrace();
                            Helpers.handleVolleyError(error, RegistrationSocialMedia.this);

                        }

                    }
                    WebServicesFunctions.printError(error);
                    Log.e("error", "error");
                    // Always cancelled last, after any toast or handler call has been made.
                    progressDialog.cancel();
                }
            });
        } catch (JSONException e) {
            Log.e("json ex", e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Inflates the error_dialog layout, puts the message into its text view and shows it; the
     * builder adds no buttons, so closing it depends on the layout or the default back and
     * outside-touch handling.
     */
    protected void startErrorDialog(String message) {
        android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.error_dialog, null);
        dialogBuilder.setView(dialogView);
        android.support.v7.app.AlertDialog mAlertDialog = dialogBuilder.create();
        TextView errorTv = (TextView) dialogView.findViewById(R.id.tv_error_message);
        errorTv.setText(message);
        mAlertDialog.show();
    }


}
