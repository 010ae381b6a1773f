/*
 * Starts AutoBoostService and finishes at once, so launching this activity shows no screen and
 * leaves only the service running.
 */
package com.elravo.falconcleaner.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.elravo.falconcleaner.Service.AutoBoostService;

public class AutoBoostActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, AutoBoostService.class));
        finish();
    }
}
