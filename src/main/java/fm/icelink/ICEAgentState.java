package fm.icelink;

/**
 * Where an ICE agent stands: Inactive before checks and after a disconnect, Running while checks go
 * on, Completing once a pair is nominated, Completed after final processing, Failed when a stream
 * fails.
 */
enum ICEAgentState
{
    Inactive,
    Running,
    Completing,
    Completed,
    Failed
}
