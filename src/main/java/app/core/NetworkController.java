/*
 * Holds connection settings and event callbacks: an enabled flag, sent and received stats, five
 * event actions, a delay strategy and a noise suppression mode. The constructor sets the mode to
 * Intelligent and installs a DelayStrategy that points back at this controller, so retry delays
 * come from computeDelay. That method returns the base delay on the first attempt and doubles the
 * request's previous delay after that.
 */
package app.core;

import fm.SingleAction;

public class NetworkController extends ExtensibleBase
{
	private boolean enabled;

	public boolean isEnabled()
	{
		return this.enabled;
	}

	/**
	 * Both stats start as fresh OptionalValue instances, so their getters return non-null until a
	 * setter stores null.
	 */
	private OptionalValue sentStats = new OptionalValue();

	public OptionalValue getSentStats()
	{
		return this.sentStats;
	}

	private OptionalValue receivedStats = new OptionalValue();
	public OptionalValue getReceivedStats()
	{
		return this.receivedStats;
	}

	private SingleAction<ConnectionState> onConnected;

	public SingleAction<ConnectionState> getOnConnected()
	{
		return this.onConnected;
	}

	private SingleAction<FlagArgs> onStateChanged;

	public SingleAction<FlagArgs> getOnStateChanged()
	{
		return this.onStateChanged;
	}

	private SingleAction<EmptySuccessArgs> onCandidate;

	public SingleAction<EmptySuccessArgs> getOnCandidate()
	{
		return this.onCandidate;
	}

	private SingleAction<StreamFailureArgs> onDisconnect;

	public SingleAction<StreamFailureArgs> getOnDisconnect()
	{
		return this.onDisconnect;
	}

	private SingleAction<ConnectSuccessArgs> onRetry;

	public SingleAction<ConnectSuccessArgs> getOnRetry()
	{
		return this.onRetry;
	}

	private DefaultCodeResolver strategy;

	public DefaultCodeResolver getStrategy()
	{
		return this.strategy;
	}

	private NoiseSuppressionLevel mode;

	public NoiseSuppressionLevel getMode()
	{
		return this.mode;
	}

	public void setEnabled(boolean value)
	{
		this.enabled = value;
	}

	public void setSentStats(OptionalValue value)
	{
		this.sentStats = value;
	}
	public void setReceivedStats(OptionalValue value)
	{
		this.receivedStats = value;
	}
	public void setOnStateChanged(SingleAction<FlagArgs> value)
	{
		this.onStateChanged = value;
	}

	public void setOnRetry(SingleAction<ConnectSuccessArgs> value)
	{
		this.onRetry = value;
	}

	public void setStrategy(DefaultCodeResolver value)
	{
		this.strategy = value;
	}

	public void setMode(NoiseSuppressionLevel value)
	{
		this.mode = value;
	}

	private int computeDelay(ResolveRequest request)
	{
        // Attempt 0 gives baseDelay (500); later attempts double the previous delay, e.g. 500,
        // 1000, 2000, 4000. The product is not capped, so a previous delay above about 1.07
        // billion wraps negative in int arithmetic.
        if (request.getAttempt() == 0)
		{
			return baseDelay;
		}
		else
		{
            return request.getPreviousDelay() * 2;
		}
	}

	// Gives DelayStrategy access to the private delay computation.
	static int delayFor(NetworkController controller, ResolveRequest request)
	{
		return controller.computeDelay(request);
	}

	/**
	 * Field initializers run before the constructor body, so baseDelay is already 500 when the
	 * strategy is installed.
	 */
	private int baseDelay = 500;

	public NetworkController()
	{
		super();
		this.setMode(NoiseSuppressionLevel.Intelligent);
		this.setStrategy(new DelayStrategy(this, this));
	}
}
