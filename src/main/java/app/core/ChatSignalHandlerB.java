/*
 * Callback adapter that casts its argument to LinkEventArgs and passes it to the second stored
 * activity's dispatchResponse. Any exception from that call is discarded.
 */
package app.core;

import fm.SingleAction;

class ChatSignalHandlerB extends SingleAction {
    final ChatActivityBase first;
    final ChatActivityBase second;

    ChatSignalHandlerB(ChatActivityBase paramChatActivityBase1, ChatActivityBase paramChatActivityBase2) {
        this.first = paramChatActivityBase1;
        this.second = paramChatActivityBase2;
    }

    @Override
    public void invoke(Object paramObject) {
        handle((LinkEventArgs) paramObject);
    }

    public void handle(LinkEventArgs paramLinkEventArgs) {
        try {
            second.dispatchResponse(paramLinkEventArgs);
        } catch (final Exception e) {}
    }
}
