package unnamed;

/**
 * Waits until the owner's timeout has passed since its last activity time,
 * then notifies the owner.
 */
class TimedWaiter implements Runnable {

    final InactivityMonitor owner;

    TimedWaiter(InactivityMonitor owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        long t;

        // The remaining time is recomputed on each pass, so activity during a sleep extends the
        // wait. An interrupt just repeats the loop.
        while ((t = owner.lastActivityTime + owner.timeout - owner.now()) > 0) {
            try {
                Thread.sleep(t);
            } catch (InterruptedException ignored) {
            }
        }

        owner.onTimeout();
    }
}
