/*
 * Hands each ErrorArgs event, with the stored peer, to Client.onWebSocketOpen.
 */
package app.core;

import fm.SingleAction;
import fm.websync.Client;

public class SessionErrorAction extends SingleAction {

  final Client client;
  final Client peer;

  public SessionErrorAction(Client client, Client peer) {
    super();
    this.client = client;
    this.peer = peer;
  }

  @Override
  public void invoke(Object e) {
    handleError((ErrorArgs)e);
  }

  public void handleError(ErrorArgs e) {
    // Client exceptions are dropped; a wrong event type throws earlier at the cast.
    try {
      Client.onWebSocketOpen(this.peer, e);
    } catch (Exception ex) {
    }
  }
}
