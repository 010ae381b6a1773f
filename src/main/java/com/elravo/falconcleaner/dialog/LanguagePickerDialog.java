/*
 * Lets the user pick the app language from three entries: automatic, English and Vietnamese. The
 * choice is saved as the entry's index, stored as a string under KEY_LANGUAGE, and onCreate reads
 * it back to mark the chosen row. Picking a row saves the index, sets the locale on the activity's
 * resource configuration, starts MainActivity and finishes the current activity. It then moves the
 * chosen flag in the static LANGUAGES array that the adapter shows.
 */
package com.elravo.falconcleaner.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.elravo.boosterforpubg.R;
import com.elravo.falconcleaner.Activity.MainActivity;
import com.elravo.falconcleaner.Object.LanguageItem;
import com.elravo.falconcleaner.adapter.LanguageAdapter;
import com.elravo.falconcleaner.model.RecyclerItemClickListener;
import com.elravo.falconcleaner.preference.PrefKeys;

import java.util.Arrays;
import java.util.Locale;

public class LanguagePickerDialog extends Dialog {
    public Activity activity;
    public Context context;
    public RecyclerView languageRecyclerView;
    private SharedPreferences prefs;
    private Locale locale;
    /**
     * Static, so the chosen flags live for the whole process and are shared by every instance.
     * Each entry's index is the value saved in preferences, so this order must match the switch in
     * onCreate.
     */
    public static final LanguageItem[] LANGUAGES = new LanguageItem[] {
            new LanguageItem(
                    "Automatic"
            ),new LanguageItem(
                    "English"
            ),new LanguageItem(
                    "Viet Nam"
            )
    };
    public LanguagePickerDialog(Activity activity) {
        super(activity);
        this.context = activity.getApplicationContext();
        this.activity = activity;
    }
    /**
     * Stored as a string, so 2 becomes "2"; onCreate parses it back with Integer.parseInt.
     */
    private void saveLanguage(int language) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PrefKeys.KEY_LANGUAGE, ""+language);
        editor.commit();
    }
    /**
     * Clears each chosen flag and notifies only those rows, then marks newPosition. For example,
     * moving from 0 to 2 notifies row 0 and then row 2, and row 1 is left untouched.
     */
    public void notifyAdapterChangeAll(LanguageAdapter adapter, int newPosition){
        for(int i = 0; i<LANGUAGES.length; i++){
            if(LANGUAGES[i].getChosen()) {
                LANGUAGES[i].setChosen(false);
                adapter.notifyItemChanged(i);
            }
        }
        LANGUAGES[newPosition].setChosen(true);
        adapter.notifyItemChanged(newPosition);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_language_picker);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        int height = dm.heightPixels;
        int width = dm.widthPixels;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = width/4*3;
        getWindow().setAttributes(lp);
        // Must be set here, before any click, because saveLanguage uses it.
        prefs = getContext().getSharedPreferences(PrefKeys.PREF_CLEAN_SETTING, Context.MODE_PRIVATE);
        // Falls back to "0", automatic, when nothing is saved. The stored value must be 0 to 2 to
        // index the array.
        String language = prefs.getString(PrefKeys.KEY_LANGUAGE,"0");
        LANGUAGES[Integer.parseInt(language)].setChosen(true);
        languageRecyclerView = findViewById(R.id.language_recycler_view);
        languageRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Arrays.asList is backed by the static array, so the adapter shows the same LanguageItem
        // objects whose flags change.
        final LanguageAdapter adapter = new LanguageAdapter(Arrays.asList(LanguagePickerDialog.LANGUAGES));
        languageRecyclerView.setAdapter(adapter);
        languageRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), languageRecyclerView ,new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                switch (position) {
                    case 1:
                        saveLanguage(1);
                        setLocale("en");
                        break;
                    case 2:
                        saveLanguage(2);
                        setLocale("vi");
                        break;
                    // Position 0, and any position not listed, lands here. Automatic takes the
                    // language code of the current default locale.
                    default:
                        saveLanguage(0);
                        setLocale(Locale.getDefault().getLanguage());
                        break;
                }
                // setLocale has already dismissed this dialog and finished the activity by this
                // point; this only refreshes the shown rows.
                notifyAdapterChangeAll(adapter,position);
            }

            @Override public void onLongItemClick(View view, int position) {
            }
        }));
        ((ImageButton) findViewById(R.id.img_btn_close_dialog)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
    /**
     * Replaces the locale in the activity resources' Configuration and applies it with
     * updateConfiguration. It then starts a new MainActivity so screens are built with the new
     * strings, dismisses this dialog and finishes the current activity. The new activity is
     * started before the old one finishes.
     */
    public void setLocale(String languageCode) {
        locale = new Locale(languageCode);
        Resources res = activity.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        res.updateConfiguration(conf, dm);
        Intent refresh = new Intent(activity, MainActivity.class);
        activity.startActivity(refresh);
        dismiss();
        activity.finish();
    }
}
