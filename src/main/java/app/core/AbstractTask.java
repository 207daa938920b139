/*
 * Abstract base extending BaseObject with a protected no-argument constructor and no other
 * members.
 */
package app.core;

public abstract class AbstractTask
    extends BaseObject
{
    protected AbstractTask()
    {
    }
}
