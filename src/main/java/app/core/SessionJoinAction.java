/*
 * Hands each ClientEventArgs event, with the stored peer, to Client.processSubscribeResponse.
 */
package app.core;

import fm.SingleAction;
import fm.websync.Client;

public class SessionJoinAction extends SingleAction {

  final Client client;
  final Client peer;

  public SessionJoinAction(Client client, Client peer) {
    super();
    this.client = client;
    this.peer = peer;
  }

  @Override
  public void invoke(Object e) {
    joinSession((ClientEventArgs)e);
  }

  public void joinSession(ClientEventArgs e) {
    // Client exceptions are dropped; a wrong event type throws earlier, at the cast.
    try {
      Client.processSubscribeResponse(this.peer, e);
    } catch (Exception ex) {
    }
  }
}
