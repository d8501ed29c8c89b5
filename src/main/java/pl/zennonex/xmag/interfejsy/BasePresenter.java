/*
 * Common presenter root; start is the single entry point each presenter contract here inherits.
 */
package pl.zennonex.xmag.interfejsy;

public interface BasePresenter {
    void start();
}
