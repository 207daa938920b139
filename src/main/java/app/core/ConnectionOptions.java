/*
 * Records two independent choices, each made of a mode flag and the source that flag selects.
 * Stream mode picks between a RecordListArgs source and a RecordSuccessArgs source. Socket mode
 * picks between a ChannelResult source and a ChannelSuccessArgs source. The public use methods
 * always set the flag and its matching source together.
 */
package app.core;

class ConnectionOptions {
    private ChannelSuccessArgs socketSource;
    private RecordListArgs connectionSource;
    private boolean streamMode;
    private RecordSuccessArgs streamSource;
    private ChannelResult configSource;
    private boolean socketMode;

    public RecordListArgs getConnectionSource() {
        return this.connectionSource;
    }

    public boolean isStreamMode() {
        return this.streamMode;
    }

    public ConnectionOptions(){
    }

    private void setConnectionSource(RecordListArgs value){
        this.connectionSource = value;
    }

    private void setStreamMode(boolean value){
        this.streamMode = value;
    }

    private void setStreamSource(RecordSuccessArgs value){
        this.streamSource = value;
    }

    private void setConfigSource(ChannelResult value){
        this.configSource = value;
    }

    private void setSocketMode(boolean value){
        this.socketMode = value;
    }

    private void setSocketSource(ChannelSuccessArgs value){
        this.socketSource = value;
    }

    /**
     * Switching modes leaves the other source of the pair in place, so the flag, not a null check,
     * tells which source is current.
     */
    public void useConnectionSource(RecordListArgs value ){
        setStreamMode(false);
        setConnectionSource(value);
    }

    public void useStreamSource(RecordSuccessArgs value){
        setStreamMode(true);
        setStreamSource(value);
    }

    public void useConfigSource(ChannelResult value){
        setSocketMode(false);
        setConfigSource(value);
    }

    public void useSocketSource(ChannelSuccessArgs value){
        setSocketMode(true);
        setSocketSource(value);
    }
}
