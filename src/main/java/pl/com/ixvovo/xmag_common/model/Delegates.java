/*
 * Groups small callback interfaces for passing actions and value suppliers.
 */
package pl.com.ixvovo.xmag_common.model;

public class Delegates {
	public interface Consumer<T> {
		void accept(T t);
	}

	public interface NoParamAction {
		void Action();
	}

	public interface Supplier<T> {
		T get();
	}
}
