/*
 * Declares one method, instantiateViewHolder, which returns a raw ViewHolder.
 */
package pl.zennonex.xmag.viewholder;

import pl.zennonex.xmag.interfejsy.ViewHolder;

public interface IViewHolderFactory {
    ViewHolder instantiateViewHolder();
}
