package fm.icelink;

/**
 * The state of a component's check list (RFC 5245 5.7.4).
 */
enum ICECheckListState
{
    Running,
    Completed,
    Failed
}
