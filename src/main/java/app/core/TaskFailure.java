/*
 * A result that carries the Exception that caused a task to fail, stored through setError.
 */
package app.core;

public class TaskFailure extends ResultBase
{
    private Exception error;
    
    public void setError(final Exception exception){
        this.error = exception;
    }
}
