/*
 * Lets a signed-in user change their password. onCreate reads the user id and token from
 * SessionManager, finds the toolbar and form views, and wires the submit button. Submitting checks
 * the three fields in order, compares the new and confirm fields, and enforces a minimum length.
 * It then posts the old and new passwords, with the id, token and language, through
 * WebServicesFunctions. On a status of 1 the stored token is rebuilt from the email, id and new
 * password and the profile screen opens; other outcomes show an error dialog or toast.
 */
package evbevel.app3altareek.user.user3altarek;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import evbevel.app3altareek.user.user3altarek.Utilities.Helpers;
import evbevel.app3altareek.user.user3altarek.Utilities.SessionManager;
import evbevel.app3altareek.user.user3altarek.models.ErrorModel;
import evbevel.app3altareek.user.user3altarek.webservice.WebServicesFunctions;

import io.fabric.sdk.android.Fabric;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity {

    /**
     * The id and token are read once in onCreate and sent with the change request. The token is
     * replaced by getToken after a successful change.
     */
    int userId;
    TextView mSubmit;
    String token;
    private FirebaseAnalytics mFirebaseAnalytics;
    TextView mTitle;
    FrameLayout back, menu ;
    EditText etOldPassword , etNewPassword , etConfirmPassword ;
    public ChangePasswordActivity() {
        super(R.layout.activity_change_password, false);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());

        // Both values must be loaded before the submit listener can fire, since changePasswordSer
        // reads these fields directly.
        userId  =  new SessionManager().UserIdPref(ChangePasswordActivity.this);
        token =  new SessionManager().UserTokenPref(ChangePasswordActivity.this ,"user_token_pref" );
        // initViews must come first, because initEventDriven attaches listeners to menu, back and
        // mSubmit, which stay null until the toolbar lookups run.
        initViews();
        initEventDriven();

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Logs one SELECT_CONTENT analytics event, tagged with this screen's name, each time the
        // screen is created.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "5");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "changepassword");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    private void initViews() {

        etOldPassword = (EditText) findViewById(R.id.edittext_old_password);
        etNewPassword = (EditText) findViewById(R.id.edittext_new_password);
        etConfirmPassword = (EditText) findViewById(R.id.edittext_confirm_password);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar children, including the submit button, are looked up only when the support
        // action bar was set. The submit button is made visible here because this screen uses it.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            mTitle = (TextView) toolbar.findViewById(R.id.tv_title);
            mSubmit = (TextView) toolbar.findViewById(R.id.tv_submit);
            back = (FrameLayout) toolbar.findViewById(R.id.iv_back);
            menu = (FrameLayout) toolbar.findViewById(R.id.iv_menu);
            mSubmit.setVisibility(View.VISIBLE);


        }
        mTitle.setText(R.string.profile);
    }

    private void initEventDriven() {

        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SessionManager().UserTokenPref(ChangePasswordActivity.this , "user_password_pref") ;

                // The || chain stops at the first validate call that returns true, and the empty
                // branch then leaves the form unsent. The checks below run only when all three
                // calls return false.
                if (validate(etOldPassword,getString(R.string.validate_old_password_error))||validate(etNewPassword,getString(R.string.validate_new_password_error))||validate(etConfirmPassword,getString(R.string.confirmpass_error))) {
                }else {

                    // Compares the raw text exactly, so a trailing space or a case difference
                    // counts as a mismatch.
                    if(!etNewPassword.getText().toString().equals(etConfirmPassword.getText().toString())){
                        startErrorDialog(getString(R.string.confirmpass_match_error));
                    }


                    else {

                        // Length check on the new password: "abc1234" (7 characters) passes, while
                        // "abc123" (6) shows the error dialog.
                        if (etNewPassword.getText().toString().length()<7){
                            startErrorDialog(getString(R.string.msgerror));
                        }else {
                            changePasswordSer();
                        }

                    }

                }

            }
        });

    }

    /**
     * Builds the JSON body and posts it asynchronously. Volley delivers the result to one of the
     * two listeners on the main thread, and both cancel the progress dialog shown before sending.
     */
    private void changePasswordSer() {
        final String url ="https://backend.example/service/web/member/change-password ";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId",userId);
            jsonObject.put("token",token);
            jsonObject.put("lang",new SessionManager().LanguagePref(ChangePasswordActivity.this ,"language_key_pref" ) );
            jsonObject.put("old_password",etOldPassword.getText().toString());
            jsonObject.put("new_password",etNewPassword.getText().toString());
            // The dialog is created only after every field has been put, so a JSONException while
            // building the body leaves no dialog open.
            final ProgressDialog progressDialog = ProgressDialog.show(ChangePasswordActivity.this, "", getString(R.string.load));
            Log.e("request", url);
            WebServicesFunctions webServicesFunctions = new WebServicesFunctions(ChangePasswordActivity.this);
            webServicesFunctions.sendPostJsonObjectRequestToWs(url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("responseListklfll", response.toString());
                    try {
                        progressDialog.cancel();
                        // A status of 1 means success. Any other value is treated as failure, and
                        // the "errors" text is shown in a dialog.
                        int status = response.getInt("status");
                        if (status == 1) {

                            // getString throws JSONException when "data" is absent, which jumps to
                            // the catch below and skips the token update, the toast and the
                            // navigation.
                            response.getString("data");
                            // The token is rebuilt here, after the server has accepted the new
                            // password, because it is derived from that password and must match it
                            // for later requests.
                            getToken(userId);
                            Toast.makeText(ChangePasswordActivity.this, getString(R.string.password_changed), Toast.LENGTH_LONG).show();
                            openActivity(ProfileActivity.class);


                        } else {
                            String msg = response.getString("errors");
                            startErrorDialog(msg);

                        }
                    } catch(JSONException e){
                        e.printStackTrace();
                    }catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A ParseError that still carries a response body is read as UTF-8 JSON into
                    // ErrorModel, and its errors text is toasted. Every other error goes to the
                    // shared Helpers handler.
                    if (error != null && error.networkResponse != null && error.networkResponse.data != null && (error instanceof ParseError)) {
                        String jsonString = null;
                        try {
                            jsonString = new String(
                                    error.networkResponse.data, "UTF-8");
                            ErrorModel errorModel = new Gson().fromJson(jsonString, ErrorModel.class);
                            Toast.makeText(ChangePasswordActivity.this, errorModel.getErrors(), Toast.LENGTH_LONG).show();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Helpers.handleVolleyError(error, ChangePasswordActivity.this);
                    }

                    WebServicesFunctions.printError(error);
                    Log.e("error", "error");
                    // Cancelled after the error is reported, on both branches.
                    progressDialog.cancel();
                }
            })  ;
        } catch (JSONException ex) {
            Log.e("json ex", ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Derives the new session token by calling Helpers.hash256 on a concatenation of the stored
     * email, the stored user id and Helpers.md5 of the new password. For a stored id of 42, the
     * input is the email text, then "42", then the digest. The userId parameter is only logged,
     * since the id comes from SessionManager. The result is saved under user_token_pref and copied
     * into the token field.
     */
    public void getToken(int userId) throws NoSuchAlgorithmException {

        int idd = new SessionManager().UserIdPref(ChangePasswordActivity.this) ;

        String email = new SessionManager().EmailPref(ChangePasswordActivity.this ,"user_email_pref" );

        Log.e("idresponse" , "" + idd) ;
        String md5Password =   Helpers.md5(etNewPassword.getText().toString());

        Log.e("iddd" ,userId + " ");

        String shaHash= Helpers.hash256(email+ idd + md5Password);
        new SessionManager().setUserTokenPref(ChangePasswordActivity.this ,"user_token_pref" , shaHash );
        this.token = shaHash;


    }

}
