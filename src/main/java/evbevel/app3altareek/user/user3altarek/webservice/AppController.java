/*
 * Serves as the app's Application object. It hands out one shared Volley queue, which the request
 * helpers reach through the application context, and can switch the app's language at runtime.
 */
package evbevel.app3altareek.user.user3altarek.webservice;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.util.Locale;

/**
 * The application: owns the Volley request queue and applies the chosen language.
 */
public class AppController extends Application {

    private RequestQueue mRequestQueue;

    public RequestQueue getRequestQueue() {
        // Built lazily on the first call, then reused, so every caller adds to the same queue; it
        // uses HurlStack, which is based on HttpURLConnection.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this, new HurlStack());
        }
        return mRequestQueue;
    }

    /**
     * Sets the JVM default locale and writes it into this application's resource configuration, so
     * resource lookups made afterwards use that language.
     */
    public void ChangeLocale(String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
