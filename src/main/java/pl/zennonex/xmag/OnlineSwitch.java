/*
 * A switch whose toggles drive the server session: checking calls SerwerGtConnection.requestLogin
 * and unchecking calls requestLogout. setCheckedWithoutTriggeringEvent detaches the listener while
 * it changes state, so code can show the connection status without sending those requests.
 */
package pl.zennonex.xmag;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import pl.zennonex.xmag.activity.BaseActivity;
import pl.zennonex.xmag.dbaccess.SerwerGtConnection;

public class OnlineSwitch extends SwitchCompat {

    private CompoundButton.OnCheckedChangeListener mListener;

    public OnlineSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }

    private void initialize() {
        mListener = (buttonView, isChecked) -> {
            // getContext() is cast to BaseActivity, so a context of any other kind makes this cast
            // throw ClassCastException.
            if (isChecked)
                SerwerGtConnection.requestLogin((BaseActivity)getContext(), 3);
            else
                SerwerGtConnection.requestLogout(getContext(), 1, null);
        };

        setOnCheckedChangeListener(mListener);
    }

    public void setCheckedWithoutTriggeringEvent(boolean isChecked) {
        setOnCheckedChangeListener(null);
        setChecked(isChecked);
        setOnCheckedChangeListener(mListener);
    }
}
