/*
 * Declares a class that holds one Context field and has no methods.
 */
package pl.zennonex.xmag.dialog;

import android.content.Context;

public class DialogServerLogin {

    private Context mContext;
}
