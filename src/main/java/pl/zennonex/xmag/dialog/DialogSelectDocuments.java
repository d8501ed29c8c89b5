/*
 * Lets the user check one or more documents in a list, reorder the list from a sort menu, and
 * confirm the checked ones to a listener. show stores the list, the ListView, the adapter and the
 * set of extra-field names in fields. sort, clearSelection, selectDocument and isShowing use those
 * fields, so they must be called only after show. Sorting reorders the caller's list in place and
 * then refreshes the adapter. OK reads check states by position and keeps the dialog open until at
 * least one item is checked.
 */
package pl.zennonex.xmag.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.arrayadapter.SelectDocumentArrayAdapter;
import pl.zennonex.xmag.dataobject.database.Dokument;
import pl.zennonex.xmag.dataobject.database.PoleDodatkoweDokumentu;
import pl.zennonex.xmag.prefs.SettingsProvider;

public class DialogSelectDocuments  {

    private AlertDialog mDialog;

    public interface DialogSelectDocumentsListener {
        void onDocumentsSelected(ArrayList<Dokument> selectedDocs);
    }

    private List<Dokument> mDataList;
    private ListView mListView;
    SelectDocumentArrayAdapter mAdapter;
    private Set<String> mExtraFields;
    /**
     * Written by an extra-field menu item just before sorting, because mExtraFieldComparator reads
     * it at compare time.
     */
    private String mSelectedExtraFieldName;

    Comparator<Dokument> mNameComparator = (doc1, doc2) -> doc1.mNazwa.compareTo(doc2.mNazwa);
    Comparator<Dokument> mDateComparator = (doc1, doc2) -> doc1.mDataWystawienia.compareTo(doc2.mDataWystawienia);
    /**
     * Compares the two documents' values for the field named in mSelectedExtraFieldName.
     */
    Comparator<Dokument> mExtraFieldComparator = (doc1, doc2) -> doc1.getExtraFieldValue(mSelectedExtraFieldName, true).compareTo(doc2.getExtraFieldValue(mSelectedExtraFieldName, true));

    public void show(Activity activity, List<Dokument> list, DialogSelectDocumentsListener callback) {

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_select_documents, null);
        mDataList = list;
        // Distinct extra-field names across all documents; each one becomes a sort entry in the
        // menu.
        mExtraFields = getExtraFieldList(list);

        mListView = (ListView) view.findViewById(R.id.LV_Statusy);
        // registerForContextMenu installs the activity as the view's menu-creation listener. The
        // lambda set next must come after it, so that it replaces that listener and builds this
        // dialog's own menu.
        activity.registerForContextMenu(view.findViewById(R.id.iv_sort));
        ImageButton sortButton = ((ImageButton)view.findViewById(R.id.iv_sort));
        sortButton.setOnCreateContextMenuListener((menu, v, menuInfo) -> {
                menu.setHeaderTitle(R.string.sort_by);

                menu.add(1, 0, 0, R.string.name2).setOnMenuItemClickListener(item -> {
                    sort(mNameComparator);
                    return true;
                });
                menu.add(1, 1, 1, R.string.create_date).setOnMenuItemClickListener(item -> {
                    sort(mDateComparator);
                    return true;
                });

                // one sort entry per extra field name, sorted by the clicked item's title
                int i = 2;
                for (String extraField : mExtraFields) {
                    menu.add(1, i, i, extraField).setOnMenuItemClickListener(item -> {
                        mSelectedExtraFieldName = item.getTitle().toString();
                        sort(mExtraFieldComparator);
                        return true;
                    });
                    i++;
                }
            }
        );

        boolean showExtraFields = SettingsProvider.getBoolean(activity, "pref_extra_fields_on_doc_list", true);
        mAdapter = new SelectDocumentArrayAdapter(activity, mDataList, mListView, true, showExtraFields);
        mListView.setAdapter(mAdapter);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .setView(view);

        mDialog = alertDialogBuilder.show();
        // Replacing the OK click listener after show keeps AlertDialog from closing itself. An
        // empty selection leaves the dialog open with a toast, and only a non-empty one dismisses
        // it before the callback.
        mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            hideSoftKeyboard(view, activity);

            ArrayList<Dokument> selectedDocs = new ArrayList<Dokument>();
            // Collects checked rows in their current display order; for example, rows 0 and 2
            // checked give those two documents as they stand after any sort.
            for (int i = 0; i < mDataList.size(); i++) {
                if (mListView.isItemChecked(i))
                    selectedDocs.add((Dokument) mListView.getItemAtPosition(i));
            }

            if (selectedDocs.isEmpty())
                Toast.makeText(activity, R.string.no_selected_items, Toast.LENGTH_SHORT).show();
            else {
                mDialog.dismiss();
                callback.onDocumentsSelected(selectedDocs);
            }
        });

        mDialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                Button okBtn = mDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (okBtn != null) {
                    return okBtn.performClick();
                }
            }
            return false;
        });
    }

    /**
     * Unchecks every position, because check state belongs to positions, not to documents.
     */
    private void clearSelection() {
       for (int i = 0; i < mDataList.size(); i++) {
           mListView.setItemChecked(i, false);
       }
    }

    private void sort(Comparator<Dokument> comparator) {
        // Checks are cleared first because after reordering, each checked position would point at
        // a different document.
        clearSelection();
        Collections.sort(mDataList, comparator);
        mAdapter.notifyDataSetChanged();
    }

    protected void hideSoftKeyboard(View view, Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm.isActive())
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public boolean selectDocument(String barcode) {
        return mAdapter.selectDocument(barcode);
    }

    /**
     * An empty document list yields an empty set, which leaves only the name and date sort
     * entries.
     */
    private Set<String> getExtraFieldList(List<Dokument> dokumenty) {
        Set<String> extraFieldList = new HashSet<>();
        for (Dokument dok: dokumenty) {
            for (PoleDodatkoweDokumentu poleDodatkowe : dok.getPolaDodatkowe()) {
                extraFieldList.add(poleDodatkowe.mNazwa);
            }
        }
        return extraFieldList;
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }
}
