/*
 * Callback adapter that casts its argument to LinkInitArgs and forwards it to the owning
 * CallManager's handleLinkInit.
 */
package app.core;

import fm.SingleAction;
import fm.icelink.LinkInitArgs;

class LinkInitHandler extends SingleAction {
    final CallManager owner;

    LinkInitHandler(CallManager paramCallManager) {
        this.owner = paramCallManager;
    }

    @Override
    public void invoke(Object paramObject) {
        handle((LinkInitArgs) paramObject);
    }

    public void handle(LinkInitArgs paramLinkInitArgs) {
        owner.handleLinkInit(paramLinkInitArgs);
    }
}
