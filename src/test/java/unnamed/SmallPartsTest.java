/*
 * Checks three small helpers under Robolectric: ReceiverRegistrar registering and unregistering a
 * broadcast receiver, CachedTileProvider turning cached bitmaps into tile drawables, and
 * TimedWaiter calling an InactivityMonitor's timeout once. Counters sit in one-element arrays so
 * the anonymous classes can change them.
 */
package unnamed;

import static org.junit.Assert.*;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.ExpirableBitmapDrawable;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SmallPartsTest {

    @Test
    public void receiverRegistrarDeliversBroadcastsUntilUnregistered() {
        Context context = RuntimeEnvironment.getApplication();
        int[] received = {0};
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received[0]++;
            }
        };
        ReceiverRegistrar registrar = new ReceiverRegistrar(context);
        registrar.registerReceiver(receiver, new IntentFilter("unnamed.TEST"));
        context.sendBroadcast(new Intent("unnamed.TEST"));
        // Robolectric delivers the broadcast through the main looper, so the looper is idled
        // before counting. After unregistering, the second send must leave the count at 1.
        ShadowLooper.idleMainLooper();
        assertEquals(1, received[0]);
        registrar.unregisterReceiver(receiver);
        context.sendBroadcast(new Intent("unnamed.TEST"));
        ShadowLooper.idleMainLooper();
        assertEquals(1, received[0]);
    }

    @Test
    public void cachedTileProviderWrapsCachedTilesAndMissesGiveNull() {
        Bitmap tile = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        CachedTileProvider provider = new CachedTileProvider(index -> index == 7 ? tile : null);
        // Index 7 is cached, so the drawable wraps that same bitmap and carries state -3. Index 8
        // misses and gives null rather than a placeholder.
        Drawable d = provider.loadDrawable(7);
        assertTrue(d instanceof BitmapDrawable);
        assertSame(tile, ((BitmapDrawable) d).getBitmap());
        assertEquals(-3, ExpirableBitmapDrawable.getState(d));
        assertNull(provider.loadDrawable(8));
    }

    @Test
    public void timedWaiterTimesOutOnceAfterTheTimeoutHasPassed() {
        long[] clock = {1000};
        long[] timedOutAt = {0};
        int[] timeouts = {0};
        InactivityMonitor monitor = new InactivityMonitor() {
            @Override
            long now() {
                // Each call returns the current time and then moves it 40 on, so the readings run
                // 1000, 1040, 1080, 1120. onTimeout records the last reading.
                clock[0] += 40;
                return clock[0] - 40;
            }

            @Override
            void onTimeout() {
                timeouts[0]++;
                timedOutAt[0] = clock[0] - 40;
            }
        };
        monitor.lastActivityTime = 1000;
        monitor.timeout = 100;
        // With activity at 1000 and a timeout of 100, the 1080 reading is 80 past and the 1120
        // reading is 120 past. So the timeout fires once, at the 1120 reading, and run then
        // returns.
        new TimedWaiter(monitor).run();
        assertEquals(1, timeouts[0]);
        assertEquals(1120, timedOutAt[0]);
    }
}
