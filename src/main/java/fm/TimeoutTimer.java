/*
 * Schedules a one-shot callback on a java.util.Timer and invokes it with a stored state object at
 * most once per start. start must not be called while a timer is active; cancel stops and clears
 * the timer, after which start may run again. When fireTimeout is called, onTimeout claims the
 * timer through cancel under the shared lock, so the callback runs only if no cancel came first.
 */
package fm;

import java.util.Timer;

import app.core.AbstractSession;
import app.core.RandomUtil;
import app.core.TimeoutTask;

public class TimeoutTimer extends AbstractSession {

    // Private Members
    private Object lock = new Object();
    private SingleAction<Object> action;
    private Object state;
    private int timeoutMs = 0;
    private Timer timer;

    // Static Functions
    public static void fireTimeout(TimeoutTimer timeoutTimer) {
        timeoutTimer.onTimeout();
    }
    
    // Constructors

    public TimeoutTimer(SingleAction<Object> action, Object state) {
        this.action = action;
        this.state = state;
    }

    // Methods
    public void start(int msToFire) {

        try {
            synchronized (this.lock) {
                // A second start before the timer fires or is cancelled throws, rethrown unchecked
                // through sneakyThrow.
                if (this.timer != null) {
                    throw new Exception("Timer is currently active.");
                }

                this.timeoutMs = RandomUtil.max(0, msToFire);

                // A negative time is taken as 0, since Timer.schedule rejects a negative delay.
                int dueMs = RandomUtil.max(0, msToFire);

                this.timer = new Timer();
                this.timer.schedule(new TimeoutTask(this), dueMs);
            }

        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    public boolean cancel() {
        boolean timeoutCanceled = false;

        synchronized (this.lock) {
            if (this.timer != null) {
                // Timer.cancel discards the scheduled task and lets the timer's thread end;
                // nulling the field marks the instance idle and makes a repeated cancel return
                // false.
                this.timer.cancel();
                this.timer = null;
                timeoutCanceled = true;
            }
        }

        return timeoutCanceled;
    }

    private void onTimeout() {
        synchronized (this.lock) {
            // The monitor is reentrant, so cancel can take the lock again here; the action runs
            // while the lock is held, so start or cancel calls from other threads wait for it.
            if (this.timeoutMs >= 0 && this.cancel()) {
                if (this.action != null) {
                    this.action.invoke(this.state);
                }
            }
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
