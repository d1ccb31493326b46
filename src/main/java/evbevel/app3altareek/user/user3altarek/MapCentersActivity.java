/*
 * Shows a list of centers, passed in by the launching intent, as markers on a Google map, with
 * each marker's size set by the center's rating. onCreate reads the list, binds the toolbar
 * controls, reads a GPS fix and asks for the map asynchronously. When onMapReady fires, addMarker
 * plots each center that has coordinates and keeps a marker-id-to-center map, which the custom
 * info window reads to show name, distance, hours and rating. Tapping an info window opens the
 * center's detail screen. With an empty list, the camera centers on the device position instead.
 */
package evbevel.app3altareek.user.user3altarek;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;

import evbevel.app3altareek.user.user3altarek.Utilities.TrackGPS;
import evbevel.app3altareek.user.user3altarek.models.Center;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;

public class MapCentersActivity extends BaseActivity implements OnMapReadyCallback
{


    private FirebaseAnalytics mFirebaseAnalytics;
    MapFragment mapFragment;
    /**
     * Filled only from the intent extra; stays null when the extra is absent.
     */
    ArrayList<Center> centers;
    TextView mTitle;
    Center center;
    FrameLayout back, menu, list;
    TrackGPS gps;
    /**
     * Device position from TrackGPS; both stay 0.0 when no location could be obtained.
     */
    double longitude, latitude;

    boolean mapReady = false;
    GoogleMap m_map;
    /**
     * Links each marker id to its Center so the info window adapter can find the center behind a
     * tapped marker.
     */
    HashMap<String, Center> markerHolderMap;

    public MapCentersActivity()
    {
        // Passes this screen's layout to the base activity, which the super.onCreate call then
        // uses.
        super(R.layout.activity_map_centers, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());

        if (getIntent().hasExtra("EXTRA_CENTER_LIST"))
        {
            centers = (ArrayList<Center>) getIntent().getSerializableExtra("EXTRA_CENTER_LIST");
        }

        // The order matters: initViews creates mTitle and the toolbar buttons, which assignViews
        // and initEventDriven then use.
        initViews();
        assignViews();
        initEventDriven();


        // getting map from id
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // Map work waits for onMapReady, because m_map is only set there.
        mapFragment.getMapAsync(this);


        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "5");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "mapcenter");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        // Logs a fixed SELECT_CONTENT event each time the screen is created.
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    private void initViews()
    {
        //bind views
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        //setup toolbar
        setSupportActionBar(toolbar);
        // The title and button fields are bound only inside this check, so they stay null without
        // a support action bar.
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            mTitle = (TextView) toolbar.findViewById(R.id.tv_title);
            back = (FrameLayout) toolbar.findViewById(R.id.iv_back);
            menu = (FrameLayout) toolbar.findViewById(R.id.iv_menu);
            list = (FrameLayout) toolbar.findViewById(R.id.iv_list);
            // Shows the list toggle, which is visible on this screen and leads to the favourites
            // list.
            list.setVisibility(View.VISIBLE);
        }
    }

    private void assignViews()
    {
        gps = new TrackGPS(MapCentersActivity.this);

        if (gps.canGetLocation())
        {
            longitude = gps.getLongitude();
            latitude = gps.getLatitude();
        }

        // Reads the position once at creation, so later moves of the device do not re-center the
        // map.
        mTitle.setText(R.string.favourite);
    }

    private void initEventDriven()
    {

        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                NavUtils.navigateUpFromSameTask(MapCentersActivity.this);
            }
        });

        menu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showMenu();
            }
        });


        list.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(MapCentersActivity.this, FavouritesActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onMapReady(GoogleMap map)
    {
        mapReady = true;
        m_map = map;
        // A non-empty list frames the first center inside addMarker; an empty one falls back to
        // the GPS position, which is 0.0/0.0 without a fix.
        if (centers.size() > 0)
        {
            addMarker();
        } else
            {
                flyTo(latitude, longitude);
            }


    }

    private void flyTo(double latitude, double longitude)
    {
        // Sets zoom 13 with a 45-degree tilt facing north, and moveCamera jumps there without
        // animation.
        CameraPosition mCameraPosition = CameraPosition.builder()
                .target(new LatLng(latitude, longitude)).zoom(13)
                .bearing(0).tilt(45).build();
        m_map.moveCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));
    }
    private BitmapDescriptor getMarkerIconFromDrawable(Bitmap bitmap, String rates)
    {
        int size = 0;
        // The rating string must parse as a number, or Double.parseDouble throws
        // NumberFormatException. Examples: 4.5 gets the large icon, 3.0 the mid icon, and exactly
        // 2.1 the small one, because the mid range starts above 2.1.
        double rate = Double.parseDouble(rates);
        Bitmap resizedBitmap;

        Log.e("rate","rate is : "+rate);
        if(rate > 4.0){
             size = getResources().getDimensionPixelSize(R.dimen.map_icon_size_lar);
        }
        else if(rate > 2.1 && rate <= 4.0) {
          size = getResources().getDimensionPixelSize(R.dimen.map_icon_size_mid);
        }
        else {
          size = getResources().getDimensionPixelSize(R.dimen.map_icon_size_sm);
        }

         // Scales to a square of size by size pixels, without filtering.
         resizedBitmap = Bitmap.createScaledBitmap(bitmap, size, size, false);
        return BitmapDescriptorFactory.fromBitmap(resizedBitmap);
    }


    public void addMarker(){

        markerHolderMap = new HashMap<String, Center>();
        markerHolderMap.clear();

        // Clears earlier markers so that calling this again does not stack duplicates.
        m_map.clear();
        Log.e("addMarker","map");


        for(int i =0; i<centers.size(); i++) {

            Log.e("your lat", centers.get(i).getLat()+" "+i);
            Log.e("your long", centers.get(i).getLng()+" "+i);

            // Skips centers whose lat or lng string is empty, so they get neither a marker nor a
            // map entry.
            if (centers.get(i).getLat().length() > 0 && centers.get(i).getLng().length() > 0)
            {
                double latt = Double.parseDouble(centers.get(i).getLat());
                double lng = Double.parseDouble(centers.get(i).getLng());

                // Only index 0 moves the camera, so if the first center lacks coordinates,
                // addMarker leaves the camera where it was.
                if(i == 0) {
                    flyTo(latt, lng);
                }

                Drawable myDrawable = getResources().getDrawable(R.drawable.knopon);
                Bitmap bitmap = ((BitmapDrawable) myDrawable).getBitmap();




                BitmapDescriptor markerIcon = getMarkerIconFromDrawable(bitmap, centers.get(i).getRating());

                Marker marker = m_map.addMarker(new MarkerOptions()
                        .position(new LatLng(latt, lng))
                                .icon(markerIcon));


                // Marker ids come from the map, so this map is only valid for the markers added in
                // this pass.
                markerHolderMap.put(marker.getId(), centers.get(i));


            }

        }

        // getInfoWindow always returns a view, so the Maps API uses this whole custom window and
        // never calls getInfoContents.
        m_map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                View mcustomWindow = getLayoutInflater().inflate(R.layout.map_info_window, null);

                TextView centerName     = (TextView) mcustomWindow.findViewById(R.id.tv_center_name_map);
                TextView centerDes      = (TextView) mcustomWindow.findViewById(R.id.tv_distance_center_map);
                TextView centerHours    = (TextView) mcustomWindow.findViewById(R.id.tv_open_hour_map);
                RatingBar centerRate    = (RatingBar) mcustomWindow.findViewById(R.id.rtb_rate_center_map);

                final Center center     = markerHolderMap.get(marker.getId());

                // A distance of "3.2" is shown as "3.2Km".
                String dis  = center.getDistance()+"Km";
                String time = "";

                // With time_from "09:00" and an empty time_to this gives "09:00"; with time_to
                // "17:00" it gives "09:00 : 17:00".
                if(center.getTime_to().equals("")){
                    time  = center.getTime_from();
                }
                else {
                    time  = center.getTime_from() + " : " + center.getTime_to();
                }
                float rate  = Float.parseFloat(center.getRating());

                centerName.setText(center.getTitle());
                centerDes.setText(dis);
                centerHours.setText(time);
                centerRate.setRating(rate);

                // The click listener is set again each time a window is drawn, so a tap opens the
                // center whose window was drawn last.
                m_map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
                {
                    @Override
                    public void onInfoWindowClick(Marker marker)
                    {
                        Intent centerDetailIntent = new Intent(MapCentersActivity.this, CenterDetail.class);
                        // Passes the Center as an extra under the key CenterDetail reads from.
                        centerDetailIntent.putExtra("EXTRA_CATEGORIES_DETAIL", center);
                        startActivity(centerDetailIntent);
                    }
                });

                return (mcustomWindow);
            }
            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
    }
}
