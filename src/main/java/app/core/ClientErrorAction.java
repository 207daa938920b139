package app.core;

import fm.SingleAction;
import fm.websync.Client;

public class ClientErrorAction extends SingleAction<Object> {

  final Client client;
  final Client peer;


  public ClientErrorAction(Client client, Client peer) {
    super();
    this.client = client;
    this.peer = peer;

  }

  /**
   * Any object goes to Client.processDisconnectResponse unchanged; exceptions it throws are swallowed.
   */
  @Override
  public void invoke(Object e) {
    try {
      Client.processDisconnectResponse(this.peer, e);
    } catch (Exception ex) {
    }
  }

}
