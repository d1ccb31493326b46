/*
 * Loads the user's history once, in onCreate, from the member/history service, and sends the
 * device position that initViews reads. The answer's data object holds two arrays, visited and
 * viewed, which fill visitedCenters and viewedCenters for the two lists. Unlike the favourites
 * screen, this screen never reloads, so changes made elsewhere appear only when the screen is
 * opened again.
 */
package evbevel.app3altareek.user.user3altarek;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import evbevel.app3altareek.user.user3altarek.Utilities.Helpers;
import evbevel.app3altareek.user.user3altarek.Utilities.SessionManager;
import evbevel.app3altareek.user.user3altarek.Utilities.TrackGPS;
import evbevel.app3altareek.user.user3altarek.adabter.LatestVisitAdapter;
import evbevel.app3altareek.user.user3altarek.adabter.ViewedCenterAdapter;
import evbevel.app3altareek.user.user3altarek.models.Center;
import evbevel.app3altareek.user.user3altarek.models.ErrorModel;
import evbevel.app3altareek.user.user3altarek.webservice.WebServicesFunctions;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's history from one request: the centers the user pinned "been here" (LatestVisitAdapter)
 * and the centers whose details the user opened (ViewedCenterAdapter). Rows are read-only.
 */
public class HistoryActivity extends BaseActivity {
    TextView mTitle;
    FrameLayout back;
    FrameLayout menu;
    RecyclerView visitedRecyclerView;
    RecyclerView viewedRecyclerView;
    LatestVisitAdapter mLatestVisitAdapter;
    ViewedCenterAdapter mViewedCenterAdapter;
    /**
     * Only getHistory appends to these, and it runs once per screen, so nothing clears them.
     */
    ArrayList<Center> visitedCenters;
    ArrayList<Center> viewedCenters;
    TrackGPS gps;
    /**
     * Stay 0.0 when no location is available, and are sent that way.
     */
    double latitude, longitude;

    public HistoryActivity() {
        super(R.layout.activity_history, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        assignViews();
        initEventDriven();
        // Needs the adapters from assignViews and the position from initViews, so it runs last.
        getHistory();
    }

    private void initViews() {
        visitedRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_visited);
        viewedRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_viewed);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            mTitle = (TextView) toolbar.findViewById(R.id.tv_title);
            back = (FrameLayout) toolbar.findViewById(R.id.iv_back);
            menu = (FrameLayout) toolbar.findViewById(R.id.iv_menu);

            mTitle.setText(R.string.title_activity_history);
        }
        gps = new TrackGPS(HistoryActivity.this);

        if (gps.canGetLocation()) {
            longitude = gps.getLongitude();
            latitude = gps.getLatitude();
        }
    }

    private void assignViews() {
        visitedCenters = new ArrayList<>();
        viewedCenters = new ArrayList<>();
        visitedRecyclerView.setLayoutManager(new LinearLayoutManager(HistoryActivity.this));
        viewedRecyclerView.setLayoutManager(new LinearLayoutManager(HistoryActivity.this));
        // Each list gets its own adapter, and no click handler is passed to either.
        mLatestVisitAdapter = new LatestVisitAdapter(HistoryActivity.this, visitedCenters);
        mViewedCenterAdapter = new ViewedCenterAdapter(HistoryActivity.this, viewedCenters);
        visitedRecyclerView.setAdapter(mLatestVisitAdapter);
        viewedRecyclerView.setAdapter(mViewedCenterAdapter);
    }

    private void initEventDriven() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavUtils.navigateUpFromSameTask(HistoryActivity.this);
            }
        });

        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });
    }

    private void getHistory() {
        String url = "https://backend.example/app/service/web/member/history";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lang", new SessionManager().LanguagePref(this, "language_key_pref"));
            jsonObject.put("userId", new SessionManager().UserIdPref(this));
            jsonObject.put("token", new SessionManager().UserTokenPref(this, "user_token_pref"));
            jsonObject.put("currentLat", latitude);
            jsonObject.put("currentLng", longitude);
            final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.load));
            Log.e("requestHistory", url);
            new WebServicesFunctions(this).sendPostJsonObjectRequestToWs(url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("responseHistory", response.toString());
                    progressDialog.cancel();
                    try {
                        int status = response.getInt("status");
                        if (status == 1) {
                            // data is an object here, not an array as on the favourites screen,
                            // and it must hold both arrays.
                            JSONObject data = response.getJSONObject("data");
                            JSONArray visited = data.getJSONArray("visited");
                            // If "viewed" is missing, the JSONException is thrown after the
                            // visited items were added but before either adapter is notified; the
                            // exception is only printed.
                            for (int i = 0; i < visited.length(); i++) {
                                visitedCenters.add(new Gson().fromJson(visited.getJSONObject(i).toString(), Center.class));
                            }
                            JSONArray viewed = data.getJSONArray("viewed");
                            for (int i = 0; i < viewed.length(); i++) {
                                viewedCenters.add(new Gson().fromJson(viewed.getJSONObject(i).toString(), Center.class));
                            }
                            // Both adapters are notified only after both lists are filled.
                            mLatestVisitAdapter.notifyDataSetChanged();
                            mViewedCenterAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Same handling as the other screens: a ParseError with a body shows the
                    // server's error text, and anything else goes to Helpers.
                    if (error != null && error.networkResponse != null && error.networkResponse.data != null && error instanceof ParseError) {
                        try {
                            String responseBody = new String(error.networkResponse.data, "UTF-8");
                            ErrorModel errorModel = new Gson().fromJson(responseBody, ErrorModel.class);
                            Toast.makeText(HistoryActivity.this, errorModel.getErrors(), Toast.LENGTH_LONG).show();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Helpers.handleVolleyError(error, HistoryActivity.this);
                    }
                    WebServicesFunctions.printError(error);
                    Log.e("error", "error");
                    // The dialog is closed on every error path.
                    progressDialog.cancel();
                }
            });
        } catch (JSONException e) {
            Log.e("json ex", e.getMessage());
            e.printStackTrace();
        }
    }
}
