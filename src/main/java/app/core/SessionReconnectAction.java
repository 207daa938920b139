/*
 * Hands each ClientEventArgs event, with the stored peer, to Client.processNotifyResponse.
 */
package app.core;

import fm.SingleAction;
import fm.websync.Client;

public class SessionReconnectAction extends SingleAction {

  final Client client;
  final Client peer;

  public SessionReconnectAction(Client client, Client peer) {
    super();
    this.client = client;
    this.peer = peer;
  }

  @Override
  public void invoke(Object e) {
    reconnectSession((ClientEventArgs)e);
  }

  public void reconnectSession(ClientEventArgs e) {
    // Client exceptions are dropped; a wrong event type throws earlier, at the cast.
    try {
      Client.processNotifyResponse(this.peer, e);
    } catch (Exception ex) {
    }
  }
}
