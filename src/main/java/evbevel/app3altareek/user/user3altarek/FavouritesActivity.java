/*
 * Shows the user's favourite centers. getFavourites fetches them from the center/favorite-list
 * service and sends the device position, which initViews reads once. onCreate builds the views and
 * listeners, and onResume, which also runs after the first onCreate, sends the request. Each
 * answer replaces the contents of centers, and both row clicks and the map button read from that
 * list.
 */
package evbevel.app3altareek.user.user3altarek;

import android.app.ProgressDialog;
import android.content.Intent;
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
import evbevel.app3altareek.user.user3altarek.adabter.FavouritesCenterAdapter;
import evbevel.app3altareek.user.user3altarek.models.Center;
import evbevel.app3altareek.user.user3altarek.models.ErrorModel;
import evbevel.app3altareek.user.user3altarek.webservice.WebServicesFunctions;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's favourite centers. A row opens CenterDetail; the toolbar map button shows the same
 * centers on MapCentersActivity. The list is loaded again on every resume, so a center removed
 * from the favourites in CenterDetail is gone on return.
 */
public class FavouritesActivity extends BaseActivity {
    TextView mTitle;
    FrameLayout back;
    FrameLayout menu;
    FrameLayout map;
    RecyclerView favouritesRecyclerView;
    FavouritesCenterAdapter mFavouritesCenterAdapter;
    /**
     * Filled only by getFavourites; row taps and the map extra read from it.
     */
    ArrayList<Center> centers;
    TrackGPS gps;
    /**
     * Read once when the screen is created. They stay 0.0 when TrackGPS cannot get a location, and
     * those zeros are sent as the position.
     */
    double latitude, longitude;

    public FavouritesActivity() {
        super(R.layout.activity_favourites, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        assignViews();
        initEventDriven();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on first start, so onCreate needs no separate load. Each call shows its own
        // progress dialog.
        getFavourites();
    }

    private void initViews() {
        favouritesRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_favourites);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            mTitle = (TextView) toolbar.findViewById(R.id.tv_title);
            back = (FrameLayout) toolbar.findViewById(R.id.iv_back);
            menu = (FrameLayout) toolbar.findViewById(R.id.iv_menu);
            map = (FrameLayout) toolbar.findViewById(R.id.iv_map);

            mTitle.setText(R.string.favourite);
        }
        gps = new TrackGPS(FavouritesActivity.this);

        if (gps.canGetLocation()) {
            longitude = gps.getLongitude();
            latitude = gps.getLatitude();
        }
    }

    private void assignViews() {
        centers = new ArrayList<>();
        favouritesRecyclerView.setLayoutManager(new LinearLayoutManager(FavouritesActivity.this));
        mFavouritesCenterAdapter = new FavouritesCenterAdapter(centers, FavouritesActivity.this, new FavouritesCenterAdapter.CenterOnClickHolder() {
            @Override
            public void onClick(FavouritesCenterAdapter.CenterViewHolder holder, int position) {
                Intent centerDetailIntent = new Intent(FavouritesActivity.this, CenterDetail.class);
                // The tapped position is looked up in centers, and that Center object is passed to
                // CenterDetail.
                centerDetailIntent.putExtra("EXTRA_CATEGORIES_DETAIL", centers.get(position));
                startActivity(centerDetailIntent);
            }
        });
        favouritesRecyclerView.setAdapter(mFavouritesCenterAdapter);
    }

    private void initEventDriven() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes up to the declared parent activity instead of just finishing.
                NavUtils.navigateUpFromSameTask(FavouritesActivity.this);
            }
        });

        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });

        map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mapIntent = new Intent(FavouritesActivity.this, MapCentersActivity.class);
                // Passes the list as it stands at the click; before the first answer arrives it is
                // empty.
                mapIntent.putExtra("EXTRA_CENTER_LIST", centers);
                startActivity(mapIntent);
            }
        });
    }

    private void getFavourites() {
        String url = "https://centers.example/app/service/web/center/favorite-list";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lang", new SessionManager().LanguagePref(this, "language_key_pref"));
            jsonObject.put("userId", new SessionManager().UserIdPref(this));
            jsonObject.put("token", new SessionManager().UserTokenPref(this, "user_token_pref"));
            jsonObject.put("currentLat", latitude);
            jsonObject.put("currentLng", longitude);
            final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.load));
            Log.e("requestFavourites", url);
            new WebServicesFunctions(this).sendPostJsonObjectRequestToWs(url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("responseFavourites", response.toString());
                    progressDialog.cancel();
                    try {
                        int status = response.getInt("status");
                        // Any other status leaves the previous list on screen.
                        if (status == 1) {
                            JSONArray data = response.getJSONArray("data");
                            // Cleared here rather than before sending, so the old rows stay
                            // visible during the request and repeated resumes do not append
                            // duplicates.
                            centers.clear();
                            for (int i = 0; i < data.length(); i++) {
                                Center center = new Gson().fromJson(data.getJSONObject(i).toString(), Center.class);
                                centers.add(center);
                            }
                            mFavouritesCenterAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Same handling as in AddNewCarActivity: a ParseError with a body shows the
                    // server's error text, and anything else goes to Helpers.
                    if (error != null && error.networkResponse != null && error.networkResponse.data != null && error instanceof ParseError) {
                        try {
                            String responseBody = new String(error.networkResponse.data, "UTF-8");
                            ErrorModel errorModel = new Gson().fromJson(responseBody, ErrorModel.class);
                            Toast.makeText(FavouritesActivity.this, errorModel.getErrors(), Toast.LENGTH_LONG).show();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Helpers.handleVolleyError(error, FavouritesActivity.this);
                    }
                    WebServicesFunctions.printError(error);
                    Log.e("error", "error");
                    // The dialog is also closed on every failure path, so the screen is not left
                    // covered.
                    progressDialog.cancel();
                }
            });
        } catch (JSONException e) {
            Log.e("json ex", e.getMessage());
            e.printStackTrace();
        }
    }
}
