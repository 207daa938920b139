package app.core;

import fm.SingleAction;

/**
 * Sends Bayeux messages in one HTTP request (a POST of a JSON array) and reads the reply's array.
 */
public abstract class HttpTransferBase {

    public abstract DispatchMessage getResponse(ConnectRequest request);

    public abstract void sendRequest(ConnectRequest request, SingleAction<DispatchMessage> callback);

    public abstract void close();

    protected ConnectionHandler buildHandler(ConnectRequest request) {
        ConnectionHandler handler = new ConnectionHandler();
        handler.setUrl(request.getUrl());
        handler.setMethod(ConnectionHandler.HttpMethod.Post);
        handler.setTimeout(request.getTimeout());
        handler.getHeaders().put("Content-Type", "application/json");
        if (request.getParameters() != null) {
            handler.getHeaders().putAll(request.getParameters());
        }
        handler.setPlainBody(BayeuxMessage.toJsonArray(request.getMessages()));
        handler.setPayload(request);
        handler.setRequestCallback(request.getSuccessHandler());
        handler.setResponseCallback(request.getFailureHandler());
        return handler;
    }

    /**
     * A transfer error or a reply that is not a message array becomes the result's error.
     */
    protected DispatchMessage toConnectResult(DownloadResult result) {
        ConnectRequest request = (ConnectRequest) result.getRequest().getPayload();
        DispatchMessage response = new DispatchMessage(request);
        response.setParameters(result.getHeaders());
        if (result.getError() != null) {
            response.setError(result.getError());
            return response;
        }
        try {
            String text = result.getKey();
            if (text == null && result.getData() != null) {
                text = CryptoProvider.getInstance().getString(result.getData(), 0, result.getData().length);
            }
            BayeuxMessage[] messages = BayeuxMessage.parseMessages(text);
            if (messages == null) {
                throw new Exception("Invalid response: " + text);
            }
            response.setMessages(messages);
        }
        catch (Exception ex) {
            response.setError(ex);
        }
        return response;
    }
}
