/*
 * Base for list dialogs whose rows come from a subclass-supplied adapter. The constructor builds
 * the view, the adapter and the AlertDialog once; show loads data into the adapter, stores the
 * listener and opens the dialog. Tapping a row reports that single item, and when the OK button is
 * enabled, OK reports all checked rows. The data list and the adapter contents are kept in the
 * same order, because row clicks index the list while OK reads the list view.
 */
package pl.com.ixvovo.xmag_common.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.model.Delegates;

public abstract class DialogSelectObject<T> {
    /**
     * Set by show; row clicks, clearSelection and sort read it, so they need show to have run.
     */
    private List<T> mDataList;
    protected ArrayAdapter<T> mAdapter;
    private ListView mListView;
    private AlertDialog mDialog;
    private Context mContext;
    protected Delegates.Consumer<List<T>> mListener;
    private Delegates.NoParamAction mHideKeyboard;

    public DialogSelectObject(Activity activity, int titleStringRefId,
                              boolean showOkButton, boolean showSortButton)
    {
        // Used only for toasts.
        mContext = activity.getApplicationContext();
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.dialog_select_object, null);

        //list view
        mListView = view.findViewById(R.id.lvObiects);
        // Registration makes the activity build the sort button's context menu; this class adds no
        // menu of its own.
        activity.registerForContextMenu(view.findViewById(R.id.iv_sort));
        ((ImageButton) view.findViewById(R.id.iv_sort)).setVisibility(showSortButton ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(titleStringRefId);
        // Calls the subclass override from this constructor, before the subclass's own fields are
        // initialised, so the override must rely only on its parameter.
        mAdapter = getAdapter(activity);
        mListView.setAdapter(mAdapter);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity).setCancelable(true)
                .setNegativeButton(R.string.cancel, null)
                .setView(view);
        // Without OK the dialog has no positive button, and getButton returns null in show.
        if (showOkButton){
            dialogBuilder.setPositiveButton(R.string.ok, null);
        }
        mDialog = dialogBuilder.create();
        if (showOkButton){
            mDialog.setOnKeyListener((dialogInterface, keyCode, event) ->
            {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    Button ok1 = mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    if (ok1 != null)
                    {
                        return ok1.performClick();
                    }

                }
                return false;
            });
        }

        mHideKeyboard = () -> hideSoftKeyboard(view, activity);

        // Maps the tapped position into mDataList, so that list must match the adapter's order.
        mListView.setOnItemClickListener((parent, src, position, id) ->
        {
            singleItemSelected(mDataList.get(position));
        });
    }

    public Dialog show(List<T> data,
                       final Delegates.Consumer<List<T>> listener)
    {
        mDataList = data;
        // Clearing and re-adding replaces any rows left from an earlier show.
        mAdapter.clear();
        mAdapter.addAll(data);
        mListener = listener;
        mDialog.show();
        // Looked up after show and null when OK is disabled. The handler is replaced on each show
        // and keeps the dialog open when nothing is checked.
        Button ok = mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (ok != null){
            ok.setOnClickListener(v ->
            {
                mHideKeyboard.Action();
                ArrayList<T> list = new ArrayList<>();
                for (int i = 0; i < mDataList.size(); i++)
                {
                    if (mListView.isItemChecked(i))
                    {
                        T object = (T) mListView.getItemAtPosition(i);
                        list.add(object);
                    }
                }
                if (list.isEmpty())
                {
                    Toast.makeText(mContext, R.string.no_selected_items, Toast.LENGTH_SHORT).show();
                } else
                {
                    mDialog.dismiss();
                    mListener.accept(list);
                }
            });
        }
        return mDialog;
    }

    /**
     * Dismisses the dialog, then passes a one-element list; subclasses may override this to change
     * what a tap does.
     */
    protected void singleItemSelected(T object){
        List<T> list = new ArrayList<>();
        list.add(object);
        mDialog.dismiss();
        mListener.accept(list);
    }

    protected void clearSelection() {
        for (int i = 0; i < mDataList.size(); i++) {
            mListView.setItemChecked(i, false);
        }
    }

    /**
     * Sorts both mDataList and the adapter with the same comparator so that row clicks and the
     * list view agree on positions. The selection is cleared first because checks are positional.
     */
    protected void sort(Comparator<T> comparator) {
        clearSelection();
        Collections.sort(mDataList, comparator);
        mAdapter.sort(comparator);
        mAdapter.notifyDataSetChanged();
    }

    protected void hideSoftKeyboard(View view, Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Reports whether the dialog built in the constructor is visible.
     */
    public boolean isShowing(){
        return mDialog.isShowing();
    }

    protected abstract ArrayAdapter<T> getAdapter(final Activity activity);
}
