/*
 * Holds one optional callback for a disconnect request. The callback takes a TaskFailure and stays
 * null until it is set.
 */
package app.core;

import fm.SingleAction;

public class DisconnectRequest extends ExtensibleBase
{
    private SingleAction<TaskFailure> callback;
    
    public SingleAction<TaskFailure> getCallback(){
        return this.callback;
    }
    
    public void setCallback(final SingleAction<TaskFailure> callback){
        this.callback = callback;
    }
}
