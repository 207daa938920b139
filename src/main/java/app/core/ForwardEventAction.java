package app.core;

import fm.SingleAction;
import fm.websync.Client;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ForwardEventAction extends SingleAction {

  final Client client;
  final Client peer;

  public ForwardEventAction(Client client, Client peer) {
    super();
    this.client = client;
    this.peer = peer;
  }

  /**
   * Any event that is not a RelayEvent throws ClassCastException here, outside the try that logs
   * send errors.
   */
  @Override
  public void invoke(Object e) {
    forwardEvent((RelayEvent)e);
  }

  public void forwardEvent(RelayEvent e) {
    try {
      ((MessageSender)this.peer).send(e);
    } catch (Exception ex) {
      Logger.getLogger(ForwardEventAction.class.getName()).log(Level.WARNING, "Failed to forward relay event", ex);
    }
  }
}
