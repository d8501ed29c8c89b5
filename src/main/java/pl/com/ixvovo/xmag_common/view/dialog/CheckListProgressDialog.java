/*
 * Non-cancelable progress dialog listing named steps, each with an icon that appears when the step
 * is done. show fills the list from TaskStep objects and records an id-to-icon pair per row, and
 * notifyDone uses those pairs to reveal one icon. notifyDone has no effect until show has run, and
 * the caller must dismiss the returned Dialog itself.
 */
package pl.com.ixvovo.xmag_common.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.R;

public class CheckListProgressDialog {

    private LayoutInflater mInflater;
    private View mView;
    private ViewGroup mTaskContainer;
    private TextView mTvTitle;
    private Dialog mDialog;
    /**
     * One pair per shown step, in list order: the step id and its icon. Null until the first show
     * call.
     */
    private List<Pair<Integer, ImageView>> mSteps;

    public CheckListProgressDialog(Context context) {
        mInflater = LayoutInflater.from(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        mView = mInflater.inflate(R.layout.checklist_progress_dialog, null);
        mTaskContainer = mView.findViewById(R.id.llTaskContainer);
        mTvTitle = mView.findViewById(R.id.tvTitle);
        builder.setView(mView)
                .setCancelable(false);
        mDialog = builder.create();
    }

    public void notifyDone(int stepId) {
        // Before any show call there are no steps, so the call is ignored.
        if (mSteps == null) return;
        for (Pair<Integer, ImageView> step : mSteps) {
            // The Integer is unboxed for the comparison, and only the first step with this id is
            // marked.
            if (step.first == stepId) {
                step.second.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    public Dialog show(List<TaskStep> steps, String title) {
        mSteps = new ArrayList<>();
        mTvTitle.setText(title);
        // Rows from an earlier show are removed so a reused dialog lists only the new steps.
        mTaskContainer.removeAllViews();
        for (TaskStep step : steps) {
            View frame = mInflater.inflate(R.layout.list_item_task_step, null);
            ((TextView) frame.findViewById(R.id.tvStepName)).setText(step.mTitle);
            ImageView icon = frame.findViewById(R.id.ivStepIcon);
            // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not change
            // when the step is marked done.
            icon.setVisibility(View.INVISIBLE);
            mTaskContainer.addView(frame);
            mSteps.add(new Pair<>(step.mId, icon));
        }
        mDialog.show();
        return mDialog;
    }

}
