/*
 * Adapts a ChannelSuccessArgs callback into a call of a wrapped SingleAction. invoke casts its
 * argument, and handle ignores it and runs the action with null.
 */
package app.core;

import fm.SingleAction;

class ActionAdapter
    extends SingleAction
{
    final ConferenceAttacher owner;

    ActionAdapter(final ConferenceAttacher owner, final SingleAction action) {
        this.owner = owner;
        this.action = action;
    }

    private final SingleAction action;

    @Override
    public void invoke(Object arg) {
        handle((ChannelSuccessArgs) arg);
    }

    public void handle(final ChannelSuccessArgs e) {
        action.invoke(null);
    }
}
