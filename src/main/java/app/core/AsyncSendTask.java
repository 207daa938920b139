/*
 * Runs one blocking HttpTransport.doSend off the caller's thread and hands the DownloadResult to
 * the callback. Any Exception becomes a DownloadResult for the same request carrying the error, so
 * the callback is invoked in both cases.
 */
package app.core;

import fm.SingleAction;

class AsyncSendTask implements Runnable {

    final HttpTransport outer;
    final HttpTransport transport;
    final ConnectionHandler request;
    final SingleAction callback;

    AsyncSendTask(HttpTransport outer, HttpTransport httpTransport, ConnectionHandler connectionHandler, SingleAction callback) {
        this.outer = outer;
        this.transport = httpTransport;
        this.request = connectionHandler;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            DownloadResult downloadResult = this.transport.doSend(this.request);
            this.callback.invoke(downloadResult);
        } catch (Exception ex) {
            DownloadResult errResult = new DownloadResult(this.request);
            errResult.setError(ex);
            this.callback.invoke(errResult);
        }
    }
}
