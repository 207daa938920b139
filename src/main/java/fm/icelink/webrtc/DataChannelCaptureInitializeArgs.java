package fm.icelink.webrtc;

/** DataChannelCaptureProvider.initialize event arguments (a data channel needs no capture settings). */
public class DataChannelCaptureInitializeArgs
{
}
