/*
 * On a successful connect it invokes the wrapped callback with null, ignoring the event's
 * contents.
 */
package app.core;

import fm.SingleAction;

class DisconnectListener extends SingleAction {
  private final SingleAction callback;
  final ActionListenerBinding owner;

  DisconnectListener(ActionListenerBinding owner, SingleAction callback) {
    this.owner = owner;
    this.callback = callback;
  }

  @Override
  public void invoke(Object obj) {
    // A non-ConnectSuccessArgs event throws ClassCastException here.
    handleConnected((ConnectSuccessArgs) obj);
  }

  public void handleConnected(ConnectSuccessArgs e) {
    callback.invoke(null);
  }
}
