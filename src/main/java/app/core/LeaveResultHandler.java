package app.core;

import fm.SingleAction;

/** Passes the result of leaving the conference on to the caller's action. */
public class LeaveResultHandler extends SingleAction<String> {
    final CallManager manager;
    private final SingleAction<String> onResult;

    public LeaveResultHandler(CallManager manager, SingleAction<String> onResult) {
        this.manager = manager;
        this.onResult = onResult;
    }

    @Override
    public void invoke(String result) {
        if (onResult != null) {
            onResult.invoke(result);
        }
    }
}
