/*
 * Per-request options shared by request types: a timeout, a URL, a retry flag and a synchronous
 * flag, on top of Extensible's extension values. The constructor gives the timeout and the
 * synchronous flag empty nullable wrappers, so their getters return an unset value rather than
 * null until a setter replaces them.
 */
package app.core;

import fm.NullableBoolean;
import fm.NullableInteger;
import fm.websync.Extensible;

public abstract class ExtensibleBase extends Extensible {
    private NullableInteger _requestTimeout;
    
    public NullableInteger getRequestTimeout() { return this._requestTimeout; }
    public void setRequestTimeout(NullableInteger value) { this._requestTimeout = value; }
    
    private String _requestUrl;
    public String getRequestUrl() { return this._requestUrl; }
    public void setRequestUrl(String value) { this._requestUrl = value; }
    
    private boolean _isRetry;
    public boolean getIsRetry() { return this._isRetry; }
    public void setIsRetry(boolean value) { this._isRetry = value; }
    
    private NullableBoolean _synchronous;
    public NullableBoolean getSynchronous() { return this._synchronous; }
    public void setSynchronous(NullableBoolean value) { this._synchronous = value; }
    
    public ExtensibleBase() {
        this._requestTimeout = new NullableInteger();
        this._synchronous = new NullableBoolean();
    }
    
}
