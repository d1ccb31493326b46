/*
 * Serves as the base screen for activities that pass a layout to its constructor. It applies the
 * saved language, sets activity_base as content, inflates the subclass layout into its
 * simple_fragment frame, and builds a circular floating menu of nine buttons, each opening another
 * activity. showMenu opens the menu and hideMenu closes it; fabLayer's visibility marks the menu
 * as open, and onBackPressed closes it before leaving. Both methods toggle the attached menu by
 * clicking fab and use delayed handlers to change the overlay once its animation has run. It also
 * offers a keyboard hide, an error dialog and a static EditText check.
 */
package evbevel.app3altareek.user.user3altarek;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;

import evbevel.app3altareek.user.user3altarek.Utilities.Helpers;
import evbevel.app3altareek.user.user3altarek.Utilities.SessionManager;
import evbevel.app3altareek.user.user3altarek.webservice.AppController;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

public class BaseActivity extends AppCompatActivity {

    /**
     * When true, btnMenu is shown after setup and again after each hideMenu. When false, this
     * class never makes it visible.
     */
    private boolean mAllowMenu = false;
    /**
     * Layout resource inflated into the simple_fragment frame. A value of -1 adds no subclass
     * layout.
     */
    private int mActivityLayout;

    /**
     * Full-screen overlay shown while the menu is open. Tapping it closes the menu.
     */
    FrameLayout menuScreen;

    SubActionButton btnSubSearch;
    SubActionButton btnSubCategories;
    SubActionButton btnSubFavorites;
    SubActionButton btnSubNews;
    SubActionButton btnSubAdvices;
    SubActionButton btnSubHistory;
    SubActionButton btnSubProfile;
    SubActionButton btnSubSettings;
    SubActionButton btnSubContactUs;


    /**
     * fabLayer is shown and hidden together with menuScreen, and its visibility is what
     * onBackPressed checks to tell whether the menu is open.
     */
    Button btnMenu, fabLayer;
    FloatingActionButton fab;
    Locale locale;
    AppController application;
    String Token;
    int userId;

    /**
     * Subclasses call this from the no-argument constructor Android uses to create activities. For
     * example, AllCategoryListActivity passes its layout and false.
     */
    public BaseActivity(final int activityLayout, boolean allowMenu) {
        this.mActivityLayout = activityLayout;
        this.mAllowMenu = allowMenu;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Fabric.with(this, new Crashlytics());
        application = (AppController) getApplication();
        // The language preference is applied before initViews, so setContentView and the subclass
        // inflation both happen after it.
        application.ChangeLocale(new SessionManager().LanguagePref(this, "language_key_pref"));
        locale = new Locale(new SessionManager().LanguagePref(this, "language_key_pref"));
        Helpers.restartInLocale(locale, this);


        // Subclass code that runs after super.onCreate can find its views because they are
        // inflated here.
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.activity_base);
        menuScreen = (FrameLayout) findViewById(R.id.fl_menu);
        btnMenu = (Button) findViewById(R.id.btn_menu);


        // menuSetup must come before initEventDriven, which sets listeners on the sub buttons that
        // menuSetup creates.
        menuSetup();
        initEventDriven();


        ViewGroup contentLayout = (ViewGroup) findViewById(R.id.simple_fragment);
        // With -1 the frame stays empty.
        if (this.mActivityLayout != -1) {
            LayoutInflater.from(this).inflate(this.mActivityLayout, contentLayout, true);
        }

        if (mAllowMenu) {
            btnMenu.setVisibility(View.VISIBLE);
        }
    }


    private void menuSetup() {
        SubActionButton.Builder itemBuilder = new SubActionButton.Builder(this);
        // Every sub button is a square of menu_icon pixels.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.menu_icon),
                getResources().getDimensionPixelSize(R.dimen.menu_icon));


        btnSubSearch = itemBuilder.setContentView(null).build();
        btnSubSearch.setLayoutParams(layoutParams);
        btnSubSearch.setBackgroundResource(R.drawable.searchm_state);

        btnSubCategories = itemBuilder.setContentView(null).build();
        btnSubCategories.setLayoutParams(layoutParams);
        btnSubCategories.setBackgroundResource(R.drawable.categories_state);

        btnSubFavorites = itemBuilder.setContentView(null).build();
        btnSubFavorites.setLayoutParams(layoutParams);
        btnSubFavorites.setBackgroundResource(R.drawable.favourites_state);

        btnSubNews = itemBuilder.setContentView(null).build();
        btnSubNews.setLayoutParams(layoutParams);
        btnSubNews.setBackgroundResource(R.drawable.news_state);

        btnSubAdvices = itemBuilder.setContentView(null).build();
        btnSubAdvices.setLayoutParams(layoutParams);
        btnSubAdvices.setBackgroundResource(R.drawable.tips_state);

        btnSubHistory = itemBuilder.setContentView(null).build();
        btnSubHistory.setLayoutParams(layoutParams);
        btnSubHistory.setBackgroundResource(R.drawable.history_state);

        btnSubProfile = itemBuilder.setContentView(null).build();
        btnSubProfile.setLayoutParams(layoutParams);
        btnSubProfile.setBackgroundResource(R.drawable.profile_state);

        btnSubSettings  = itemBuilder.setContentView(null).build();
        btnSubSettings.setLayoutParams(layoutParams);
        btnSubSettings.setBackgroundResource(R.drawable.settings_state);

        btnSubContactUs = itemBuilder.setContentView(null).build();
        btnSubContactUs.setLayoutParams(layoutParams);
        btnSubContactUs.setBackgroundResource(R.drawable.contact_state);


        fab = (FloatingActionButton) findViewById(R.id.flb_menu);
        fabLayer = (Button) findViewById(R.id.flb_menu_layer);

        // A 0 to 360 degree span spreads the nine buttons around a full circle of menu_radius.
        // attachTo(fab) makes each fab click open or close the menu. The menu object is not kept,
        // so showMenu and hideMenu drive it only through fab clicks.
        FloatingActionMenu actionMenu = new FloatingActionMenu.Builder(this)
                .setStartAngle(0).setEndAngle(360)
                .setRadius(getResources().getDimensionPixelSize(R.dimen.menu_radius))
                .addSubActionView(btnSubSearch)
                .addSubActionView(btnSubCategories)
                .addSubActionView(btnSubFavorites)
                .addSubActionView(btnSubNews)
                .addSubActionView(btnSubAdvices)
                .addSubActionView(btnSubHistory)
                .addSubActionView(btnSubProfile)
                .addSubActionView(btnSubSettings)
                .addSubActionView(btnSubContactUs)
                .attachTo(fab)
                .build();

    }

    private void hideMenu() {
        // A visible sub button means the menu is open, so one fab click closes it. A click while
        // it is closed would open it instead.
        if (btnSubSearch.isShown())
        {
            fab.performClick();

        }

/* Delay near Menu Animation */
        Handler handler = new Handler();
        // The 500 ms delay lets the closing animation play before the overlay and layer are hidden
        // and btnMenu is restored.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
/* Change the attribute of menu */
                fabLayer.setVisibility(View.GONE);
                menuScreen.setVisibility(View.GONE);
                if (mAllowMenu) {
                    btnMenu.setVisibility(View.VISIBLE);
                }
            }
        }, 500);
    }

    @Override
    public void onBackPressed() {
        // While the menu is open, back only closes it; otherwise normal back handling runs.
        if (fabLayer.getVisibility() == View.VISIBLE) {
            hideMenu();
        } else {
            super.onBackPressed();
        }
    }

    public void showMenu() {
        hideSoftKeyboard();

        // Overlay and layer are disabled while the menu opens, so a tap cannot call hideMenu
        // before 600 ms have passed. For example, a tap at 300 ms is ignored, while one at 700 ms
        // closes the menu.
        menuScreen.setEnabled(false);
        fabLayer.setEnabled(false);

        if (mAllowMenu) {
            btnMenu.setVisibility(View.GONE);
        }

        menuScreen.setVisibility(View.VISIBLE);
        fabLayer.setVisibility(View.VISIBLE);
        // Opens the circular menu attached to fab in menuSetup.
        fab.performClick();

/*  Delay near Menu Animation */

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                menuScreen.setEnabled(true);
                fabLayer.setEnabled(true);
            }
        }, 600);

    }

    public void hideSoftKeyboard() {

        // Hiding the keyboard needs the focused view's window token, so nothing is done when no
        // view has focus.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }


    private void initEventDriven() {
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                showMenu();
            }
        });

        menuScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenu();

            }
        });

        fabLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenu();

            }
        });

        // Each sub button goes through openActivity, so the menu closes as the target activity
        // starts.
        btnSubNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(NewsListActivity.class);
            }
        });

        btnSubAdvices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(AdviceListActivity.class);
            }
        });

        btnSubCategories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(AllCategoryListActivity.class);
            }
        });

        btnSubHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(HistoryActivity.class);
            }
        });

        btnSubFavorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(FavouritesActivity.class);
            }
        });

        btnSubSettings .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(SettingActivity.class);
            }
        });

        btnSubContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(ContactUsActivity.class);
            }
        });

        btnSubSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(SearchActivity.class);
            }
        });

        btnSubProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(ProfileActivity.class);
            }
        });

    }

    /**
     * Hides the menu and opens the given activity
     *
     * @param activity class
     */
    public void openActivity(Class activity) {
        // The delayed part of hideMenu still runs on this instance after the new activity starts,
        // so the menu is closed when the user comes back.
        hideMenu();
        Intent intent = new Intent(BaseActivity.this, activity);
        startActivity(intent);

    }

    /**
     * Start error dialog from any activity
     *
     * @param message error message
     */
    protected void startErrorDialog(String message) {

        // No buttons are added, so the dialog offers no action of its own to close it.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
/* get error Layout Dialog Layout and set to the alert dialog */
        View dialogView = getLayoutInflater().inflate(R.layout.error_dialog, null);
        dialogBuilder.setView(dialogView);
/* To create instance of dialog */
        final AlertDialog mAlertDialog = dialogBuilder.create();
/* set text of this dialog */
        TextView errorTv = (TextView) dialogView.findViewById(R.id.tv_error_message);
        // The message is placed in tv_error_message of the inflated error_dialog.
        errorTv.setText(message);
        mAlertDialog.show();
    }


    /**
     * Returns true when Helpers.isEmpty reports the field empty, so true means invalid, and sets
     * the error text on the field. Otherwise it clears any earlier error and returns false.
     */
    public static boolean validate(EditText view, String error) {
        boolean res = false;
        if (Helpers.isEmpty(view)) {
            view.setError(error);

            res = true;
        } else {
            view.setError(null);
            res = false;
        }
        return res;
    }

}
