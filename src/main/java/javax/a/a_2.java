package javax.a;

/**
 * Supplies instances of {@code T}.
 */

public interface a_2<T> {
    /**
     * Called once per needed instance; the implementation decides whether it is fresh or shared.
     */
    T b();
}
