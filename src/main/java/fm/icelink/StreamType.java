package fm.icelink;

/**
 * The kind of media a stream carries.
 */
public enum StreamType
{
    Audio,
    Video,
    Text,
    Application,
    Message
}
