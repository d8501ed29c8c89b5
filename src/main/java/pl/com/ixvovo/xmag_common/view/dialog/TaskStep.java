/*
 * Holds one step's numeric id and title in public mutable fields.
 */
package pl.com.ixvovo.xmag_common.view.dialog;

public class TaskStep {

	public int mId;
	public String mTitle;

	public TaskStep(int id, String title) {
		mId = id;
		mTitle = title;
	}
}
