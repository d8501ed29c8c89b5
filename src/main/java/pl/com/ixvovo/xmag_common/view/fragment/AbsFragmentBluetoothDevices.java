/*
 * Lists the paired Bluetooth devices and, on a tap, saves the chosen device's address as
 * "pref_printer_mac" in the settings of the database named by the activity's "entity_db_name"
 * extra, then goes back. The list is reloaded in onStart, from the refresh button, and after the
 * BLUETOOTH_CONNECT permission is granted. mDataList is shared with the adapter and is indexed
 * directly on a click, so refreshBluetoothDevices changes it in place and then notifies the
 * adapter.
 */
package pl.com.ixvovo.xmag_common.view.fragment;

import android.Manifest;
import android.app.ListFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.model.Debounce;
import pl.com.ixvovo.xmag_common.view.BluetoothDeviceViewHolder;
import pl.com.ixvovo.xmag_common.view.SimpleTwoColorArrayAdapter;

public class AbsFragmentBluetoothDevices extends ListFragment {

	BluetoothAdapter mBluetoothAdapter;
	SimpleTwoColorArrayAdapter<BluetoothDevice> mAdapter;
	List<BluetoothDevice> mDataList;
	private String mCurrentDb;

	/**
	 * An empty Bundle is set so getArguments is not null for this fragment.
	 */
	public AbsFragmentBluetoothDevices() {
		setArguments(new Bundle());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Setup is skipped while the activity is finishing, which leaves the adapter fields null.
		if (getActivity().isFinishing())
			return;

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		mDataList = new ArrayList<>();
		mAdapter = new SimpleTwoColorArrayAdapter<>(getActivity(), mDataList, R.layout.list_item_bluetooth_device, BluetoothDeviceViewHolder::new,
				R.color.grey_300, R.color.grey_50);
		getListView().setAdapter(mAdapter);

		registerForContextMenu(getListView());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.list_fragment_with_add_button, container, false);
		FloatingActionButton fab = v.findViewById(R.id.fab_add);
		fab.setImageResource(R.drawable.ic_autorenew_white_24dp);
		// The refresh runs only when Debounce.debounce() returns true.
		fab.setOnClickListener(v1 -> {
			if (Debounce.debounce())
				refreshBluetoothDevices();
		});
		return v;
	}

	/**
	 * Before Android 12 (API level S), BLUETOOTH_CONNECT is not a runtime permission, so it counts
	 * as granted.
	 */
	private boolean hasBluetoothPermission() {
		return android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.S
				|| ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
	}


	@Override
	public void onStart() {
		super.onStart();

		// The database name is read again on each start, so a new intent extra takes effect.
		mCurrentDb = getActivity().getIntent().getStringExtra("entity_db_name");
		refreshBluetoothDevices();
	}

	/**
	 * The checks run in this order: no adapter, then missing permission, then Bluetooth off; each
	 * one shows a toast and leaves the list as it was. A missing permission also starts a request
	 * whose result comes back in onRequestPermissionsResult.
	 */
	private void refreshBluetoothDevices() {
		if (mBluetoothAdapter == null) {
			Toast.makeText(getActivity(), R.string.bluetooth_not_available, Toast.LENGTH_SHORT).show();
			return;
		}
		if (!hasBluetoothPermission()) {
			requestPermissions(new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 0);
			Toast.makeText(getActivity(), R.string.no_bluetooth_permission, Toast.LENGTH_SHORT).show();
			return;
		}
		if (!mBluetoothAdapter.isEnabled()) {
			Toast.makeText(getActivity(), R.string.please_enable_bluetooth, Toast.LENGTH_SHORT).show();
			return;
		}
		mDataList.clear();
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		mDataList.addAll(pairedDevices);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The loop is bounded by the shorter of the two arrays, and the request code is not
		// checked. The first granted BLUETOOTH_CONNECT refreshes the list once; a denial does
		// nothing.
		for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
			if (permissions[i].equals(Manifest.permission.BLUETOOTH_CONNECT)
					&& grantResults[i] == PackageManager.PERMISSION_GRANTED) {
				refreshBluetoothDevices();
				return;
			}
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// With a null or empty database name nothing is saved, but the screen still goes back.
		if (mCurrentDb != null && !mCurrentDb.isEmpty()) {
			DbSettingsProvider dbSettingsProvider = new DbSettingsProvider(getActivity(), mCurrentDb);
			dbSettingsProvider.setString("pref_printer_mac", mDataList.get(position).getAddress());
			Toast.makeText(getActivity(), R.string.device_saved, Toast.LENGTH_SHORT).show();
		}
		getActivity().onBackPressed();
	}
}
