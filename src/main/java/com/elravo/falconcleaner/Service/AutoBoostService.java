/*
 * An unbound service that logs its start and stop and shows an "Auto Boost" toast on each start
 * command; onBind returns null, so clients cannot bind to it.
 */
package com.elravo.falconcleaner.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;


public class AutoBoostService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Log.d("AutoBoostService", "on destroy");
        super.onDestroy();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("AutoBoostService", "on start command");
        Toast.makeText(getApplicationContext(), "Auto Boost", Toast.LENGTH_LONG).show();
        // Keeps the default start mode of Service.
        return super.onStartCommand(intent, flags, startId);
    }
}
