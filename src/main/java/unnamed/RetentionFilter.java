package unnamed;

/**
 * Accepts or refuses a retention level.
 */
public interface RetentionFilter<T> {
    /**
     * True to accept the level; the kind of level is left to T.
     */
    boolean matches(T retention);
}
