/*
 * Reports whether a network is connected. While listening, it passes each connectivity broadcast
 * to a listener together with the freshly queried state. setListening(true) registers the
 * broadcast receiver on the given context and setListening(false) unregisters it, so the two calls
 * should be paired.
 */
package com.lorlara.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityMonitor {

    public interface ConnectivityListener {
        void onConnectivityChanged(boolean isConnected);
    }

    private final Context context;
    private final ConnectivityManager connectivityManager;
    private final ConnectivityListener listener;
    /**
     * One receiver instance per monitor, so unregistering targets the same object that was
     * registered.
     */
    private final ConnectivityReceiver receiver =  new ConnectivityReceiver();

    public ConnectivityMonitor(Context context, ConnectivityListener listener) {
        this.context = context;
        this.listener = listener;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isConnected() {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public void setListening(boolean listening) {
        if (listening) {
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } else {
            try {
                context.unregisterReceiver(receiver);
            } catch(Exception e) {
                // the receiver may not be registered
            }
        }
    }

    class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                return;
            }
            // The broadcast's extras are ignored and the state is queried again. The listener gets
            // true only when an active network reports connected.
            listener.onConnectivityChanged(isConnected());
        }
    }
}
