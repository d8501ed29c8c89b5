/*
 * Single-choice dialog for Podmiot rows supplied by EntityArrayAdapter. It has no OK or sort
 * button, so tapping a row closes it and reports a one-element list.
 */
package pl.com.ixvovo.xmag_common.view.dialog;

import android.app.Activity;
import android.widget.ArrayAdapter;

import pl.com.ixvovo.xmag_common.dataobject.Podmiot;
import pl.com.ixvovo.xmag_common.view.EntityArrayAdapter;

public class DialogSelectEntity extends DialogSelectObject<Podmiot> {

    public DialogSelectEntity(Activity activity,
                              int titleStringRefId) {
        super(activity, titleStringRefId, false, false);
    }

    @Override
    protected ArrayAdapter getAdapter(Activity activity) {
        return new EntityArrayAdapter(activity, activity.getLayoutInflater(), false);
    }
}
