/*
 * Runs a two-step sign-up screen. The user enters email, mobile and password, which are checked
 * locally and posted to a register web service. On success the screen switches to a code-entry
 * panel, where the user submits a confirmation code or asks for it to be sent again. A successful
 * registration stores the returned user id, email, password, an empty social-login marker and a
 * derived token through SessionManager. The confirm and resend requests read these values back, so
 * they rely on registration (or an earlier session) having filled them. Every request shows a
 * ProgressDialog that both its listeners cancel. Every error listener first tries to read the
 * server's body as an ErrorModel.
 */
package evbevel.app3altareek.user.user3altarek;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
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
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns three panels: the registration form (LinearLayoutSubmit), the spacer/info
 * area (LinearLayoutVirtual) and the code-entry panel (LinearLayoutValidateCode); exactly one of
 * form or code panel is visible at a time.
 */
public class RegistrationActivity extends AppCompatActivity {


    Button BtnRegister, BtnCancel, BtnSubmit;
    EditText etUseremail, etUserpass, etUserconfirmpass, etUsermobile;
    /**
     * Filled from the form only after checkData passes; getRegister and getToken read these fields
     * rather than the views.
     */
    String email, password, confirmpassword;
    /**
     * Overwritten with the parsed "data" object by each successful response of the three requests.
     */
    UserDataModel users;
    SharedPreferences.Editor editor;
    /**
     * Preferences file opened in onCreate together with its editor; the session values themselves
     * are written through SessionManager.
     */
    SharedPreferences prefs;
    EditText etCode;
    /**
     * Confirmation code copied from etCode on submit; getVerificationCode reads this field, so it
     * must be set before that call.
     */
    String code;
    /**
     * Token returned by getToken after a successful registration; the same value is also stored in
     * the session.
     */
    String Token;
    TextView tvLogin;
    /**
     * Email used both in the register request and as the first part of the token text in getToken.
     */
    String emailuser;
    String passwordMd5;
    String textt;
    String phoneNumber;
    String text;
    String dataText;
    TextInputLayout inputLayoutCode;
    Button BtnResend;
    String id;
    ArrayList<String> mylist = new ArrayList<>();
    private LinearLayout LinearLayoutSubmit;
    private LinearLayout LinearLayoutValidateCode;
    private LinearLayout LinearLayoutVirtual;
    /**
     * Each request method declares its own final local dialog with the same name, so the listeners
     * cancel that local one, not this field.
     */
    ProgressDialog progressDialog;
    private FirebaseAnalytics mFirebaseAnalytics;
    private static final String PASSWORD_PATTERN = "((?=.*[@#$%]).{7,12})";
    private static final int PERMISSIONS_REQUEST_READ_PHONE_STATE = 999;
    private TelephonyManager mTelephonyManager;
    LinearLayout registerlinear;
    String emailPattern ;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before initViews, because findViewById returns views only
        // from the content view; listeners are attached in initEventDriven after the fields they
        // use are assigned.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        // Starts Crashlytics crash reporting for this activity's process through Fabric.
        Fabric.with(this, new Crashlytics());
        prefs = getApplication().getSharedPreferences("1", MODE_PRIVATE);
        editor = prefs.edit();
        // ADJUST_PAN shifts the window so the focused field stays visible when the keyboard opens,
        // instead of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        initViews();
        assignViews();
        initEventDriven();

        // Records one SELECT_CONTENT analytics event per creation of this screen, with the item
        // id, name and content type given below.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "5");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "registration");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);


    }


    /**
     * Binds all views, then picks which panel to show. It must run before initEventDriven, whose
     * listeners dereference these fields.
     */
    private void initViews() {
        BtnRegister = (Button) findViewById(R.id.button_register);
        BtnCancel = (Button) findViewById(R.id.button_cancel);
        BtnSubmit = (Button) findViewById(R.id.button_submit);
        etUseremail = (EditText) findViewById(R.id.edittext_email);
        etUserpass = (EditText) findViewById(R.id.edittext_userpassword);
        etUserconfirmpass = (EditText) findViewById(R.id.edittext_confirm_password);
        etUsermobile = (EditText) findViewById(R.id.edittext_mobile);
        LinearLayoutSubmit = (LinearLayout) findViewById(R.id.LinearLayoutSubmit);
        LinearLayoutValidateCode = (LinearLayout) findViewById(R.id.LinearLayoutvalidateCode);
        LinearLayoutVirtual = (LinearLayout) findViewById(R.id.LinearLayoutVirtual);
        // This default is overwritten by whichever branch below runs.
        LinearLayoutVirtual.setVisibility(View.VISIBLE);
        inputLayoutCode = (TextInputLayout) findViewById(R.id.tin_user_code);
        etCode = (EditText) findViewById(R.id.edittext_code);
        tvLogin = (TextView) findViewById(R.id.login_register);
        BtnResend = (Button) findViewById(R.id.button_resend);
        registerlinear  = (LinearLayout) findViewById(R.id.registerlinear) ;

        // Opens straight on the code panel only when the stored verification state is
        // "not_verification" and LoginActivity.flag is set. The flag is cleared at once, so the
        // next creation of this screen shows the registration form even if the state is unchanged.
        // Any other state, or a cleared flag, shows the form.
        if (new SessionManager().VerificationPref(this, "verification_key_pref").equals("not_verification") && LoginActivity.flag) {
            LoginActivity.flag = false;
            LinearLayoutValidateCode.setVisibility(View.VISIBLE);
            LinearLayoutVirtual.setVisibility(View.GONE);
            LinearLayoutSubmit.setVisibility(View.GONE);
        } else {
            LinearLayoutValidateCode.setVisibility(View.GONE);
            LinearLayoutVirtual.setVisibility(View.VISIBLE);
            LinearLayoutSubmit.setVisibility(View.VISIBLE);
        }
    }


    private void assignViews() {

    }

    /**
     * Wires every click handler. Validation always runs before a network call, and a failed check
     * only sets field errors.
     */
    private void initEventDriven() {

        BtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        BtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkVerificationData only rejects an empty code, so any non-empty text is sent
                // to the confirm service as typed.
                if (checkVerificationData()) {
                    code = etCode.getText().toString();
                    getVerificationCode();
                }
            }

        });

        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the login screen and closes this one, so Back from login does not return
                // here.
                Intent intentLoginActivity = new Intent(RegistrationActivity.this, LoginActivity.class);
                startActivity(intentLoginActivity);
                finish();
            }
        });

        BtnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The form values are read only after validation passes; getRegister depends on
                // emailuser, password and phoneNumber being set here first.
                if (checkData()) {
                    emailuser = etUseremail.getText().toString();
                    password = etUserpass.getText().toString();
                    confirmpassword = etUserconfirmpass.getText().toString();
                    phoneNumber = etUsermobile.getText().toString();
                    getRegister();
                }
            }
        });
        // Tapping the background layout hides the soft keyboard. getCurrentFocus is null when no
        // view has focus, and then there is nothing to hide.
        registerlinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                View focusedView = getCurrentFocus();
                if (focusedView != null) {
                    inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }
            }
        });


        BtnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the server to send the code again, using the email and password or id held
                // in the session.
                getResendVerificationCode();
            }
        });
    }

 /*
       check if data isn't valid: set error and return false
      */

 boolean checkData(){
     // Returns true only when every check passes. The four emptiness checks run independently, so
     // several empty fields each get their own error. The format checks run only when the confirm
     // field is non-empty, in the order email, phone, password length, confirm length, match, and
     // they stop at the first failure. Example: a valid email with phone "0123456789" (10 chars)
     // gets the phone error, and the password rules are not evaluated.
     boolean flag = true;
     String confirmpassword=etUserconfirmpass.getText().toString();
     EmailValidator emailValidator = new EmailValidator();
     boolean isEmailValid = emailValidator.validate(etUseremail.getText().toString());
     // Clears errors left from a previous attempt, so fields that are now correct lose their old
     // message.
     etUseremail.setError(null);
     etUsermobile.setError(null);
     etUserpass.setError(null);
     etUserconfirmpass.setError(null);
     String phoneNumber= etUsermobile.getText().toString();
     if (etUseremail.getText().toString().equals("")) {
         etUseremail.setError(getString(R.string.EmailEmpty));
         flag = false;
     }
     if (phoneNumber .equals("")) {
         etUsermobile.setError(getString(R.string.PhoneEmpty));
         flag = false;
     }
     if (etUserpass.getText().toString().equals("")) {
         etUserpass.setError(getString(R.string.PassEmpty));
         flag = false;
     }
     if (etUserconfirmpass.getText().toString().equals("")) {
         etUserconfirmpass.setError(getString(R.string.CpassEmpty));
         flag = false;
     } else {
         if (!isEmailValid) {
             flag = false;
             etUseremail.setError(getString(R.string.EmailInvalid));
         } else {
             // Only the trimmed length is tested, so " 01234567890 " passes as 11 characters; the
             // characters themselves are not checked to be digits.
             if (phoneNumber.trim().length() != 11) {
                 flag = false;
                 etUsermobile.setError(getText(R.string.invalid_telephone_number));

             } else if (etUserpass.getText().toString().trim().length() < 7) {
                 // Lengths are measured after trimming, so "abcdef " counts as 6 and fails. The
                 // match test further down compares the untrimmed texts, so "abcdefg" and "abcdefg
                 // " differ.
                 flag = false;
                 etUserpass.setError(getText(R.string.msgerror));
             } else if (etUserconfirmpass.getText().toString().trim().length() < 7) {
                 flag = false;
                 etUserconfirmpass.setError(getText(R.string.msgerror));
             }else if(!etUserpass.getText().toString().equals(confirmpassword)){
                 flag=false;
                 etUserconfirmpass.setError(getString(R.string.not_matched_passwords));
             }
         }
     }

     // The caller sends nothing unless this is true.
     return flag;
 }
    boolean checkVerificationData(){
        // Only an empty string fails; a code of spaces passes and is sent unchanged.
        boolean flag = true;
        if (etCode.getText().toString().equals("")) {
            etCode.setError(getString(R.string.code_error));
            flag = false;
        }
        return flag;
    }

    private String getToken(int id) throws NoSuchAlgorithmException {
        int idd =new SessionManager().UserIdPref(RegistrationActivity.this);
        Log.e("idresponse",idd+"");
        passwordMd5 = Helpers.md5(password);
        Log.e("idddy",id+" ");
        textt = emailuser + id + passwordMd5;
        String Tokenn = Helpers.hash256(textt);

       new SessionManager().setUserTokenPref(RegistrationActivity.this,"user_token_pref",Tokenn);
        return Tokenn;
    }

    /**
     * Posts email, mobile and password as a JSON object to the register endpoint. On status 1 it
     * switches to the code panel, fills the session and derives the token; any other status shows
     * the server's "errors" text.
     */
    private void getRegister() {
        String url = "https://backend.example/app/service/web/member/register";
        JSONObject jsonObject = new JSONObject();
        try {
            // Shown before the body is built; both response listeners cancel it.
            final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.load));
            jsonObject.put("email", emailuser);
            jsonObject.put("mobile", phoneNumber);
            jsonObject.put("password", password);
            Log.e("requestregister", url);
            new WebServicesFunctions(this).sendPostJsonObjectRequestToWs(url, jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("responseListregister", response.toString());
                            // The dialog is cancelled before parsing, so a missing "status" or
                            // "data" key still closes it; the JSONException is only printed.
                            progressDialog.cancel();
                            try {
                                int wsCallResult = response.getInt("status");

                                if (wsCallResult == 1) {
                                    // Registration succeeded, so the form is hidden and the
                                    // code-entry panel is shown in its place.
                                    LinearLayoutValidateCode.setVisibility(View.VISIBLE);
                                    LinearLayoutVirtual.setVisibility(View.GONE);
                                    LinearLayoutSubmit.setVisibility(View.GONE);

                                    JSONObject data = response.getJSONObject("data");
                                    // users keeps the parsed model, while the local copy supplies
                                    // the user id used below.
                                    users = new Gson().fromJson(data.toString(), UserDataModel.class);
                                    UserDataModel user = new Gson().fromJson(data.toString(), UserDataModel.class);
                                    Log.e("userlistid", "test " + user.getUser_id());

                                    // The confirm request later sends this stored id as "userId".
                                    new SessionManager().setUserIdPref(RegistrationActivity.this, user.getUser_id());

                                    new SessionManager().setEmailPref(RegistrationActivity.this, "user_email_pref", emailuser);
                                    new SessionManager().setUserNamePref(RegistrationActivity.this, "user_name_pref", "");
                                    // Kept so getResendVerificationCode can send the password
                                    // again for email sign-ups.
                                    new SessionManager().setUserPasswordPref(RegistrationActivity.this, "user_password_pref", password);
                                    // An empty social-login marker identifies an email/password
                                    // account; the confirm and resend requests branch on this
                                    // empty value.
                                    new SessionManager().setIsSocialLoginPref(RegistrationActivity.this, "social_login_key_pref", "");

                                    int idt =new SessionManager().UserIdPref(RegistrationActivity.this);
                                    Log.e("userlistid", "test " +idt+"--"+user.getUser_id());
                                     // getToken also stores the token in the session, which
                                     // getVerificationCode reads as "token". It relies on
                                     // emailuser and password still holding the submitted values.
                                     Token = getToken(user.getUser_id());

                                } else {
                                    Toast.makeText(RegistrationActivity.this, response.getString("errors"), Toast.LENGTH_LONG).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (NoSuchAlgorithmException e) {
                                e.printStackTrace();
                            }
                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // The body is parsed as an ErrorModel only when the server actually
                            // returned bytes. If parsing yields null or throws,
                            // Helpers.handleVolleyError handles the error instead. With no body,
                            // only the log calls below run.
                            if (error != null && error.networkResponse != null
                                    && error.networkResponse.data != null) {
                                try {
                                    // Decodes the raw response bytes as UTF-8 before handing them
                                    // to Gson.
                                    String responseBody = new String(error.networkResponse.data, "UTF-8");
                                    ErrorModel errorModel = new Gson().fromJson(responseBody, ErrorModel.class);
                                    if (errorModel != null)
                                        Toast.makeText(RegistrationActivity.this, errorModel.getErrors(), Toast.LENGTH_LONG).show();
                                    else
                                        Helpers.handleVolleyError(error, RegistrationActivity.this);
                                } catch (UnsupportedEncodingException | JsonSyntaxException err) {
                                    err.printStackTrace();
                                    Helpers.handleVolleyError(error, RegistrationActivity.this);

                                }
                            }
                            WebServicesFunctions.printError(error);
                            Log.e("error", "error");
                            // Cancelled after every error path, including the case with no
                            // response body.
                            progressDialog.cancel();

                        }
                    });

        } catch (JSONException e1) {
            e1.printStackTrace();
        }


    }


    /**
     * Posts the language, stored user id, stored token and the typed code to the confirm endpoint.
     * On status 1 it marks the account verified, clears name fields for email accounts, and opens
     * the main screen.
     */
    private void getVerificationCode() {
        int idverify = new SessionManager().UserIdPref(this);
        String url = "https://backend.example/app/service/web/member/confirm";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lang", new SessionManager().LanguagePref(this,
                    "language_key_pref"));
            jsonObject.put("userId", idverify);
            jsonObject.put("token", new SessionManager().UserTokenPref(this,"user_token_pref"));
            jsonObject.put("confirm_code", code);

            // Created after the body is built, so a JSONException from put leaves no dialog on
            // screen.
            final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Loading");
            Log.e("requestverificationcode", url);
            new WebServicesFunctions(this).sendPostJsonObjectRequestToWs(url, jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("respverificationcode", response.toString());
                            progressDialog.cancel();
                            try {
                                int wsCallResult = response.getInt("status");
                                if (wsCallResult == 1) {


                                    // After this, the "not_verification" check in initViews no
                                    // longer matches, so the code panel is no longer opened from
                                    // LoginActivity's flag.
                                    new SessionManager().setVerificationPref(RegistrationActivity.this, "verification_key_pref", "verification");

                                    // Only accounts with the empty social-login marker, that is
                                    // email sign-ups, get empty name, last name and profile
                                    // picture values written.
                                    if (new SessionManager().IsSocialLoginPref(RegistrationActivity.this, "social_login_key_pref").equals("")) {
                                        new SessionManager().setUserNamePref(RegistrationActivity.this, "user_name_pref", "");
                                        new SessionManager().setUserLastNamePref(RegistrationActivity.this, "user_last_name_pref", "");
                                        new SessionManager().setUserProfilePicPref(RegistrationActivity.this, "user_profile_pic_pref", "");

                                    }

                                    JSONObject data = response.getJSONObject("data");
                                    users = new Gson().fromJson(data.toString(), UserDataModel.class);
                                    // Finishing after starting MainActivity removes this screen
                                    // from the back stack.
                                    Intent intentMainActivity = new Intent(RegistrationActivity.this, MainActivity.class);
                                    startActivity(intentMainActivity);
                                    finish();
                                } else {
                                    // Non-1 statuses show the server's "errors" string; a missing
                                    // key raises JSONException, which is only printed.
                                    Toast.makeText(RegistrationActivity.this, response.getString("errors"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (error != null && error.networkResponse != null
                                    && error.networkResponse.data != null) {
                                try {
                                    String responseBody = new String(error.networkResponse.data, "UTF-8");
                                    ErrorModel errorModel = new Gson().fromJson(responseBody, ErrorModel.class);
                                    if (errorModel != null)
                                        Toast.makeText(RegistrationActivity.this, errorModel.getErrors(), Toast.LENGTH_LONG).show();
                                    else
                                        Helpers.handleVolleyError(error, RegistrationActivity.this);
                                } catch (UnsupportedEncodingException | JsonSyntaxException err) {
                                    err.printStackTrace();
                                    Helpers.handleVolleyError(error, RegistrationActivity.this);

                                }
                            }
                            WebServicesFunctions.printError(error);
                            Log.e("error", "error");
                            progressDialog.cancel();

                        }
                    });

        } catch (JSONException e1) {
            Log.e("json ex", e1.getMessage());
            e1.printStackTrace();
        }

    }


    /**
     * Requests a new confirmation code, sending the language, the stored email and a password
     * value chosen by account type.
     */
    private void getResendVerificationCode() {
        String url = "https://backend.example/app/service/web/member/resend-confirm";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lang", new SessionManager().LanguagePref(this,
                    "language_key_pref"));
            jsonObject.put("email", new SessionManager().EmailPref(this, "user_email_pref"));
            // Email accounts send the stored password. Social accounts send the stored user id as
            // text instead, so id 42 is sent as "42".
            if (new SessionManager().IsSocialLoginPref(this, "social_login_key_pref").equals("")) {
                jsonObject.put("password", new SessionManager().UserPasswordPref(this, "user_password_pref"));
            } else {
                jsonObject.put("password", new SessionManager().UserIdPref(this) + "");
            }
            // Created after the body is built; both listeners cancel it.
            final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Loading");
            Log.e("requestverificationcode", url);
            new WebServicesFunctions(this).sendPostJsonObjectRequestToWs(url, jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("respverificationcode", response.toString());
                            progressDialog.cancel();
                            try {
                                int wsCallResult = response.getInt("status");
                                // Only status 1 shows the success toast; any other status just
                                // closes the dialog with no message.
                                if (wsCallResult == 1) {

                                    JSONObject data = response.getJSONObject("data");
                                    users = new Gson().fromJson(data.toString(), UserDataModel.class);

                                    Toast.makeText(RegistrationActivity.this, R.string.success, Toast.LENGTH_LONG).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Uses the same error handling as the other two requests: show the
                            // ErrorModel text if one parses, otherwise hand the error to
                            // Helpers.handleVolleyError.
                            if (error != null && error.networkResponse != null
                                    && error.networkResponse.data != null) {
                                try {
                                    String responseBody = new String(error.networkResponse.data, "UTF-8");
                                    ErrorModel errorModel = new Gson().fromJson(responseBody, ErrorModel.class);
                                    if (errorModel != null)
                                        Toast.makeText(RegistrationActivity.this, errorModel.getErrors(), Toast.LENGTH_LONG).show();
                                    else
                                        Helpers.handleVolleyError(error, RegistrationActivity.this);
                                } catch (UnsupportedEncodingException | JsonSyntaxException err) {
                                    err.printStackTrace();
                                    Helpers.handleVolleyError(error, RegistrationActivity.this);

                                }
                            }
                            WebServicesFunctions.printError(error);
                            Log.e("error", "error");
                            // Closes the dialog on every error path, including when there is no
                            // response body.
                            progressDialog.cancel();

                        }
                    });

        } catch (JSONException e1) {
            Log.e("json ex", e1.getMessage());
            e1.printStackTrace();
        }
    }

}
