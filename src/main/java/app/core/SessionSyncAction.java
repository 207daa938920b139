/*
 * Hands each ClientEventArgs event, with the stored peer, to Client.processUnbindResponse.
 */
package app.core;

import fm.SingleAction;
import fm.websync.Client;

public class SessionSyncAction extends SingleAction {

  final Client client;
  final Client peer;

  public SessionSyncAction(Client client, Client peer) {
    super();
    this.client = client;
    this.peer = peer;
  }

  @Override
  public void invoke(Object e) {
    syncSession((ClientEventArgs)e);
  }

  public void syncSession(ClientEventArgs e) {
    // Client exceptions are dropped; a wrong event type throws earlier, at the cast.
    try {
      Client.processUnbindResponse(this.peer, e);
    } catch (Exception ex) {
    }
  }
}
