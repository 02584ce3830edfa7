/*
 * Starts NotifyService when a broadcast carries a nonzero int extra "notify". Without that extra
 * the value reads as 0, so the broadcast is only logged.
 */
package com.example.likang;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

//广播接收器
public class MyNotifyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("水润","广播已接收");
        if(intent.getIntExtra("notify",0) != 0){
            Intent serviceIntent = new Intent(context, NotifyService.class);
            context.startService(serviceIntent);
        }
    }
}
