/*
 * Lets the user pick one or more documents from a list and reports the checked ones through a
 * listener. show inflates the layout, collects the distinct extra-field names of all documents,
 * builds a sort context menu on the sort button, attaches a SelectDocumentArrayAdapter and opens
 * the dialog; the OK button then gathers the checked positions. Sorting reorders the caller's own
 * list in place, clears the selection and refreshes the adapter. selectDocument and isShowing use
 * the adapter and dialog created by show, so show must run first.
 */
package pl.com.ixvovo.xmag_common.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.Authorizations;
import pl.com.ixvovo.xmag_common.dataobject.db.AbsDocument;
import pl.com.ixvovo.xmag_common.dataobject.db.Magazyn;
import pl.com.ixvovo.xmag_common.dataobject.db.PoleDodatkoweDokumentu;
import pl.com.ixvovo.xmag_common.view.SelectDocumentArrayAdapter;

public class DialogSelectDocuments {
    public interface DialogSelectDocumentsListener {
        void onDocumentsSelected(ArrayList<AbsDocument> selection);
    }

    /**
     * Text comparators ignore case; the date comparators use the fields' natural ascending order.
     */
    Comparator<AbsDocument> mNameComparator = (lhs, rhs) -> lhs.mNazwa.compareToIgnoreCase(rhs.mNazwa);

    Comparator<AbsDocument> mPartnerComparator = (lhs, rhs) -> lhs.mSymbolKontrahenta.compareToIgnoreCase(rhs.mSymbolKontrahenta);

    Comparator<AbsDocument> mCreateDateComparator = (lhs, rhs) -> lhs.mDataWystawienia.compareTo(rhs.mDataWystawienia);

    Comparator<AbsDocument> mReferenceComparator = (lhs, rhs) -> lhs.mReferencja.compareToIgnoreCase(rhs.mReferencja);

    Comparator<AbsDocument> mDate1Comparator = (lhs, rhs) -> lhs.mData1.compareTo(rhs.mData1);

    /**
     * Reads mSelectedExtraFieldName each time two documents are compared, so the menu handler sets
     * that name before calling sort.
     */
    Comparator<AbsDocument> mExtraFieldComparator = (lhs, rhs) ->
    {
        String lField = lhs.getExtraFieldValue(this.mSelectedExtraFieldName, true);
        String rField = rhs.getExtraFieldValue(this.mSelectedExtraFieldName, true);
        return lField.compareToIgnoreCase(rField);
    };

    /**
     * Name of the extra field used by the last extra-field sort, taken from the clicked menu
     * item's title.
     */
    private String mSelectedExtraFieldName;
    /**
     * Distinct extra-field names found across the documents given to show; each becomes a sort
     * menu entry. HashSet iteration order is not fixed, so the order of those entries may vary.
     */
    private Set<String> mExtraFields;
    private List<AbsDocument> mDataList;
    SelectDocumentArrayAdapter mAdapter;
    private ListView mListView;
    private CheckBox mCbSelectAll;
    private AlertDialog mDialog;

    /**
     * @param showSelectAllCheckbox - select all checkbox should be shown
     */
    public Dialog show(int titleStringRefId,
                       Authorizations authorizations,
                       boolean showSelectAllCheckbox,
                       boolean showFilledQuantity,
                       final Activity activity,
                       List<AbsDocument> data,
                       final DialogSelectDocumentsListener listener,
                       boolean showExtraDate1,
                       List<Magazyn> magazyny)
    {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.dialog_select_documents, null);
        mDataList = data;
        mExtraFields = getExtraFieldList(mDataList);
        mListView = (ListView) view.findViewById(R.id.LV_Statusy);
        // Registration makes the activity the button's menu-creation listener; the listener set on
        // the next line replaces it, and this order is what keeps the dialog's own menu.
        activity.registerForContextMenu(view.findViewById(R.id.iv_sort));
        ((ImageButton) view.findViewById(R.id.iv_sort)).setOnCreateContextMenuListener((menu, v, menuInfo) ->
        {
            // The menu is rebuilt each time it opens. Fixed ids are 0 for name, 1 for reference, 2
            // for create date, and 3 for the extra date when showExtraDate1 is set; partner takes
            // the next id and the extra fields follow. With showExtraDate1 false, partner gets 3
            // and the first extra field 4; with it true, they get 4 and 5.
            menu.setHeaderTitle(R.string.sort_by);
            int order = 0;
            int groupId = 1;
            MenuItem item = menu.add(groupId, 0, order++, R.string.name2);
            item.setOnMenuItemClickListener(item1 ->
            {
                sort(mNameComparator);
                return true;
            });
            item = menu.add(groupId, 1, order++, R.string.reference);
            item.setOnMenuItemClickListener(item1 ->
            {
                sort(mReferenceComparator);
                return true;
            });
            item = menu.add(groupId, 2, order++, R.string.create_date);
            item.setOnMenuItemClickListener(item12 ->
            {
                sort(mCreateDateComparator);
                return true;
            });
            if (showExtraDate1)
            {
                item = menu.add(groupId, 3, order++, R.string.extra_date_1_long);
                item.setOnMenuItemClickListener(item13 ->
                {
                    sort(mDate1Comparator);
                    return true;
                });
            }
            int id = order;
            item = menu.add(groupId, id++, order++, R.string.partner);
            item.setOnMenuItemClickListener(item14 ->
            {
                sort(mPartnerComparator);
                return true;
            });
            for (String fieldName : mExtraFields)
            {
                item = menu.add(groupId, id++, order++, fieldName);
                item.setOnMenuItemClickListener(item15 ->
                {
                    // The item title is the field name, so it picks which extra field the
                    // comparator reads.
                    mSelectedExtraFieldName = item15.getTitle().toString();
                    sort(mExtraFieldComparator);
                    return true;
                });
            }
        });
        ((TextView) view.findViewById(R.id.dialog_title)).setText(titleStringRefId);
        mCbSelectAll = ((CheckBox) view.findViewById(R.id.cb_select_all));
        if (showSelectAllCheckbox)
        {
            mCbSelectAll.setVisibility(View.VISIBLE);
            // mAdapter is read when the box is toggled, by which time it has been assigned below.
            mCbSelectAll.setOnCheckedChangeListener((buttonView, isChecked) ->
                    mAdapter.toggleSelectAll(isChecked));
        } else
        {
            mCbSelectAll.setVisibility(View.GONE);
        }
        mAdapter = new SelectDocumentArrayAdapter(activity, mDataList, mListView,
                showSelectAllCheckbox, showFilledQuantity, authorizations, magazyny);
        mListView.setAdapter(mAdapter);
        // OK is registered without a handler and given one after show, so pressing it does not
        // close the dialog by default.
        mDialog = new AlertDialog.Builder(activity).setCancelable(true)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .setView(view)
                .show();
        // getButton returns the button here because show has already built the dialog.
        Button ok = mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        ok.setOnClickListener(v ->
        {
            hideSoftKeyboard(view, activity);
            ArrayList<AbsDocument> docList = new ArrayList<>();
            // Walks positions up to the data size and keeps the checked ones, reading each
            // document back from the list view so the current sort order applies.
            for (int i = 0; i < mDataList.size(); i++)
            {
                if (mListView.isItemChecked(i))
                {
                    AbsDocument doc = (AbsDocument) mListView.getItemAtPosition(i);
                    docList.add(doc);
                }
            }
            // The dialog stays open until at least one document is checked; it is dismissed before
            // the listener is called.
            if (docList.isEmpty())
            {
                Toast.makeText(activity, R.string.no_selected_items, Toast.LENGTH_SHORT).show();
            } else
            {
                mDialog.dismiss();
                listener.onDocumentsSelected(docList);
            }
        });
        // Enter on key-down clicks OK, which runs the same selection check.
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
        return mDialog;
    }

    /**
     * Unchecking the box fires its listener only if the box was checked and a listener is set, so
     * the adapter is also told directly.
     */
    private void clearSelection() {
        mCbSelectAll.setChecked(false);
        mAdapter.toggleSelectAll(false);
    }

    /**
     * Clears the selection first because checks are held per position and would point at other
     * documents after reordering. It then sorts the caller's list in place and asks the adapter to
     * redraw.
     */
    private void sort(Comparator<AbsDocument> comparator) {
        clearSelection();
        Collections.sort(mDataList, comparator);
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
     * Delegates to the adapter created by show and returns its result.
     */
    public boolean selectDocument(String symbol){
        return mAdapter.selectDocument(symbol);
    }

    /**
     * Names repeated across documents collapse to one entry; an empty list yields an empty set.
     */
    private Set<String> getExtraFieldList(List<AbsDocument> list) {
        Set<String> extraFields  = new HashSet<>();
        for (AbsDocument document : list) {
            for (PoleDodatkoweDokumentu field : document.getPolaDodatkowe()) {
                extraFields.add(field.mNazwa);
            }
        }
        return extraFields;
    }

    /**
     * Valid only after show has created the dialog.
     */
    public boolean isShowing(){
        return mDialog.isShowing();
    }
}
