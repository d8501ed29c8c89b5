/*
 * Holds two generic single-method types: Action consumes a value, Func produces one with no
 * arguments.
 */
package pl.zennonex.xmag.interfejsy;

public class Delegates {
    public interface Action<T>{
        void Action(T o);
    }
    public interface Func<T>{
        T Func();
    }
}
