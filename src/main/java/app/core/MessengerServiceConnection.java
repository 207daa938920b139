package app.core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.telsavik.telsavik.MainActivity;

/**
 * Defines callbacks for binding service.
 */
public class MessengerServiceConnection implements ServiceConnection
{
  final MainActivity activity;
  
  public MessengerServiceConnection(MainActivity owner)
  {
    activity = owner;
  }
  
  /**
   * This is called when the connection with the service has been established, giving us the object we can use to
   * interact with the service.  We are communicating with the
   * service using a Messenger, so here we get a client-side
   * representation of that from the raw IBinder object.
   */
  @Override
  public void onServiceConnected(ComponentName className, IBinder service)
  {
    // The binding is marked as established before the registration message is sent.
    activity.remoteMessenger = new Messenger(service);
    activity.serviceBound = true;
    // Hand our messenger to the service so it can reply.
    Message msg = Message.obtain(null, 2);
    // The service gets the activity's messenger as replyTo, so its replies go back to the
    // activity.
    msg.replyTo = activity.serviceMessenger;
    try
    {
      // A RemoteException is ignored here, and serviceBound stays true even though the message was
      // not delivered.
      activity.remoteMessenger.send(msg);
    }
    catch (RemoteException e)
    {
    }
    
  }
  
  @Override
  public void onServiceDisconnected(ComponentName className)
  {
    // Android calls this when the connection to the service is lost, not when the activity
    // unbinds, so both fields are cleared only in that case.
    activity.remoteMessenger = null;
    activity.serviceBound = false;
  }
}
