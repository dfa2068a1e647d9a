package unnamed;

/**
 * A list of items of type T whose derived lists are of type S.
 */
public interface ListBase<T, S> extends Iterable<T> {
    int size();
}
