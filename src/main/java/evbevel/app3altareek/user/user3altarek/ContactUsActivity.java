/*
 * Shows the app's contact details and opens each social or web link in a matching installed app
 * when possible. onCreate finds the views and starts an asynchronous request for the contact data.
 * It then wires the click listeners before that data arrives, so each link listener returns early
 * while contactus is still null. When the response has status 1, the parsed ContactUs fills the
 * brief and email texts and may disable the video button. Each link click first shows a one-second
 * loading dialog through the shared Handler, then tries an app-specific intent and falls back to a
 * plain view intent.
 */
package evbevel.app3altareek.user.user3altarek;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.support.v4.app.ShareCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import evbevel.app3altareek.user.user3altarek.models.ContactUs;
import evbevel.app3altareek.user.user3altarek.models.ErrorModel;
import evbevel.app3altareek.user.user3altarek.webservice.WebServicesFunctions;

import io.fabric.sdk.android.Fabric;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsActivity extends BaseActivity {

    FrameLayout back, menu;
    TextView mTitle;
    /**
     * Null until getContactUs gets a successful response. Every link and email listener checks it
     * before use.
     */
    ContactUs contactus;
    Button btnFb , btnTw , btnInsta , btnYoutube ,  btnWebsite  ;
    TextView tvbreifcontactus , tvemialconatctus;
    Toolbar toolbar;
    ProgressDialog progressDialog;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Created along with the activity on the main thread, so its delayed tasks run on the thread
     * that owns the dialogs they cancel.
     */
    final Handler handler = new Handler();

    public ContactUsActivity() {
        super(R.layout.activity_contact_us, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());

        initViews();
        // This only starts the request. assignViews runs right after, before any response, which
        // is why the listeners guard against a null contactus.
        getContactUs();
        assignViews();

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Logs one SELECT_CONTENT event, tagged with this screen's name, each time the screen is
        // created.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "5");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "contactUs");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

    }

    private void initViews() {
        //Button
        btnFb = (Button) findViewById(R.id.btn_fb_contactus);
        btnTw = (Button) findViewById(R.id.btn_tw_contactus);
        btnInsta = (Button) findViewById(R.id.btn_instagram_contatus);
        btnYoutube = (Button) findViewById(R.id.btn_youtube_contactus);
        btnWebsite  = (Button) findViewById(R.id.website_button);
        //TextView
        tvbreifcontactus = (TextView) findViewById(R.id.tv_contactus_breif);
        tvemialconatctus = (TextView) findViewById(R.id.tv_email);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        // back, menu and mTitle are assigned only inside this check, and assignViews uses all
        // three.
        if (getSupportActionBar() != null) {

            getSupportActionBar().setDisplayShowTitleEnabled(false);

            mTitle = (TextView) toolbar.findViewById(R.id.tv_title);

            back = (FrameLayout) toolbar.findViewById(R.id.iv_back);
            menu = (FrameLayout) toolbar.findViewById(R.id.iv_menu);
        }

    }

    private void assignViews() {

        btnFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        mTitle.setText(R.string.title_activity_contact_us);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigates to the parent activity declared for this screen rather than simply
                // finishing.
                NavUtils.navigateUpFromSameTask(ContactUsActivity.this);
            }
        });

        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu();
            }
        });

        btnFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The app-specific intent is tried first. Any exception while building or starting
                // it, such as no activity able to handle it, falls back to a plain view intent for
                // the same address.
                if (contactus == null)
                    return;
                handler();
                try {
                    startActivity(newFacebookIntent(getPackageManager(), contactus.getFb_url()));
                }catch (Exception e){
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(contactus.getFb_url())));
                }
            }
        });
        btnTw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If starting the typed intent throws, the same address is opened with an
                // unrestricted view intent.
                if (contactus == null)
                    return;
                handler();
                try{
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setType("application/twitter");
                    intent.setData(Uri.parse(contactus.getTw_url()));
                    startActivity(intent);
                }catch(Exception e){
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(contactus.getTw_url())));
                }
            }
        });
        btnInsta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contactus == null)
                    return;
                handler();
                Uri uri = Uri.parse(contactus.getInsta_url());
                Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

                // Pinning the package makes startActivity throw ActivityNotFoundException when
                // that app is not installed. The catch then retries with an unrestricted view
                // intent.
                likeIng.setPackage("com.instagram.android");

                try {
                    startActivity(likeIng);
                } catch (ActivityNotFoundException e){
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(contactus.getInsta_url())));
                }
            }
        });
        btnYoutube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contactus == null)
                    return;
                handler();
               // If newYouTubeIntent or startActivity throws, the address is opened with an
               // unrestricted view intent.
               try {
                    startActivity(newYouTubeIntent(getPackageManager(), contactus.getYoutube_url()));
                }catch (Exception e){
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(contactus.getYoutube_url())));
                }
            }
        });

        btnWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contactus == null)
                    return;
                handler();
                // No app-specific attempt here: whichever app handles the view intent opens the
                // address.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(contactus.getWebsite_url())));
                Log.e("websiteurl",contactus.getWebsite_url());
            }
        });



        // The email text is clickable only once contactus exists, because shareEmail reads its
        // address.
        tvemialconatctus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contactus == null)
                    return;
                handler();
               shareEmail();
            }
        });

    }

    public static Intent newYouTubeIntent(PackageManager pm, String url) {
        Intent intent;
        if (url.length() == 11) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + url));
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        try {
            if (pm.getPackageInfo("com.google.android.youtube", 0) != null) {
                intent.setPackage("com.google.android.youtube");
            }
        } catch (PackageManager.NameNotFoundException ignored) {}
        return intent;
    }

    public Intent newFacebookIntent(PackageManager pm, String url) {
        Uri uri = Uri.parse(url);

       Log.e("testttt3","mghgfyf3");
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo("com.facebook.katana", 0);
            Log.e("testttt2","mghgfyf2");
            if (applicationInfo.enabled) {
                uri = Uri.parse("fb://facewebmodal/f?href="+url);
                Log.e("testttt","mghgfyf");
            }

        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }


    /**
     * Shows a fresh loading dialog on each call and cancels that same dialog 1000 ms later through
     * the shared Handler. It does not wait for the launched activity.
     */
    private void handler( ) {


       final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.load));
        // dismiss the loading dialog after one second
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.cancel();

            }
        },1000);
    }

    private void shareEmail() {

        // Builds a send intent of type message/rfc822, addressed to the contact email with a fixed
        // subject, and lets the user pick the mail app from a chooser. Callers check that
        // contactus is non-null first.
        ShareCompat.IntentBuilder.from(ContactUsActivity.this)
                .setType("message/rfc822")
                .addEmailTo(contactus.getEmail())
                .setSubject("contact us")
                .setChooserTitle("chooser")

                .startChooser();
    }

    /**
     * Posts the current language. On status 1 it parses the "data" object into contactus and fills
     * the brief and email views; any other status shows the server's errors text in a toast.
     */
    private void getContactUs() {
        final String url ="http://backend.example/service/web/setting/contact-us";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lang",new SessionManager().LanguagePref(ContactUsActivity.this ,"language_key_pref" ) );
            final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.load));
            Log.e("requestContactUs", jsonObject.toString()+url);
            WebServicesFunctions webServicesFunctions = new WebServicesFunctions(ContactUsActivity.this);
            webServicesFunctions.sendPostJsonObjectRequestToWs(url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("responseContactUs", response.toString());
                    // The dialog is cancelled before parsing, so it closes even when the JSON
                    // reads below throw.
                    progressDialog.cancel();

                    try {
                        int status = response.getInt("status");
                        if (status == 1) {
                            JSONObject data = response.getJSONObject("data");



                                // Assigning contactus here is what lets every link listener
                                // proceed past its null check.
                                contactus = new Gson().fromJson(data.toString(), ContactUs.class);
                                tvbreifcontactus.setText(contactus.getBreif());
                                tvemialconatctus.setText(contactus.getEmail());



                                final ContactUs contactuss = new Gson().fromJson(data.toString(), ContactUs.class);

                                Log.e("userlist", "test "+contactuss.getBreif() +"" +" "+contactuss.getFb_url() +" "+contactuss.getTw_url()+" "+contactuss.getInsta_url()+" "+contactuss.getYoutube_url());
                            // An empty video address disables the button, so it can no longer be
                            // clicked.
                            if(contactus.getYoutube_url().equals("")){
                                btnYoutube.setEnabled(false);
                                btnYoutube.setClickable(false);
                            }



                        } else {
                            Toast.makeText(ContactUsActivity.this, response.getString("errors"), Toast.LENGTH_LONG).show();
                        }
                    } catch(JSONException e){
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A ParseError with a body is decoded as UTF-8 and its ErrorModel text is
                    // toasted. Anything else goes to Helpers.handleVolleyError, and the dialog is
                    // cancelled after either branch.
                    if (error != null && error.networkResponse != null && error.networkResponse.data != null && (error instanceof ParseError)) {
                        String jsonString = null;
                        try {
                            jsonString = new String(
                                    error.networkResponse.data, "UTF-8");
                            ErrorModel errorModel = new Gson().fromJson(jsonString, ErrorModel.class);
                            Toast.makeText(ContactUsActivity.this, errorModel.getErrors(), Toast.LENGTH_LONG).show();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Helpers.handleVolleyError(error, ContactUsActivity.this);
                    }

                    WebServicesFunctions.printError(error);
                    Log.e("error", "error");
                    progressDialog.cancel();
                }
            });
        } catch (JSONException ex) {
            Log.e("json ex", ex.getMessage());
            ex.printStackTrace();
        }
    }

}
