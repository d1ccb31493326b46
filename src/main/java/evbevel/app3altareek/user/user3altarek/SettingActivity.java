/*
 * Shows the saved language as the checked radio button. When the user picks another, it saves "ar"
 * or "en" and restarts the home screen. onCreate finds the views and sets the initial check, and
 * only then attaches the listeners, so the initial check does not trigger a save or a restart. The
 * toolbar's back button navigates up and its menu button opens the shared menu.
 */
package evbevel.app3altareek.user.user3altarek;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import evbevel.app3altareek.user.user3altarek.Utilities.SessionManager;

/**
 * Settings: the language, English or Arabic, saved as language_key_pref. BaseActivity applies it
 * to every screen and every request sends it as lang, so picking one starts the home screen again
 * in that language.
 */
public class SettingActivity extends BaseActivity {
    TextView mTitle;
    FrameLayout back;
    FrameLayout menu;
    RadioGroup languageGroup;

    public SettingActivity() {
        super(R.layout.activity_setting, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        // Must run before initEventDriven. Calling check() after the listener is attached would
        // fire onCheckedChanged and restart the home screen as soon as settings open.
        assignViews();
        initEventDriven();
    }

    private void initViews() {
        languageGroup = (RadioGroup) findViewById(R.id.rg_language);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            // The title and both buttons come from the toolbar's own layout, since the default
            // action-bar title is hidden above.
            mTitle = (TextView) toolbar.findViewById(R.id.tv_title);
            back = (FrameLayout) toolbar.findViewById(R.id.iv_back);
            menu = (FrameLayout) toolbar.findViewById(R.id.iv_menu);

            mTitle.setText(R.string.title_activity_setting);
        }
    }

    private void assignViews() {
        // Any saved value other than "ar", including the "en" default when nothing is saved,
        // checks English.
        if (new SessionManager().LanguagePref(this, "language_key_pref").equals("ar")) {
            languageGroup.check(R.id.rb_arabic);
        } else {
            languageGroup.check(R.id.rb_english);
        }
    }

    private void initEventDriven() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes to the parent activity declared for this screen.
                NavUtils.navigateUpFromSameTask(SettingActivity.this);
            }
        });

        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });

        languageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than rb_arabic saves "en".
                new SessionManager().setLanguagePref(SettingActivity.this, "language_key_pref", checkedId == R.id.rb_arabic ? "ar" : "en");
                // the screens already open keep the old language, so the home screen is started
                // afresh on top of a cleared stack
                Intent mainIntent = new Intent(SettingActivity.this, MainActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mainIntent);
            }
        });
    }
}
