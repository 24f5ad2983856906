package unnamed;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

public interface ReceiverRegistry {
    Intent register(BroadcastReceiver receiver, IntentFilter intentFilter);

    void unregister(BroadcastReceiver receiver);

    void destroy();
}
