/*
 * Casts each invoked event to SignalingResult and hands it to ChatMembership.unsubscribe.
 */
package app.core;

import fm.SingleAction;

final class ChannelEventAction extends SingleAction {

  @Override
  public void invoke(Object e) {
    handleChannel((SignalingResult)e);
  }

  public void handleChannel(SignalingResult r) {
    // Exceptions from unsubscribe are discarded.
    try {
      ChatMembership.unsubscribe(r);
    } catch (Exception ex) {
    }
  }
}
