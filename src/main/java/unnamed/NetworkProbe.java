/*
 * Reports through one call whether the device counts as online.
 */
package unnamed;

public interface NetworkProbe {
    boolean isOnline();
}
