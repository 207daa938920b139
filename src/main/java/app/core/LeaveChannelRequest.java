/*
 * Holds the settings for leaving chat channels: channel names kept through Extensible's shared
 * helpers, a tag stored as JSON under the extension key "fm.tag", and optional success and failure
 * callbacks. The constructor sets channels before the tag, so if the channel helper throws, no tag
 * is written.
 */
package app.core;

import fm.SingleAction;
import fm.websync.Extensible;
import fm.websync.chat.LeaveFailureArgs;
import fm.websync.chat.LeaveSuccessArgs;

public class LeaveChannelRequest extends ExtensibleBase {

  private SingleAction<LeaveArgs> leaveHandler;
  private SingleAction<LeaveFailureArgs> leaveFailureHandler;
  private SingleAction<LeaveSuccessArgs> leaveSuccessHandler;

  String[] channels;

  public String getChannel() {
    return Extensible.sharedGetChannel(this.channels);
  }

  public String[] getChannels() {
    return Extensible.sharedGetChannels(this.channels);
  }

  public SingleAction<LeaveArgs> getLeaveHandler() {
    return this.leaveHandler;
  }


  public SingleAction<LeaveFailureArgs> getLeaveFailureHandler() {
    return leaveFailureHandler;
  }

  public SingleAction<LeaveSuccessArgs> getLeaveSuccessHandler() {
    return leaveSuccessHandler;
  }

  public String getTag() {
    // Falls back to StringUtils.defaultText when the stored JSON parses to null.
    return (JsonUtil.parseString(super.getExtensionValueJson("fm.tag")) != null) ? JsonUtil.parseString(super.getExtensionValueJson("fm.tag")) : StringUtils.defaultText;
  }

  public LeaveChannelRequest(String[] channels, String tag)
    throws Exception {
    setChannels(channels);
    setTag(tag);
  }

  public void setChannels(String[] value) throws Exception {
    // An exception from the helper propagates and keeps the earlier array.
    this.channels = Extensible.sharedSetChannels(value);
  }

  public void setLeaveFailureHandler(SingleAction<LeaveFailureArgs> value)
  {
    this.leaveFailureHandler = value;
  }

  public void setLeaveSuccessHandler(SingleAction<LeaveSuccessArgs> value)
  {
    this.leaveSuccessHandler = value;
  }



  public void setTag(String value)
  {
    // Null is replaced by StringUtils.defaultText before encoding.
    super.setExtensionValueJson("fm.tag", JsonUtil.toJsonString((value != null) ? value : StringUtils.defaultText), false);
  }
}
