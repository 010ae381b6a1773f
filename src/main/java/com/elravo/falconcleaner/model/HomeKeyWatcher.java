/*
 * Listens for the system broadcast sent when system dialogs close and turns its reason extra into
 * home-key callbacks. setOnHomePressedListener must run before startWatch, because it creates the
 * receiver; startWatch and stopWatch do nothing while no receiver exists. A "homekey" reason calls
 * onHomePressed and a "recentapps" reason calls onHomeLongPressed. Either one is followed by
 * onInterruptPressed, and any other reason is only logged.
 */
package com.elravo.falconcleaner.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class HomeKeyWatcher {
     private Context context;
     private IntentFilter filter;
     private HomeKeyReceiver receiver;
     private HomePressListener homePressListener;

     public HomeKeyWatcher(Context context) {
         this.context = context;
         filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
     }

     public void setOnHomePressedListener(HomePressListener listener) {
         this.homePressListener = listener;
         // Each call builds a new receiver, so stopWatch only unregisters the one from the latest
         // call.
         receiver = new HomeKeyReceiver();
     }

     public void startWatch() {
         if (receiver != null) {
             try{
             context.registerReceiver(receiver, filter);
             }catch (Exception e){
            	 e.printStackTrace();
             }
         }
     }

     /**
      * Call only after a successful startWatch: unregistering a receiver that was never registered
      * throws IllegalArgumentException.
      */
     public void stopWatch() {
         if (receiver != null) {
              context.unregisterReceiver(receiver);
         }
     }

     class HomeKeyReceiver extends BroadcastReceiver {

         final String reasonKey = "reason";
         final String globalActionsValue = "globalactions";
         final String recentAppsValue = "recentapps";
         final String homeKeyValue = "homekey";

         @Override
         public void onReceive(Context context, Intent intent) {
             String action = intent.getAction();
             if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                 String reason = intent.getStringExtra(reasonKey);
                 // Broadcasts without a reason extra are ignored.
                 if (reason != null) {
                     Log.e("hg","action:"+action+",reason:"+reason);
                     if (homePressListener != null) {
                         if (reason.equals(homeKeyValue)) {
                        	 homePressListener.onHomePressed();
                        	 homePressListener.onInterruptPressed();
                         }else if (reason.equals(recentAppsValue)) {
                        	 homePressListener.onHomeLongPressed();
                        	 homePressListener.onInterruptPressed();
                         }
                     }
                 }
             }
         }

     }

     public interface HomePressListener {
         void onHomePressed();
         void onHomeLongPressed();
         void onInterruptPressed();
     }
}
