/*
 * Holds an optional ReconnectAdvice and exposes the inherited value field through getValue.
 */
package app.core;

public class ReconnectAdviceBox extends NullableValue<ReconnectAdvice> {

	public ReconnectAdviceBox() {
		super();
	}

	public ReconnectAdviceBox(ReconnectAdvice value) {
		super(value);
	}

	public ReconnectAdvice getValue() {
		return value;
	}
	
}
