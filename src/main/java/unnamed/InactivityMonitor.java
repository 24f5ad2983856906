/*
 * Abstract timeout state; subclasses supply the clock and the timeout action.
 */
package unnamed;

abstract class InactivityMonitor {
    long lastActivityTime;
    long timeout;

    abstract long now();

    abstract void onTimeout();
}
