/*
 * Generic source of a value of type T, read through get.
 */
package pl.com.ixvovo.scanner;

public interface Supplier<T> {
    T get();
}
