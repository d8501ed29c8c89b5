/*
 * Supplies the Bluetooth device fragment inherited from its parent class with the shared database
 * helper from DbHelperSingleton.
 */
package pl.com.ixvovo.xmag_common.view.fragment;

import android.database.sqlite.SQLiteOpenHelper;

import pl.com.ixvovo.xmag_common.model.DbHelperSingleton;

public class FragmentBluetoothDevices extends AbsFragmentBluetoothDevices {

    protected SQLiteOpenHelper getDbHelper() {
        return DbHelperSingleton.getInstance();
    }

}
