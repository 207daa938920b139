package fm.icelink;

/**
 * The association states are kept as numbers: 1 CLOSED, 2 COOKIE_WAIT, 3 COOKIE_ECHOED,
 * 4 ESTABLISHED, 5 SHUTDOWN_PENDING, 6 SHUTDOWN_SENT, 7 SHUTDOWN_RECEIVED, 8 SHUTDOWN_ACK_SENT.
 */
class SCTPStates
{
	/**
	 * DATA goes out in ESTABLISHED, and goes on in SHUTDOWN_PENDING and SHUTDOWN_RECEIVED until
	 * all that was queued is acknowledged.
	 */
	public static boolean canSendDataChunksInState(int state)
	{
		return state == 4 || state == 5 || state == 7;
	}
}
