/*
 * Casts each event to AttachSuccessArgs and passes it to ChatMembership.beginLeave.
 */
package app.core;

import fm.SingleAction;

final class ConnectionEventAction extends SingleAction {

  @Override
  public void invoke(Object e) {
    handleConnection((AttachSuccessArgs)e);
  }

  public void handleConnection(AttachSuccessArgs e) {
    // Exceptions from beginLeave are discarded.
    try {
      ChatMembership.beginLeave(e);
    } catch (Exception ex) {
    }
  }
}
