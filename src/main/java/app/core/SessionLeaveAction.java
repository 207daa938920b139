/*
 * Hands each ClientEventArgs event, with the stored peer, to Client.processUnsubscribeResponse.
 */
package app.core;

import fm.SingleAction;
import fm.websync.Client;

public class SessionLeaveAction extends SingleAction {

  final Client client;
  final Client peer;

  public SessionLeaveAction(Client client, Client peer) {
    super();
    this.client = client;
    this.peer = peer;
  }

  @Override
  public void invoke(Object e) {
    leaveSession((ClientEventArgs)e);
  }

  public void leaveSession(ClientEventArgs e) {
    // Client exceptions are dropped; a wrong event type throws earlier, at the cast.
    try {
      Client.processUnsubscribeResponse(this.peer, e);
    } catch (Exception ex) {
    }
  }
}
