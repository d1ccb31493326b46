package evbevel.app3altareek.user.user3altarek;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Settings screen; for now it shows only its toolbar.
 */
public class SettingActivity extends BaseActivity {
    TextView mTitle;
    FrameLayout back;
    FrameLayout menu;

    public SettingActivity() {
        super(R.layout.activity_setting, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        initEventDriven();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            mTitle = (TextView) toolbar.findViewById(R.id.tv_title);
            back = (FrameLayout) toolbar.findViewById(R.id.iv_back);
            menu = (FrameLayout) toolbar.findViewById(R.id.iv_menu);

            mTitle.setText(R.string.title_activity_setting);
        }
    }

    private void initEventDriven() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavUtils.navigateUpFromSameTask(SettingActivity.this);
            }
        });

        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });
    }
}
