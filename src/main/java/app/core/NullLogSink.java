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
    public void ˊ(){
    }
    @Override
    public void ˊ(final String message){
    }
    @Override
    public void ˊ(final Object result){
    }
}
