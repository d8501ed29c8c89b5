package pl.com.ixvovo.xmag_common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.server_api.ConnectionStatus;

/**
 * Switch whose checked state always follows the connection status reported by the listener, not
 * the user's tap. A tap only triggers login, logout or a prompt.
 */
public class OnlineSwitch extends SwitchCompat {
    private OnlineSwitchListener mOnlineSwitchListener;
    private CompoundButton.OnCheckedChangeListener mListener;

    public interface OnlineSwitchListener {
        /**
         * Gets current networking status to properly handle switch event
         *
         * @return current connection status
         */
        ConnectionStatus getNetworkingStatus();

        /**
         * Checks if authentication data is available. Return true when can process login request
         *
         * @return true if login data is available, false otherwise
         */
        boolean isLoginDataAvailable();

        /**
         * Initiates login process
         */
        void requestLogin();

        /**
         * Prompts user to provide authentication data
         *
         * @param redirectAction Action to be executed after successful login
         */
        void promptLoginNeeded(String redirectAction);

        /**
         * Initiates logout process
         */
        void requestLogout();

    }

    public OnlineSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Until this is called, no change listener is installed, so toggling the switch does nothing.
     */
    public void setListener(OnlineSwitchListener listener) {


        mOnlineSwitchListener = listener;
        // Local listener is used to properly handle switch icon and perform login/logout action
        mListener = (btn, isChecked) -> {
            // The listener is dereferenced on every toggle, so a null listener throws here. The
            // tapped state is thrown away: the switch is reset to on only for CONNECTED or
            // DURING_DISCONNECTING.
            ConnectionStatus status = mOnlineSwitchListener.getNetworkingStatus();
            // Make sure that we always have proper icon set
            btn.setChecked(status == ConnectionStatus.CONNECTED || status == ConnectionStatus.DURING_DISCONNECTING);
            // Order matters. Logout is checked first so it never needs login data. Missing login
            // data prompts the user before any login is attempted. DURING_DISCONNECTING with login
            // data available takes no action.
            if (status == ConnectionStatus.CONNECTED) {
                // Currently connected, so the switch requests logout
                mOnlineSwitchListener.requestLogout();
            } else if (!mOnlineSwitchListener.isLoginDataAvailable()) {
                // Prompt user to provide authentication data
                mOnlineSwitchListener.promptLoginNeeded(null);
            } else if (status == ConnectionStatus.DISCONNECTED || status == ConnectionStatus.OFFLINE_MODE) {
                // Initiate process of logging into the application
                mOnlineSwitchListener.requestLogin();
            } else if (isChecked && status == ConnectionStatus.DURING_CONNECTING) {
                // Notify user login status
                Toast.makeText(getContext(), R.string.already_connecting, Toast.LENGTH_SHORT).show();
            }
        };
        setOnCheckedChangeListener(mListener); // Replace listener
    }

    /**
     * The change listener is detached around setChecked so a programmatic update never starts a
     * login or logout.
     */
    public synchronized void setCheckedWithoutTriggeringEvent(boolean state) {
        // Remove listener to prevent from firing event
        setOnCheckedChangeListener(null);
        // Update status icon
        setChecked(state);
        // Restore listener
        setOnCheckedChangeListener(mListener);
    }


}
