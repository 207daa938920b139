/*
 * Holds the settings for joining chat channels: the channel names, a tag, and optional callbacks
 * for join results and for users joining or leaving. Channels pass through Extensible's shared
 * helpers on both set and get. The tag has no field of its own; it lives as a JSON string in the
 * inherited extension store under the key "fm.tag". The constructor sets channels before the tag,
 * so if sharedSetChannels throws, no tag is written.
 */
package app.core;

import fm.SingleAction;
import fm.websync.Extensible;
import fm.websync.chat.JoinFailureArgs;
import fm.websync.chat.JoinReceiveArgs;
import fm.websync.chat.JoinSuccessArgs;
import fm.websync.chat.UserJoinArgs;
import fm.websync.chat.UserLeaveArgs;

public class ChannelJoinRequest extends ExtensibleBase {

  private SingleAction<ChannelMember> memberHandler;
  private SingleAction<ChatUserRequest> requestHandler;
  private SingleAction<UserClientLeaveArgs> replyHandler;
  private SingleAction<UserJoinArgs> userJoinHandler;
  private SingleAction<JoinFailureArgs> joinFailureHandler;
  private SingleAction<JoinReceiveArgs> joinReceiveHandler;
  private SingleAction<UserLeaveArgs> userLeaveHandler;
  private SingleAction<JoinSuccessArgs> joinSuccessHandler;
  private String channelId;
  private String userName;

  /**
   * Package-private, so same-package code can assign it without going through sharedSetChannels.
   */
  String[] channels;


  public String getChannel(){
    // Derives a single channel from the stored array through Extensible's shared helper.
    return Extensible.sharedGetChannel(this.channels);
  }


  public String[] getChannels(){
    return Extensible.sharedGetChannels(this.channels);
  }


  public SingleAction<ChannelMember> getMemberHandler() {
    return this.memberHandler;
  }


  public SingleAction<JoinFailureArgs> getJoinFailureHandler(){
    return joinFailureHandler;
  }

  public SingleAction<JoinReceiveArgs> getJoinReceiveHandler(){
    return joinReceiveHandler;
  }

  public SingleAction<JoinSuccessArgs> getJoinSuccessHandler(){
    return joinSuccessHandler;
  }

  public SingleAction<ChatUserRequest> getRequestHandler() {
    return this.requestHandler;
  }

  public SingleAction<UserClientLeaveArgs> getReplyHandler() {
    return this.replyHandler;
  }

  public SingleAction<UserJoinArgs> getUserJoinHandler(){
    return userJoinHandler;
  }

  public SingleAction<UserLeaveArgs> getUserLeaveHandler(){
    return userLeaveHandler;
  }

  public String getTag() {
    // Parses the stored JSON twice and falls back to StringUtils.defaultText when the parse yields
    // null, so callers never get null from here.
    return (JsonUtil.parseString(super.getExtensionValueJson("fm.tag")) != null) ? JsonUtil.parseString(super.getExtensionValueJson("fm.tag")) : StringUtils.defaultText;
  }

  public String getChannelId() {
    return this.channelId;
  }

  public String getUserName(){
    return this.userName;
  }

  public ChannelJoinRequest(String[] channels, String tag)
          throws Exception
  {
    setChannels(channels);
    setTag(tag);
  }

  public void setChannels(String[] value)
          throws Exception{
    // Any exception from the shared helper propagates to the caller and leaves the previous array
    // in place.
    this.channels = Extensible.sharedSetChannels(value);
  }

  public void setJoinFailureHandler(SingleAction<JoinFailureArgs> value)
  {
    this.joinFailureHandler = value;
  }

  public void setJoinReceiveHandler(SingleAction<JoinReceiveArgs> value)
  {
    this.joinReceiveHandler = value;
  }

  public void setJoinSuccessHandler(SingleAction<JoinSuccessArgs> value)
  {
    this.joinSuccessHandler = value;
  }

  public void setUserJoinHandler(SingleAction<UserJoinArgs> value)
  {
    this.userJoinHandler = value;
  }

  public void setUserLeaveHandler(SingleAction<UserLeaveArgs> value)
  {
    this.userLeaveHandler = value;
  }

  public void setTag(String value)
  {
    // A null tag is replaced by StringUtils.defaultText before encoding, so null is never written.
    super.setExtensionValueJson("fm.tag", JsonUtil.toJsonString((value != null) ? value : StringUtils.defaultText), false);
  }

  public void setChannelId(String channelId) {
    this.channelId = channelId;
  }

  public void setUserName(String userName){
    this.userName = userName;
  }
}
