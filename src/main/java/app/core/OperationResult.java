/*
 * Holds an operation's outcome: an optional exception, whose numeric code ErrorResult derives, and
 * an array of SyncMessage results.
 */
package app.core;

public class OperationResult extends StateBase {

	private Exception error;

	public int getErrorCode() {
		return ErrorResult.getErrorCode(getError());
	}

	public Exception getError() {
		return this.error;
	}

	public SyncMessage getFirstResult() {
		// A null or empty array gives null instead of an exception; after setResult(x) the array
		// has one element, so this returns x.
		if (getResults() == null || ArrayUtil.lengthOf(getResults()) == 0) {
			return null;
		}
		return getResults()[0];
	}

	private SyncMessage[] results;

	public SyncMessage[] getResults() {
		return this.results;
	}

	public void setError(Exception value) {
		this.error = value;
	}

	public void setResult(SyncMessage value) {
		setResults(new SyncMessage[] {
				value });
	}

	public void setResults(SyncMessage[] value) {
		this.results = value;
	}

}
