/*
 * The completion action that doSendWithCallback hands to doSendAsync: it casts the finished result
 * to DownloadResult and passes it to the transport's handleResponse, which decrypts it and runs
 * the stored callback.
 */
package app.core;

import fm.SingleAction;

class ResponseHandler extends SingleAction {
    final HttpTransport outer;
    final HttpTransport transport;

    ResponseHandler(HttpTransport thisOuter, HttpTransport httpTransport) {
        super();
        this.outer = thisOuter;
        this.transport = httpTransport;
    }

    @Override
    public void invoke(Object param) {
        DownloadResult downloadResult = (DownloadResult) param;
        handleResponse(downloadResult);
    }

    public void handleResponse(DownloadResult downloadResult) {
        this.transport.handleResponse(downloadResult);
    }
}
