/*
 * Sends connect requests over an HttpTransportBase obtained from TransportFactory. getResponse
 * does this synchronously and sendRequest asynchronously. On the async path, the caller's callback
 * is stored on the handler under callbackKey. HttpCallbackHandler then routes completion to
 * invokeCallback, which removes the stored callback and calls it with the converted result. close
 * shuts the transport and ignores any failure.
 */
package app.core;

import fm.SingleAction;

public class HttpTransferChannel extends HttpTransferBase
{
    private String callbackKey = "fm.websync.httpMessageTransfer.callback";
    private HttpTransportBase transfer;
    
    public HttpTransferChannel(){
        this.transfer = TransportFactory.createTransfer();
    }
    
    @Override
    public DispatchMessage getResponse(final ConnectRequest request){
        final ConnectionHandler handler = super.buildHandler(request);
        return super.toConnectResult(transfer.send(handler));
    }
    
    @Override
    public void sendRequest(final ConnectRequest request, final SingleAction<DispatchMessage> callback){
        ConnectionHandler handler = super.buildHandler(request);
        // The callback travels on the handler itself, so the completion can find it without a
        // separate lookup table.
        handler.setDynamicValue(this.callbackKey, callback);
        this.transfer.sendAsync(handler, new HttpCallbackHandler(this, this));
    }
    
    void invokeCallback(DownloadResult args){
        SingleAction<DispatchMessage> callback = (SingleAction<DispatchMessage>)(SingleAction)args.getRequest().getDynamicValue(callbackKey);
        // The entry is removed before the callback runs, so the request no longer holds a
        // reference to it.
        args.getRequest().unsetDynamicValue(callbackKey);
        callback.invoke(super.toConnectResult(args));
    }
    
    @Override
    public void close(){
        try{
            this.transfer.close();
        }
        catch(final Exception ex){
        }
    }
}
