package pl.com.ixvovo.xmag_common.model;

/**
 * Basic View. Provides {@link #setPresenter(Object)} method.
 * @param <T> presenter type
 */
public interface BaseView<T> extends MessageDisplay{
    /**
     * Links the view to its presenter of type T.
     */
    void setPresenter(T presenter);
}
