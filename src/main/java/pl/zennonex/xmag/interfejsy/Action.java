/*
 * A single-method callback that takes one value of type T and returns nothing.
 */
package pl.zennonex.xmag.interfejsy;

public interface  Action<T>{
    void Action(T o);
}
