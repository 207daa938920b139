package app.core;

import fm.websync.BaseSuccessArgs;

/**
 * Success arguments that also carry a text and a ClientSession payload, returned unchanged by the
 * getters.
 */
public class SuccessArgsWithData extends BaseSuccessArgs {

    String text;
    ClientSession payload;

    public SuccessArgsWithData(String text,ClientSession payload) {
        this.text = text;
        this.payload = payload;
    }
    public String getText() {
        return text;
    }
    public ClientSession getPayload(){
        return payload;
    }
}
