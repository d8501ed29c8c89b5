package pl.zennonex.xmag.prefs;

import android.database.sqlite.SQLiteOpenHelper;

import pl.com.ixvovo.xmag_common.view.fragment.AbsFragmentBluetoothDevices;
import pl.zennonex.xmag.dbaccess.DbHelper;

/**
 * Supplies this app's database helper to the shared Bluetooth device list.
 */
public class FragmentBluetoothDevices extends AbsFragmentBluetoothDevices {

    @Override
    protected SQLiteOpenHelper getDbHelper() {
        return DbHelper.getInstance();
    }

}
