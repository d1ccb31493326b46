/*
 * Logs a user in by email and password against the backend, or starts Google sign-in and passes
 * the resulting account on to social registration. A login click copies both fields into emailuser
 * and password, and getLogin() posts them with the saved language. On a status of 1, the reply's
 * user data is written to SessionManager, a token is derived from the same email and password, and
 * user_status picks the next screen. The static flag is the only state handed to
 * RegistrationActivity, and it must be set before that activity starts. Error replies end in a
 * toast, and every reply closes the progress dialog.
 */
package evbevel.app3altareek.user.user3altarek;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;

import evbevel.app3altareek.user.user3altarek.Utilities.Helpers;
import evbevel.app3altareek.user.user3altarek.Utilities.SessionManager;
import evbevel.app3altareek.user.user3altarek.models.ErrorModel;
import evbevel.app3altareek.user.user3altarek.models.UserDataModel;
import evbevel.app3altareek.user.user3altarek.webservice.WebServicesFunctions;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Email and password login. A verified user goes to the home screen; a user who has not entered
 * the confirmation code yet goes to RegistrationActivity, which shows the code entry when flag is
 * set. Google sign-in hands the Google account to RegistrationSocialMedia.
 */
public class LoginActivity extends BaseActivity {

    /**
     * Set to true just before an unverified user is sent to RegistrationActivity. Nothing in this
     * class sets it back to false, and being static it outlives this activity.
     */
    public static boolean flag;
    /**
     * Request code that lets onActivityResult tell the Google sign-in result apart from any other
     * result.
     */
    private static final int RC_SIGN_IN = 9001;

    EditText etUseremail, etUserpass;
    Button BtnLogin, BtnGoogle;
    GoogleSignInClient mGoogleSignInClient;
    TextView tvRegister;
    /**
     * Copied from the fields at the moment of the click, so getLogin, the session writes and
     * getToken all use the same values even if the user edits the fields while the request runs.
     */
    String emailuser, password;

    public LoginActivity() {
        super(R.layout.activity_login, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views are looked up first because initEventDriven attaches listeners to them.
        initViews();
        initEventDriven();
    }

    private void initViews() {
        etUseremail = (EditText) findViewById(R.id.edittext_email);
        etUserpass = (EditText) findViewById(R.id.edittext_userpassword);
        BtnLogin = (Button) findViewById(R.id.button_login);
        tvRegister = (TextView) findViewById(R.id.tv_register);
        BtnGoogle = (Button) findViewById(R.id.button_google);

        // requestEmail() is what makes account.getEmail() in onActivityResult return the address;
        // without it only the basic profile is granted.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    private void initEventDriven() {
        BtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The if-branch is empty, so login runs only when both calls return false. Because
                // of ||, the password check is skipped whenever the email check returns true.
                if (validate(etUseremail, getString(R.string.EmailEmpty)) || validate(etUserpass, getString(R.string.PassEmpty))) {
                } else {
                    emailuser = etUseremail.getText().toString();
                    password = etUserpass.getText().toString();
                    getLogin();
                }
            }
        });

        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentRegistrationActivity = new Intent(LoginActivity.this, RegistrationActivity.class);
                startActivity(intentRegistrationActivity);
            }
        });

        BtnGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen account comes back through onActivityResult under RC_SIGN_IN.
                startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code is left to the superclass call above.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in failed or was cancelled, so the
                // intent below is built only for a real account.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                // RegistrationSocialMedia reads the account from these extras
                Intent intentRegistrationSocialMedia = new Intent(LoginActivity.this, RegistrationSocialMedia.class);
                intentRegistrationSocialMedia.putExtra("email", account.getEmail());
                intentRegistrationSocialMedia.putExtra("id", account.getId());
                intentRegistrationSocialMedia.putExtra("first_name", account.getGivenName());
                intentRegistrationSocialMedia.putExtra("last_name", account.getFamilyName());
                // getPhotoUrl() is null for accounts without a picture; an empty string is passed
                // then instead of calling toString() on null.
                intentRegistrationSocialMedia.putExtra("profile_pic_url", account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : "");
                intentRegistrationSocialMedia.putExtra("social_type", "google");
                startActivity(intentRegistrationSocialMedia);
            } catch (ApiException e) {
                // On failure nothing else happens, and the user stays on this screen.
                Log.e("GooglePlus", "sign in failed, code " + e.getStatusCode());
            }
        }
    }

    // token = sha256(email + user id + md5(password)), stored in the session
    private void getToken(int id) throws NoSuchAlgorithmException {
        // The user id is appended as decimal digits. With id 42, the hashed input is the email,
        // then "42", then the 32-character lowercase MD5 hex of the password, and the stored token
        // is 64 lowercase hex characters.
        String Tokenn = Helpers.hash256(emailuser + id + Helpers.md5(password));
        new SessionManager().setUserTokenPref(LoginActivity.this, "user_token_pref", Tokenn);
    }

    /**
     * Posts email, password and language as JSON. The two listeners below run later on the reply,
     * so this method returns before any result is known.
     */
    private void getLogin() {
        String url = "https://backend.example/app/service/web/member/login";
        JSONObject jsonObject = new JSONObject();
        try {
            // Falls back to "en" when no language has been chosen.
            jsonObject.put("lang", new SessionManager().LanguagePref(this, "language_key_pref"));
            jsonObject.put("email", emailuser);
            jsonObject.put("password", password);
            // Shown before sending and cancelled in both the success and the error listener, so
            // every reply closes it.
            final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.load));
            Log.e("requestlogin", url);
            new WebServicesFunctions(this).sendPostJsonObjectRequestToWs(url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("responselogin", response.toString());
                    progressDialog.cancel();
                    try {
                        // A reply without an int status throws JSONException, caught below, and
                        // leaves the user on this screen with only a stack trace.
                        int status = response.getInt("status");
                        // For any status other than 1, nothing is written and the screen stays as
                        // it is, with the dialog already closed.
                        if (status == 1) {
                            JSONObject data = response.getJSONObject("data");
                            UserDataModel user = new Gson().fromJson(data.toString(), UserDataModel.class);

                            // These writes happen before the user_status branch, so verified and
                            // unverified users alike end up with id, email and password saved. The
                            // user name and social-login value are reset to "".
                            new SessionManager().setUserIdPref(LoginActivity.this, user.getUser_id());
                            new SessionManager().setEmailPref(LoginActivity.this, "user_email_pref", emailuser);
                            new SessionManager().setUserNamePref(LoginActivity.this, "user_name_pref", "");
                            new SessionManager().setUserPasswordPref(LoginActivity.this, "user_password_pref", password);
                            new SessionManager().setIsSocialLoginPref(LoginActivity.this, "social_login_key_pref", "");
                            // Runs after the id is saved and hashes the same id returned by the
                            // server.
                            getToken(user.getUser_id());

                            // finish() removes the login screen, so Back from the next screen does
                            // not return here.
                            if (user.getUser_status() == 1) {
                                new SessionManager().setVerificationPref(LoginActivity.this, "verification_key_pref", "verification");
                                Intent intentMainActivity = new Intent(LoginActivity.this, MainActivity.class);
                                startActivity(intentMainActivity);
                                finish();
                            } else if (user.getUser_status() == 0) {
                                // Set before startActivity so RegistrationActivity sees it when it
                                // starts.
                                flag = true;
                                new SessionManager().setVerificationPref(LoginActivity.this, "verification_key_pref", "not_verification");
                                Intent intentRegistrationActivity = new Intent(LoginActivity.this, RegistrationActivity.class);
                                startActivity(intentRegistrationActivity);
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
                    // Only a ParseError that carries a response body is read as an ErrorModel.
                    // Anything else, a null error included, goes to handleVolleyError, which shows
                    // the server-error text for null because no instanceof test matches.
                    if ((error != null) && (error.networkResponse != null) && (error.networkResponse.data != null) && (error instanceof ParseError)) {
                        try {
                            // The body bytes are decoded as UTF-8 before Gson parses them.
                            String jsonError = new String(error.networkResponse.data, "UTF-8");
                            ErrorModel errorModel = new Gson().fromJson(jsonError, ErrorModel.class);
                            Toast.makeText(LoginActivity.this, errorModel.getErrors(), Toast.LENGTH_LONG).show();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Helpers.handleVolleyError(error, LoginActivity.this);
                    }

                    // Runs on both branches, after the toast.
                    WebServicesFunctions.printError(error);
                    Log.e("error", "error");
                    progressDialog.cancel();
                }
            });

        } catch (JSONException e) {
            // When a put call above throws, no request is sent and no dialog has been shown yet.
            Log.e("json ex", e.getMessage());
            e.printStackTrace();
        }
    }
}
