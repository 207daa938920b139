package fm.icelink;

/**
 * The server event a ServerEventArgs was raised for: each request or indication type has a
 * Before event (raised to RequestReceived handlers, which may cancel) and an After event (raised
 * to RequestProcessed handlers).
 */
public enum EventType
{
    BeforeBinding,
    AfterBinding,
    BeforeAllocate,
    AfterAllocate,
    BeforeRefresh,
    AfterRefresh,
    BeforeCreatePermission,
    AfterCreatePermission,
    BeforeSend,
    AfterSend,
    BeforeReceive,
    AfterReceive,
    BeforeConnect,
    AfterConnect,
    BeforeConnectionBind,
    AfterConnectionBind
}
