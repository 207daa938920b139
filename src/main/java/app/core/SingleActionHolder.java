/*
 * Pairs a SyncMessage target with a SingleAction callback that takes an OperationResult; both are
 * mutable and null until set.
 */
package app.core;

import fm.SingleAction;

public class SingleActionHolder extends StateBase {

	private SingleAction<OperationResult> action;

	public SingleAction<OperationResult> getAction() {
		return this.action;
	}

	private SyncMessage target;

	public SyncMessage getTarget() {
		return this.target;
	}

	public void setAction(SingleAction<OperationResult> value) {
		this.action = value;
	}

	public void setTarget(SyncMessage value) {
		this.target = value;
	}

}
