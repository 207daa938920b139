/*
 * Callback adapter that casts its argument to LinkArgsWrapper and passes it to the second stored
 * activity's dispatchFailure. Any exception raised there is discarded.
 */
package app.core;

import fm.SingleAction;

class ChatSignalHandler extends SingleAction {
    final ChatActivityBase first;
    final ChatActivityBase second;

    ChatSignalHandler(ChatActivityBase paramChatActivityBase1, ChatActivityBase paramChatActivityBase2) {
        this.first = paramChatActivityBase1;
        this.second = paramChatActivityBase2;
    }

    @Override
    public void invoke(Object paramObject) {
        handle((LinkArgsWrapper) paramObject);
    }

    public void handle(LinkArgsWrapper paramLinkArgsWrapper) {
        try {
            second.dispatchFailure(paramLinkArgsWrapper);
        } catch (Exception e) {
        }
    }
}
