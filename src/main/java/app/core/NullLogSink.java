package app.core;

/**
 * Callback that discards every call; owner is stored but not read here.
 */
class NullLogSink implements ResultCallback{
    final ChatMessageHandler owner;
        
    NullLogSink(final ChatMessageHandler owner){
        this.owner = owner;
    }
    
    @Override
    public void log(){
    }
    @Override
    public void log(final String message){
    }
    @Override
    public void log(final Object result){
    }
}
