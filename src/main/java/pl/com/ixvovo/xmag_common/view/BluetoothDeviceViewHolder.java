/*
 * Shows a BluetoothDevice's name and hardware address in a list row, using the two TextViews
 * cached by SetViews.
 */
package pl.com.ixvovo.xmag_common.view;

import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.TextView;

import pl.com.ixvovo.xmag_common.R;

public class BluetoothDeviceViewHolder implements AbstractListPreference.ViewHolder<BluetoothDevice> {

    private TextView mDeviceName;
    private TextView mDeviceMac;

    public BluetoothDeviceViewHolder() {
    }

    @Override
    public void SetViews(final View v) {
        mDeviceName = (TextView) v.findViewById(R.id.LI_device_name);
        mDeviceMac = (TextView) v.findViewById(R.id.LI_device_mac);
    }

    @Override
    public void SetValues(final int layout, final BluetoothDevice o, final int position) {

        // getName may return null when the device name is not known.
        mDeviceName.setText(o.getName());
        mDeviceMac.setText(o.getAddress());
    }
}
