package pl.com.ixvovo.xmag_common.model;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import pl.com.ixvovo.xmag_common.util.LogUtils;

/**
 * Saves the system log (logcat) to a document the user picks, from the settings screen.
 */
public class SystemLogExport {

	private final static int REQUEST_SAVE_SYSTEM_LOG = 420;

	public void sendDbTargetDirectoryRequest(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TITLE, "system_log.txt");

		activity.startActivityForResult(intent, REQUEST_SAVE_SYSTEM_LOG);
	}

	/**
	 * Returns false for the results of other requests, which the caller handles itself.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent intent, Activity activity) {
		if (requestCode != REQUEST_SAVE_SYSTEM_LOG)
			return false;

		// A cancelled pick saves nothing.
		if (resultCode == Activity.RESULT_OK && intent != null) {
			Uri target = intent.getData();
			if (target != null)
				LogUtils.writeLogsToUri(target, activity);
		}
		return true;
	}
}
