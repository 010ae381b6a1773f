/*
 * On any broadcast it receives, clears the stored URI to an empty string unless the preferences
 * record that a persistable URI permission was taken; the flag defaults to false, so a missing
 * flag also clears it.
 */
package com.elravo.falconcleaner.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.elravo.falconcleaner.preference.PrefKeys;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences pref = context.getSharedPreferences(PrefKeys.PREF_CLEAN_SETTING, Context.MODE_PRIVATE);
        if(!pref.getBoolean(PrefKeys.KEY_TAKE_PERSISTABLE_URI_PERMISSION,false)){
            pref.edit().putString(PrefKeys.KEY_URI, "").apply();
        }
    }
}
