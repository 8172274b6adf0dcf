/*
 * Turns each system connectivity change into an app broadcast whose network_state extra is true
 * when Utils reports a usable network, so screens listen for one action.
 */
package com.up360.newschool.android.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.up360.newschool.android.utils.Utils;

/**
 * @desc 网络变化时发出广播，network_state 为是否有网络
 **/
public class NetWorkStateBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents with any other action are ignored.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // Listeners must register for this exact action string.
            Intent stateIntent = new Intent("com.up360.parentsschool.android.broadcast.networkstate");
            stateIntent.putExtra("network_state", Utils.isNetworkAvailable(context));
            context.sendBroadcast(stateIntent);
        }
    }
}
