/*
 * Contract for a data source that returns a single object through get().
 */
package pl.com.ixvovo.xmag_common.dao;

public interface SingleObjectDao<T> {
    T get();
}
