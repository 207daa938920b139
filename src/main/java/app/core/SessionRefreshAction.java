package app.core;

import fm.SingleAction;
import fm.websync.Client;

public class SessionRefreshAction extends SingleAction {

  final Client client;
  final Client peer;

  public SessionRefreshAction(Client client, Client peer) {
    super();
    this.client = client;
    this.peer = peer;
  }

  /**
   * Input that is not ClientEventArgs throws ClassCastException here; exceptions from Client.processConnectResponse are
   * swallowed.
   */
  @Override
  public void invoke(Object e) {
    refreshSession((ClientEventArgs)e);
  }

  public void refreshSession(ClientEventArgs e) {
    try {
      Client.processConnectResponse(this.peer, e);
    } catch (Exception ex) {
    }
  }
}
