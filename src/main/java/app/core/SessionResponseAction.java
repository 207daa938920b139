/*
 * Hands each HandlerHolder event, with the stored peer, to Client.onWebSocketClose.
 */
package app.core;

import fm.SingleAction;
import fm.websync.Client;

public class SessionResponseAction extends SingleAction {

  final Client client;
  final Client peer;

  public SessionResponseAction(Client client, Client peer) {
    super();
    this.client = client;
    this.peer = peer;
  }

  @Override
  public void invoke(Object e) {
    handleResponse((HandlerHolder)e);
  }

  public void handleResponse(HandlerHolder h) {
    // Client exceptions are dropped; a wrong event type throws earlier, at the cast.
    try {
      Client.onWebSocketClose(this.peer, h);
    } catch (Exception ex) {
    }
  }
}
