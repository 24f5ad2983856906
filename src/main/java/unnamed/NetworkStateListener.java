/*
 * Callbacks for the network becoming available or unavailable.
 */
package unnamed;

public interface NetworkStateListener {
    void onNetworkAvailable();

    void onNetworkUnavailable();
}
