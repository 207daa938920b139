/*
 * Routes an asynchronous transfer completion back into the target channel. invoke casts its
 * argument to DownloadResult, and handleTransfer calls invokeCallback on the target. Any exception
 * from that call is dropped and does not leave invoke.
 */
package app.core;

import fm.SingleAction;

class HttpCallbackHandler extends SingleAction{
    final HttpTransferChannel owner;
    final HttpTransferChannel target;
        
    HttpCallbackHandler(final HttpTransferChannel owner, final HttpTransferChannel target){
        this.owner = owner;
        this.target = target;
    }
    
    @Override
    public void invoke(final Object result){
        handleTransfer((DownloadResult)result);
    }
    
    public void handleTransfer(final DownloadResult e){
        try{
            this.target.invokeCallback(e);
        }
        catch(final Exception ex){
        }
    }
}
