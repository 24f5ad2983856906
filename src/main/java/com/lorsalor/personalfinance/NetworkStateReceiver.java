/*
 * Tracks whether a network is connected and tells registered listeners when that changes. The
 * constructor reads the current state at once. Each broadcast that carries extras recomputes the
 * state and notifies every listener only if it flipped. A listener added later is told the current
 * state immediately.
 */
package com.lorsalor.personalfinance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.NetworkStateListener;

public class NetworkStateReceiver extends BroadcastReceiver {

    private List<NetworkStateListener> listeners = new ArrayList<NetworkStateListener>();
    private boolean connected;
    private ConnectivityManager connectivityManager;

    public NetworkStateReceiver(Context context)
    {
    	connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	this.updateConnectionState();
    }
    
    /**
     * Returns true only on a change, for example false before and true after. A connecting network
     * counts as connected, and no active network counts as disconnected.
     */
    private boolean updateConnectionState()
    {
    	boolean originalState = this.connected;
    	NetworkInfo networkInfo = this.connectivityManager.getActiveNetworkInfo();
        this.connected = ((networkInfo != null) && networkInfo.isConnectedOrConnecting());
        return (originalState != this.connected);
    }
    
    private void notifyListener(NetworkStateListener listener)
    {
    	// Null listeners are skipped here, so a null that was added is ignored on every
    	// notification.
    	if (listener != null)
    	{
	    	if (this.connected) listener.onNetworkAvailable();
	    	else listener.onNetworkUnavailable();
    	}
    }
    
    private void notifyAllListeners() {
        for (NetworkStateListener listener : this.listeners) {
            notifyListener(listener);
        }
    }
 
    public void addListener(NetworkStateListener listener) {
        // The list allows duplicates: a listener added twice is notified twice per change, and
        // removeListener drops only one copy.
        listeners.add(listener);
        notifyListener(listener);
    }
 
    public void removeListener(NetworkStateListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without an intent or extras are ignored and leave the state untouched.
        if ((intent != null) && (intent.getExtras() != null))
        {
        	if (this.updateConnectionState()) this.notifyAllListeners(); // only if changed
        }
    }
}
