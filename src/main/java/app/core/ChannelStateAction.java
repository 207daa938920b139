/*
 * Casts each event to DetachArgs and passes it to ChatMembership.beginLeave.
 */
package app.core;

import fm.SingleAction;

final class ChannelStateAction extends SingleAction {

  @Override
  public void invoke(Object e) {
    handleState((DetachArgs)e);
  }

  public void handleState(DetachArgs e) {
    // Exceptions from beginLeave are discarded.
    try {
      ChatMembership.beginLeave(e);
    } catch (Exception ex) {
    }
  }
}
