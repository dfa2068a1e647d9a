/*
 * A list that never holds items: its size is always zero and its iterator is empty.
 */
package unnamed;

import java.util.Collections;
import java.util.Iterator;

/**
 * A list with no items.
 */
public class EmptyListBase<T, S> implements ListBase<T, S> {
    @Override
    public int size() {
        return 0;
    }

    @Override
    public Iterator<T> iterator() {
        return Collections.emptyIterator();
    }
}
