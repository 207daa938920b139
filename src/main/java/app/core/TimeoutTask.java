/*
 * Timer task that, when run, passes its TimeoutTimer to TimeoutTimer.fireTimeout.
 */
package app.core;

import fm.TimeoutTimer;

import java.util.TimerTask;

public class TimeoutTask extends TimerTask {

    final TimeoutTimer timer;

    public TimeoutTask(TimeoutTimer timer) {
        super();
        this.timer = timer;
    }

    @Override
    public void run() {
        TimeoutTimer.fireTimeout(this.timer);
    }
}
