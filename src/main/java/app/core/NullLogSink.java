/*
 * A ResultCallback whose failure and both result callbacks do nothing. It keeps a
 * ChatMessageHandler owner that no method reads.
 */
package app.core;

class NullLogSink implements ResultCallback{
    final ChatMessageHandler owner;
        
    NullLogSink(final ChatMessageHandler owner){
        this.owner = owner;
    }
    
    @Override
    public void onFailure(){
    }
    @Override
    public void onResult(final String message){
    }
    @Override
    public void onResult(final Object result){
    }
}
