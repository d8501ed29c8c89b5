/*
 * Fills a row with a Bluetooth device's name and hardware address. SetViews must be called before
 * SetValues, because it resolves the two TextViews that SetValues writes into. Both values are
 * shown exactly as the device object returns them.
 */
package pl.zennonex.xmag.viewholder;

import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.TextView;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.interfejsy.ViewHolder;

public class BluetoothDeviceViewHolder implements ViewHolder<BluetoothDevice> {
    private TextView mDeviceName;
    private TextView mDeviceMac;

    @Override
    public void SetValues(int layoutId, BluetoothDevice dokument, int parent) {
        mDeviceName.setText(dokument.getName());
        mDeviceMac.setText(dokument.getAddress());
    }

    @Override
    public void SetViews(View parentView) {
        mDeviceName = parentView.findViewById(R.id.LI_device_name);
        mDeviceMac = parentView.findViewById(R.id.LI_device_mac);
    }
}
