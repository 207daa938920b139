package app.core;

class ConnectionOptions {
    private StreamEvent socketSource;
    private DataEvent connectionSource;
    private boolean streamMode;
    private MediaEvent streamSource;
    private TrackEvent configSource;
    private boolean socketMode;

    public DataEvent getConnectionSource() {
        return this.connectionSource;
    }

    public boolean isStreamMode() {
        return this.streamMode;
    }

    public ConnectionOptions(){
    }

    private void setConnectionSource(DataEvent value){
        this.connectionSource = value;
    }

    private void setStreamMode(boolean value){
        this.streamMode = value;
    }

    private void setStreamSource(MediaEvent value){
        this.streamSource = value;
    }

    private void setConfigSource(TrackEvent value){
        this.configSource = value;
    }

    private void setSocketMode(boolean value){
        this.socketMode = value;
    }

    private void setSocketSource(StreamEvent value){
        this.socketSource = value;
    }

    /**
     * Clears stream mode; a stream source set earlier stays stored, and only the flag changes.
     */
    public void useConnectionSource(DataEvent value ){
        setStreamMode(false);
        setConnectionSource(value);
    }

    /**
     * Sets stream mode, so isStreamMode reports whichever of this and useConnectionSource ran
     * last.
     */
    public void useStreamSource(MediaEvent value){
        setStreamMode(true);
        setStreamSource(value);
    }

    /**
     * Socket mode is a separate flag from stream mode, and this pair of methods sets it on its
     * own.
     */
    public void useConfigSource(TrackEvent value){
        setSocketMode(false);
        setConfigSource(value);
    }

    public void useSocketSource(StreamEvent value){
        setSocketMode(true);
        setSocketSource(value);
    }
}
