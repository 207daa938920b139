package fm.icelink.webrtc;

/** DataChannelRenderProvider.initialize event arguments (a data channel needs no render settings). */
public class DataChannelRenderInitializeArgs
{
}
