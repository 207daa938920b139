package app.core;

import fm.SingleAction;
import fm.websync.Client;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ForwardMessageAction extends SingleAction {

  final Client client;
  final Client peer;

  public ForwardMessageAction(Client client, Client peer) {
    super();
    this.client = client;
    this.peer = peer;
  }

  /**
   * Any event that is not a RelayMessage throws ClassCastException here, outside the try that logs
   * send errors.
   */
  @Override
  public void invoke(Object e) {
    forwardMessage((RelayMessage)e);
  }

  public void forwardMessage(RelayMessage r) {
    try {
      ((MessageSender)this.peer).send(r);
    } catch (Exception ex) {
      Logger.getLogger(ForwardMessageAction.class.getName()).log(Level.WARNING, "Failed to forward relay message", ex);
    }
  }
}
