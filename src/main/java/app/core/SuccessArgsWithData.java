package app.core;

import fm.websync.BaseSuccessArgs;

/**
 * Success arguments that also carry a text and a HeaderValue payload, returned unchanged by the
 * getters.
 */
public class SuccessArgsWithData extends BaseSuccessArgs {

    String text;
    HeaderValue payload;

    public SuccessArgsWithData(String text,HeaderValue payload) {
        this.text = text;
        this.payload = payload;
    }
    public String getText() {
        return text;
    }
    public HeaderValue getPayload(){
        return payload;
    }
}
