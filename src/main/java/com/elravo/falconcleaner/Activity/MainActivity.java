/*
 * Main screen host: on creation it applies the saved settings, sets up the toolbar and drawer, and
 * then adds or re-shows a single MainFragment in the container. Drawer positions map to setting
 * toggles, to other activities, or to AppActions helpers. Settings live in the PREF_CLEAN_SETTING
 * preferences file, and turning the notification or reminder setting on or off also starts or
 * stops the matching service. Back must be pressed twice within 2 seconds to exit, and both resume
 * and stop send a BROADCAST_CHANGE_STATE broadcast whose STATE extra is empty.
 */
package com.elravo.falconcleaner.Activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.Toast;

import com.elravo.boosterforpubg.R;
import com.elravo.falconcleaner.Base.BaseFontActivity;
import com.elravo.falconcleaner.Fragment.MainFragment;
import com.elravo.falconcleaner.Fragment.NavigationFragment;
import com.elravo.falconcleaner.Service.ReminderService;
import com.elravo.falconcleaner.Service.ShowNotificationService;
import com.elravo.falconcleaner.preference.PrefKeys;
import com.elravo.falconcleaner.scan.AppActions;
import com.elravo.falconcleaner.util.PermissionUtils;

import java.util.Locale;

public class MainActivity extends BaseFontActivity implements NavigationFragment.NavigationListener {

    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private MainFragment mainFragment;
    /**
     * Armed by the first back press and cleared by a delayed runnable 2000 ms later.
     */
    private boolean exitPressed = false;
    /**
     * Assigned in onCreate before loadSetting runs; toggleSetting and loadSetting both need it.
     */
    private SharedPreferences preferences;

    private void hideFragment(FragmentTransaction transaction) {
        if (mainFragment != null) {
            transaction.hide(mainFragment);
        }
    }

    /**
     * Reads the setting with a default of true, so a missing key counts as on and the first toggle
     * turns it off. Turning notification off stops ShowNotificationService; turning the reminder
     * off cancels both notification ids and stops ReminderService; turning either on starts its
     * service. commit writes the change synchronously.
     */
    private void toggleSetting(String keySetting) {
        SharedPreferences.Editor editor = preferences.edit();
        boolean currentValue = preferences.getBoolean(keySetting, true);

        if (currentValue) {
            editor.putBoolean(keySetting, false);

            if (keySetting.equals(PrefKeys.KEY_NOTIFICATION)) {
                Intent intent = new Intent(getApplicationContext(), ShowNotificationService.class);
                stopService(intent);
            } else if (keySetting.equals(PrefKeys.KEY_CLEAN_UP_REMINDER)) {
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.cancel(PrefKeys.STATE_DONE);
                mNotificationManager.cancel(PrefKeys.STATE_CLEANING);
                Intent intent = new Intent(getApplicationContext(), ReminderService.class);
                stopService(intent);
            }
        } else {
            editor.putBoolean(keySetting, true);

            if (keySetting.equals(PrefKeys.KEY_NOTIFICATION)) {
                Intent intent = new Intent(getApplicationContext(), ShowNotificationService.class);
                startService(intent);
            } else if (keySetting.equals(PrefKeys.KEY_CLEAN_UP_REMINDER)) {
                Intent intent = new Intent(getApplicationContext(), ReminderService.class);
                startService(intent);
            }
        }
        editor.commit();
    }

    public void changeLanguageIfNeeded(String positionLanguage) {
        Locale.getDefault().getDisplayLanguage();
        Log.d("main", "current language " + getResources().getConfiguration().locale.toString());
        String locale = "";
        Log.d("main", "change language to " + positionLanguage);
        // "1" selects English and "2" Vietnamese; any other value, including the default "0",
        // falls back to the device's default language.
        switch (positionLanguage) {
            default:
                locale = Locale.getDefault().getLanguage();
                break;
            case "1":
                locale = "en";
                break;
            case "2":
                locale = "vi";
                break;
        }
        Locale myLocale = new Locale(locale);
        Configuration conf = new Configuration(getResources().getConfiguration());
        conf.locale = myLocale;
        // Updates this activity's resources in place, so strings loaded after this point use the
        // chosen locale.
        getResources().updateConfiguration(conf, getResources().getDisplayMetrics());
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * The toolbar is optional; the toggle links the drawer to the toolbar's navigation icon, and
     * syncState sets the icon to match the drawer's current state.
     */
    public void initDrawer() {
        if (toolbar != null) {
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(getResources().getDrawable(R.mipmap.ic_menu));
        }

        ActionBarDrawerToggle mActionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.opendrawer, R.string.closedrawer) {
        };

        drawerLayout.setDrawerListener(mActionBarDrawerToggle);
        mActionBarDrawerToggle.syncState();
    }

    public void loadSetting() {
        // A missing notification key marks the first run: defaults are written, and
        // ReminderService is started because the reminder defaults to on.
        if (!preferences.contains(PrefKeys.KEY_NOTIFICATION)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(PrefKeys.KEY_NOTIFICATION, false);
            editor.putString(PrefKeys.KEY_LANGUAGE, "0");
            editor.putBoolean(PrefKeys.KEY_CLEAN_UP_REMINDER, true);
            editor.putInt(PrefKeys.KEY_APP_ADS, 0);
            editor.putLong(PrefKeys.KEY_TIME_BOOST, 0);
            editor.putBoolean(PrefKeys.KEY_CANT_PICK_URI_ROOT_SDCARD, false);


            // init remind later default when first start
            Intent intent = new Intent(getApplicationContext(), ReminderService.class);
            startService(intent);
            editor.putInt(PrefKeys.KEY_RATE_US, 0);
            editor.apply();

        } else {
            String currentLanguage = preferences.getString(PrefKeys.KEY_LANGUAGE, "0");
            // Runs before setContentView in onCreate, so the saved language is in place before the
            // layout is inflated.
            changeLanguageIfNeeded(currentLanguage);

            // Restart the reminder service if it is enabled but not running
            if (preferences.getBoolean(PrefKeys.KEY_CLEAN_UP_REMINDER, true)) {
                if (!PermissionUtils.isServiceRunning(getApplicationContext(), ReminderService.class)) {
                    Intent intent = new Intent(getApplicationContext(), ReminderService.class);
                    startService(intent);
                }
            }
        }
    }

    /**
     * The first press only arms the flag and shows a toast; a second press within 2000 ms does the
     * normal back handling.
     */
    @Override
    public void onBackPressed() {
        if (exitPressed) {
            super.onBackPressed();
        } else {
            exitPressed = true;
            Toast.makeText(MainActivity.this, getString(R.string.toast_back_again_to_exit), Toast.LENGTH_SHORT).show();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPressed = false;
                }
            }, 2000);


        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Main", "Calling on create, load setting");
        preferences = getSharedPreferences(PrefKeys.PREF_CLEAN_SETTING, MODE_PRIVATE);
        loadSetting();
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawerLayout);
        toolbar = findViewById(com.google.android.gms.R.id.toolbar);
        initDrawer();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // A recreated activity gets back the fragment its saved state holds, which is shown
        // instead of adding a second one. In a first onCreate it is null, so the hide call does
        // nothing and the fragment is added.
        mainFragment = (MainFragment) fragmentManager.findFragmentById(R.id.container);
        hideFragment(transaction);
        if (mainFragment == null) {
            mainFragment = new MainFragment();
            Log.d("Main", "add fragment main");

            transaction.add(R.id.container, mainFragment);
        } else {
            transaction.show(mainFragment);
        }
        transaction.commit();
    }

    /**
     * Positions 2, 5 and 6 open another activity and then close the drawer; positions 1 and 4
     * toggle a setting and leave the drawer open; any position not listed is ignored.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {

        switch (position) {
            case 1:
                toggleSetting(PrefKeys.KEY_NOTIFICATION);
                break;
            case 2:
                startActivity(new Intent(this, WhiteListActivity.class));
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            case 3:
                AppActions.showLanguageDialog(this);
                break;
            case 4:
                toggleSetting(PrefKeys.KEY_CLEAN_UP_REMINDER);
                break;
            case 5:
                startActivity(new Intent(this, DuplicateFileActivity.class));
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            case 6:
                startActivity(new Intent(this, PhoneInfoActivity.class));
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            case 7:
                AppActions.feedback(this);
                break;
            case 8:
                AppActions.rateUs(this);
                break;
            case 9:
                AppActions.moreApp(this);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends the same broadcast as onStop, with an empty STATE extra.
        Intent intent = new Intent().setAction("BROADCAST_CHANGE_STATE");
        intent.putExtra("STATE", "");
        sendBroadcast(intent);
    }

    @Override
    protected void onStop() {
        Log.d("Main", "Change state of accessibility service to null");
        Intent intent = new Intent().setAction("BROADCAST_CHANGE_STATE");
        intent.putExtra("STATE", "");
        sendBroadcast(intent);
        super.onStop();
    }

}
