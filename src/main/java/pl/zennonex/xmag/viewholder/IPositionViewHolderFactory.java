/*
 * Declares one method, instantiateViewHolder, which returns a PositionViewHolder.
 */
package pl.zennonex.xmag.viewholder;

import pl.zennonex.xmag.interfejsy.PositionViewHolder;

public interface IPositionViewHolderFactory {
    PositionViewHolder instantiateViewHolder();
}
