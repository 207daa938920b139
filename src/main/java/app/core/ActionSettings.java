/*
 * Mutable holder that pairs a SingleAction over ChannelState with a name and an ActionKind; the
 * action field stays null until setAction is called.
 */
package app.core;

import fm.SingleAction;

public class ActionSettings extends StateBase {
    private SingleAction<ChannelState> action;
    public SingleAction<ChannelState> getAction() {
        return action;
    }
    private String name;
    public String getName() {
        return name;
    }
    private ActionKind kind;
    public ActionKind getKind() {
        return kind;
    }

    public void setAction(SingleAction<ChannelState> value) {
        action = value;
    }
    public void setName(String value) {
        name = value;
    }
    public void setKind(ActionKind value) {
        kind = value;
    }

    /**
     * New instances start as ActionKind.Normal and take StringUtils.defaultText as their name.
     */
    public ActionSettings() {
        setKind(ActionKind.Normal);
        setName(StringUtils.defaultText);
    }
} // ActionSettings
