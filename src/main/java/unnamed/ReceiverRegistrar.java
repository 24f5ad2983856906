package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ReceiverRegistrar implements ReceiverRegistry {
	private Context context;

	public ReceiverRegistrar(Context context) {
		this.context = context;
	}

	@Override
	public void unregister(BroadcastReceiver receiver) {
		context.unregisterReceiver(receiver);
	}

	@Override
	public Intent register(BroadcastReceiver receiver, IntentFilter intentFilter) {
		return context.registerReceiver(receiver, intentFilter);
	}

	@Override
	public void destroy() {
		// After destroy, register and unregister throw NullPointerException because the context is
		// gone.
		this.context = null;
	}
}
