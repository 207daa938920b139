package app.core;

public class ValueHolder3 extends ValueHolder2<ReconnectAdvice> {

	public ValueHolder3() {
		super();
	}

	public ValueHolder3(ReconnectAdvice value) {
		super(value);
	}

	/**
	 * Returns the inherited value typed as ReconnectAdvice.
	 */
	public ReconnectAdvice getValue() {
		return value;
	}
	
}
