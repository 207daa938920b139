/*
 * Hands each LinkArgsWrapper event, with the stored peer, to Client.onWebSocketOpenFailure.
 */
package app.core;

import fm.SingleAction;
import fm.websync.Client;

public class SessionCloseAction extends SingleAction {

  final Client client;
  final Client peer;

  public SessionCloseAction(Client client, Client peer) {
    super();
    this.client = client;
    this.peer = peer;
  }

  @Override
  public void invoke(Object e) {
    handleClose((LinkArgsWrapper)e);
  }

  public void handleClose(LinkArgsWrapper e) {
    // Client exceptions are dropped; a wrong event type throws earlier at the cast.
    try {
      Client.onWebSocketOpenFailure(this.peer, e);
    } catch (Exception ex) {
    }
  }
}
