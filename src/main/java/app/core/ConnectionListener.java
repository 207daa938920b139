/*
 * Turns a connection failure into a readable message for the wrapped callback, then stops further
 * retries.
 */
package app.core;

import fm.SingleAction;

import java.util.Locale;

class ConnectionListener extends SingleAction {
  private final SingleAction callback;
  final ActionListenerBinding owner;

  ConnectionListener(ActionListenerBinding owner, SingleAction callback) {
    this.owner = owner;
    this.callback = callback;
  }

  @Override
  public void invoke(Object obj) {
    reportFailure((FlagArgs) obj);
  }

  public void reportFailure(FlagArgs e) {
    // Reads the failure's exception message, so a null exception throws NullPointerException
    // before retry is switched off.
    callback.invoke(String.format(Locale.getDefault(), "Could not connect to WebSync. %s", new Object[]{e.getException().getMessage()}));
    e.setRetry(false);
  }
}
