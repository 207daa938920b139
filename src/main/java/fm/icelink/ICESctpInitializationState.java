package fm.icelink;

/**
 * How far a component's SCTP association set-up has come.
 */
enum ICESctpInitializationState
{
    Inactive,
    Running,
    Finished,
    Failed
}
