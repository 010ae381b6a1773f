/*
 * Drives a navigation drawer. onAttach takes the host activity as a NavigationListener,
 * onCreateView inflates the drawer layout and sets the default font, and onViewCreated binds each
 * row and toggle to one shared click listener. Clicks become fixed positions 1 to 9, which are
 * forwarded to the host while the fragment is attached. Each onResume reloads both toggle states
 * from the clean settings preferences and shows the app version, so values saved elsewhere appear
 * when the drawer returns.
 */
package com.elravo.falconcleaner.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elravo.boosterforpubg.R;
import com.elravo.falconcleaner.preference.PrefKeys;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach; while it is null, clicks are dropped.
     */
    private NavigationListener callbacks;

    LinearLayout languageItem;
    ToggleButton cleanUpReminderToggle;
    ToggleButton notificationToggle;
    LinearLayout duplicateFileItem;
    LinearLayout phoneInfoItem;
    LinearLayout feedbackItem;
    LinearLayout rateUsItem;
    LinearLayout moreAppItem;
    LinearLayout whiteListItem;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    /**
     * Uses getView(), so it must run from onViewCreated or later, once onCreateView has returned
     * the inflated layout.
     */
    private void initViews() {
        languageItem = (LinearLayout) getView().findViewById(R.id.navigation_item_language);
        cleanUpReminderToggle = (ToggleButton) getView().findViewById(R.id.toggle_nav_clean_up_reminder);
        notificationToggle = (ToggleButton) getView().findViewById(R.id.toggle_nav_notification);
        duplicateFileItem = (LinearLayout) getView().findViewById(R.id.navigation_item_duplicate_file);
        feedbackItem = (LinearLayout) getView().findViewById(R.id.navigation_item_feedback);
        phoneInfoItem = (LinearLayout) getView().findViewById(R.id.navigation_item_phone_info);
        rateUsItem = (LinearLayout) getView().findViewById(R.id.navigation_item_rate_us);
        moreAppItem = (LinearLayout) getView().findViewById(R.id.navigation_item_more_app);
        whiteListItem = (LinearLayout) getView().findViewById(R.id.navigation_item_white_list);

        languageItem.setOnClickListener(itemClickListener);
        notificationToggle.setOnClickListener(itemClickListener);
        cleanUpReminderToggle.setOnClickListener(itemClickListener);
        duplicateFileItem.setOnClickListener(itemClickListener);
        feedbackItem.setOnClickListener(itemClickListener);
        phoneInfoItem.setOnClickListener(itemClickListener);
        rateUsItem.setOnClickListener(itemClickListener);
        moreAppItem.setOnClickListener(itemClickListener);
        whiteListItem.setOnClickListener(itemClickListener);
    }

    /**
     * Views are matched by identity against the fields bound in initViews. The positions do not
     * follow the binding order: for example, the white list row is 2 and the language row is 3. A
     * ToggleButton has already flipped its own checked state when its click reaches here.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.equals(notificationToggle)) {
                selectItem(1);
            } else if (view.equals(whiteListItem)) {
                selectItem(2);
            } else if (view.equals(languageItem)) {
                selectItem(3);
            } else if (view.equals(cleanUpReminderToggle)) {
                selectItem(4);
            } else if (view.equals(duplicateFileItem)) {
                selectItem(5);
            } else if (view.equals(phoneInfoItem)) {
                selectItem(6);
            } else if (view.equals(feedbackItem)) {
                selectItem(7);
            } else if (view.equals(rateUsItem)) {
                selectItem(8);
            } else if (view.equals(moreAppItem)) {
                selectItem(9);
            }
        }
    };

    private void selectItem(int position) {
        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(position);
        }
    }

    /**
     * Runs from onResume, after the views exist. When the keys were never saved, the notification
     * toggle defaults to off and the reminder toggle defaults to on, the same reminder default the
     * reminder receivers read.
     */
    public void initDraw() {
        SharedPreferences pref = getContext().getSharedPreferences(PrefKeys.PREF_CLEAN_SETTING, Context.MODE_PRIVATE);
        if (!pref.getBoolean(PrefKeys.KEY_NOTIFICATION, false)) {
            notificationToggle.setChecked(false);
        } else {
            notificationToggle.setChecked(true);
        }
        if (!pref.getBoolean(PrefKeys.KEY_CLEAN_UP_REMINDER, true)) {
            cleanUpReminderToggle.setChecked(false);
        } else {
            cleanUpReminderToggle.setChecked(true);
        }
        PackageManager manager = getContext().getPackageManager();
        PackageInfo info = null;
        try {
            // Flag 0 asks only for the basic package info, which includes versionName.
            info = manager.getPackageInfo(getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = info.versionName;
        TextView txtVersion = (TextView) getView().findViewById(R.id.txt_version);
        // For example, a versionName of "1.2" shows as "Version 1.2".
        txtVersion.setText("Version " + version);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callbacks = (NavigationListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with a message, so a host that does not implement NavigationListener fails
            // at attach time rather than on the first click.
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // initDefault sets the process-wide Calligraphy default, so views inflated through
        // Calligraphy afterwards use this font unless they set their own fontPath; it is applied
        // again each time the view is created.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/UTM Avo.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops selectItem from calling into a detached activity.
        callbacks = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        initDraw();
    }

    public interface NavigationListener {
        void onNavigationDrawerItemSelected(int position);
    }
}
