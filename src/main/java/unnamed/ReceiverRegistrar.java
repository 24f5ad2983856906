/*
 * Adapts a Context to osmdroid's IRegisterReceiver, forwarding broadcast receiver registration and
 * unregistration to that context until destroy drops it.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.osmdroid.tileprovider.IRegisterReceiver;

public class ReceiverRegistrar implements IRegisterReceiver {
	/**
	 * Non-final so that destroy can clear it.
	 */
	private Context context;

	public ReceiverRegistrar(Context context) {
		this.context = context;
	}

	@Override
	public void unregisterReceiver(BroadcastReceiver receiver) {
		context.unregisterReceiver(receiver);
	}

	@Override
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
		// Returns whatever the context's registerReceiver returns, such as a matching sticky
		// broadcast.
		return context.registerReceiver(receiver, intentFilter);
	}

	@Override
	public void destroy() {
		// After destroy, registerReceiver and unregisterReceiver throw NullPointerException because
		// the context is gone.
		this.context = null;
	}
}
