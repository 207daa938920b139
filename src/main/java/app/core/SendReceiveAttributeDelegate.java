/*
 * SDP attribute factory that builds a send-receive attribute from the creation arguments and
 * returns null when that creation throws.
 */
package app.core;

import fm.icelink.SDPAttribute;
import fm.icelink.SDPAttributeCreationArgs;
import fm.icelink.SDPAttributeCreationDelegate;

public final class SendReceiveAttributeDelegate extends SDPAttributeCreationDelegate
{
  @Override
  public SDPAttribute invoke(SDPAttributeCreationArgs args)
  {
    try
    {
      return SDPAttribute.createSDPSendReceiveAttribute(args);
    }
    catch (Exception ex) {}
    return null;
  }
}
