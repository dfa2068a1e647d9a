package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * A list read by index. Subclasses give its size and items and wrap a derived list in their own
 * list type. Not generic: its items are returned as Object and the iterator is raw.
 */
public abstract class AbstractListBase {
    public abstract int size();

    public abstract Object get(int index);

    protected abstract ListBase wrapList(List list);

    public Iterator iterator() {
        return new Iterator() {
            private int index = 0;

            @Override
            public boolean hasNext() {
                return index < size();
            }

            @Override
            public Object next() {
                if (!hasNext())
                    throw new NoSuchElementException();
                // The index advances before get runs, so an exception from get still skips that
                // position.
                return get(index++);
            }
        };
    }
}
