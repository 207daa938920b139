/*
 * Hands each ClientEventArgs event, with the stored peer, to Client.processBindResponse.
 */
package app.core;

import fm.SingleAction;
import fm.websync.Client;

public class SessionRetryAction extends SingleAction {

  final Client client;
  final Client peer;

  public SessionRetryAction(Client client, Client peer) {
    super();
    this.client = client;
    this.peer = peer;
  }

  @Override
  public void invoke(Object e) {
    retrySession((ClientEventArgs)e);
  }

  public void retrySession(ClientEventArgs e) {
    // Client exceptions are dropped; a wrong event type throws earlier, at the cast.
    try {
      Client.processBindResponse(this.peer, e);
    } catch (Exception ex) {
    }
  }
}
