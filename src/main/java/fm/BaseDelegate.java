package fm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base of the delegates that can be combined: merge gives a delegate that calls both sides in
 * order, and split takes a delegate out of such a combination again.
 */
public abstract class BaseDelegate<T extends BaseDelegate<T>>
{
    // The delegates a combined delegate calls; null for a plain one.
    private List<T> delegates;

    /**
     * Creates an empty delegate whose invoke calls each of getDelegates() in turn.
     */
    protected abstract T createCombined();

    /**
     * The delegates that one call of this delegate runs, in order.
     */
    @SuppressWarnings("unchecked")
    protected List<T> getDelegates()
    {
        return delegates == null ? Collections.singletonList((T) this) : delegates;
    }

    public T merge(T that)
    {
        ArrayList<T> list = new ArrayList<T>(getDelegates());
        list.addAll(((BaseDelegate<T>) that).getDelegates());
        return combine(list);
    }

    /**
     * Removes the last occurrence of each delegate of that. Returns null when none is left.
     */
    public T split(T that)
    {
        ArrayList<T> list = new ArrayList<T>(getDelegates());
        for (T delegate : ((BaseDelegate<T>) that).getDelegates())
        {
            int index = list.lastIndexOf(delegate);
            if (index >= 0)
            {
                list.remove(index);
            }
        }
        return combine(list);
    }

    private T combine(List<T> list)
    {
        if (list.isEmpty())
        {
            return null;
        }
        if (list.size() == 1)
        {
            return list.get(0);
        }
        T combined = createCombined();
        ((BaseDelegate<T>) combined).delegates = list;
        return combined;
    }
}
