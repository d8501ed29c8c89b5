/*
 * Contract for presenters: an executor for background tasks and a start call.
 */
package pl.com.ixvovo.xmag_common.model;

import java.util.concurrent.Executor;

public interface BasePresenter {
    Executor getTaskExecutor();

    void start();
}
