/*
 * Returns 0 for every request and never reads the request.
 */
package app.core;

public class DefaultCodeResolver {


    public Integer resolve(ResolveRequest resolveRequest)
    {
        return 0;
    }
}
