/*
 * Shows a dialog for viewing, choosing or editing the batches of one document position, with its
 * behaviour set by DialogBatchSplitMode. show puts the given batches into its own list, mData, and
 * wires up the adapter, the name and quantity inputs, and the buttons. Every change to mData goes
 * through updateView, which redraws the list and the over-quantity warning. Results leave through
 * one of three listeners chosen by mode, and all messages go to a single text view through
 * setError.
 */
package pl.com.ixvovo.xmag_common.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dataobject.db.PozycjaDokumentu;
import pl.com.ixvovo.xmag_common.dataobject.db.PozycjaPartia;
import pl.com.ixvovo.xmag_common.util.ConversionUtils;
import pl.com.ixvovo.xmag_common.util.Utilities;
import pl.com.ixvovo.xmag_common.view.BatchSplitViewHolder;
import pl.com.ixvovo.xmag_common.view.StatusArrayAdapter;

public class DialogPositionBatchSplit {

    private TextView mEtError;
    private EditText mEtBatchName;
    private EditText mEtQuantity;
    private StatusArrayAdapter<PozycjaPartia> mAdapter;
    private Activity mContext;
    private ListView mListView;
    private ViewGroup mListViewHeader;
    /**
     * The working list: filled in show, changed by delete, add or change, and the multi-select
     * pruning, and shown by the adapter that updateView notifies.
     */
    private List<PozycjaPartia> mData;
    private DialogBatchSplitMode mMode;
    private PozycjaDokumentu mPosition;

    public Dialog show(List<PozycjaPartia> data, final Activity context, LayoutInflater inflater, final PozycjaDokumentu position, DialogBatchSplitMode mode, final BatchSplitListener listener, final BatchSelectedListener batchSelectedListener, final MultipleBatchSelectedListener multipleBatchSelectedListener) {
        mMode = mode;
        mContext = context;
        mPosition = position;

        // A new list of new PozycjaPartia objects built from the caller's entries, so adding or
        // removing batches changes only this list. When a position is given, each entry takes the
        // position's unit name.
        mData = new ArrayList<>();
        for (PozycjaPartia pp : data) {
            PozycjaPartia pp2 = new PozycjaPartia(pp);
            if (position != null) {
                pp2.setUom(position.getUom().mName);
            }
            mData.add(pp2);
        }

        mAdapter = new StatusArrayAdapter<PozycjaPartia>(context, inflater, R.layout.list_item_batch_split, mData, BatchSplitViewHolder::new) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                if (mMode == DialogBatchSplitMode.READ_ONLY || mMode == DialogBatchSplitMode.SELECT_SINGLE) {
                    v.findViewById(R.id.bt_delete).setVisibility(View.INVISIBLE);
                } else {
                    // Here position is the adapter row index, which shadows the document position,
                    // and the batch at that index is removed.
                    v.findViewById(R.id.bt_delete).setOnClickListener((View.OnClickListener) view -> {
                        setError("");

                        mData.remove(position);
                        updateView();
                    });
                }

                return v;
            }
        };

        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_position_batch_split, null);

        mEtError = view.findViewById(R.id.tvError);
        setError("");

        mListViewHeader = view.findViewById(R.id.lvHeader);

        mEtBatchName = view.findViewById(R.id.etBatchNumber);

        mEtQuantity = view.findViewById(R.id.etBatchQuantity);
        mEtQuantity.setText(ConversionUtils.quantityToString(BigDecimal.ONE.doubleValue()));

        View llInput = view.findViewById(R.id.llInput);
        // The input row, the add and change handlers and the OK button exist only in
        // SELECT_MULTIPLE, FULL_EDIT and LIMITED_EDIT.
        llInput.setVisibility((mMode == DialogBatchSplitMode.READ_ONLY || mMode == DialogBatchSplitMode.SELECT_SINGLE ? View.GONE : View.VISIBLE));

        mListView = view.findViewById(R.id.lv_pref_list);
        mListView.setAdapter(mAdapter);

        if (mMode != DialogBatchSplitMode.READ_ONLY && mMode != DialogBatchSplitMode.SELECT_SINGLE) {
            // Shared by the add and change buttons: both find the batch by its trimmed name, and
            // the clicked button's id decides between adding to its quantity and replacing it. A
            // blank field is marked, and the handler returns without touching the list.
            View.OnClickListener listener2 = (View v) -> {
                setError("");

                String name = mEtBatchName.getText().toString().trim();
                String quantityStr = mEtQuantity.getText().toString().trim();

                if (name.isEmpty()) {
                    mEtBatchName.setError(context.getString(R.string.err_empty_field));
                    return;
                }
                if (quantityStr.isEmpty()) {
                    mEtQuantity.setError(context.getString(R.string.err_empty_field));
                    return;
                }

                double quantity = Double.valueOf(quantityStr);

                PozycjaPartia itemFoundByPartyName = null;
                // Ends as the index to scroll to: the matched batch's index, or after a FULL_EDIT
                // add the new last index. With two batches the loop leaves 1 and the add makes it
                // 2; with an empty list, -1 becomes 0.
                int position2 = -1;
                for (PozycjaPartia pp : mData) {
                    position2++;
                    if (pp.getName().trim().equals(name)) {
                        itemFoundByPartyName = pp;
                        break;
                    }
                }

                if (itemFoundByPartyName == null) {
                    // Only FULL_EDIT may create a batch under a new name, using the position's
                    // scan unit, which getBatchQuantitySum checks against.
                    if (mode == DialogBatchSplitMode.FULL_EDIT) {
                        mData.add(new PozycjaPartia(name, quantity, position.mJmSkan));
                        position2++;
                    } else {
                        setError("Brak możliwości tworzenia partii dla bieżącego typu dokumentu.");
                    }
                } else {
                    // A found batch with an empty unit stays unchanged. Otherwise, with a batch at
                    // 3 and 2 typed, add gives 5 and change gives 2.
                    if (itemFoundByPartyName.getUom().isEmpty()) {
                        setError("Brak jednostki miary na partii!");
                    } else {
                        if (v.getId() == R.id.btAddQuantity) {
                            itemFoundByPartyName.setQuantity(itemFoundByPartyName.getQuantity().add(PozycjaDokumentu.getDecimalQuantity(quantity)));
                        } else {
                            itemFoundByPartyName.setQuantity(PozycjaDokumentu.getDecimalQuantity(quantity));
                        }
                    }
                }

                mEtBatchName.setText("");
                mEtQuantity.setText(ConversionUtils.quantityToString(BigDecimal.ONE.doubleValue()));

                updateView();
                mListView.smoothScrollToPosition(position2);
            };

            view.findViewById(R.id.btAddQuantity).setOnClickListener(listener2);
            view.findViewById(R.id.btChangeQuantity).setOnClickListener(listener2);
        }

        // Uses create rather than show so the dismiss and item-click listeners are attached before
        // the dialog appears.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setView(view)
                .setNegativeButton(R.string.cancel, null);
        if (mMode != DialogBatchSplitMode.READ_ONLY && mMode != DialogBatchSplitMode.SELECT_SINGLE) {
            builder.setPositiveButton(R.string.ok, null);
        }
        final AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(dialogInterface -> Utilities.hideKeyboard(context));

        // In SELECT_SINGLE with a listener, a tap reports the batch and closes the dialog. In any
        // other non-read-only case, it copies the batch's name and quantity into the inputs for
        // editing.
        mListView.setOnItemClickListener((adapterView, view1, i, l) -> {
            setError("");

            final PozycjaPartia pp = mData.get(i);
            if (mMode == DialogBatchSplitMode.SELECT_SINGLE && batchSelectedListener != null) {
                batchSelectedListener.onBatchSelected(pp);
                dialog.dismiss();
            } else if (mMode != DialogBatchSplitMode.READ_ONLY) {
                mEtBatchName.setText(pp.getName());
                mEtBatchName.setError(null);
                mEtQuantity.setText(ConversionUtils.quantityToString(pp.getQuantity().doubleValue()));
                mEtQuantity.setError(null);
            }
        });

        dialog.show();

        updateView();

        if (mMode != DialogBatchSplitMode.READ_ONLY && mMode != DialogBatchSplitMode.SELECT_SINGLE) {
            // Set after show because getButton returns the button only then, and a handler set
            // this way leaves the dialog open when any check fails.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view2 -> {
                setError("");

                boolean wasError = false;
                // Only the first batch on the list is checked for a missing name
                if (!mData.isEmpty()) {
                    PozycjaPartia first = mData.get(0);
                    if (first.getName().isEmpty() && !BigDecimal.ZERO.equals(first.getQuantity())) {
                        setError("Na liście występują partie bez nazwy!");
                        wasError = true;
                    }
                }

                if (!wasError) {
                    if (mode == DialogBatchSplitMode.SELECT_MULTIPLE) {
                        int selectedPartiesCount = 0;
                        int articleId = 0;

                        // Zero-quantity batches are ignored. Every other batch needs a non-zero
                        // article id equal to the first one found: ids 7 and 7 give a count of 2
                        // and articleId 7, while ids 7 and 9 stop with an error.
                        for (PozycjaPartia pp : mData) {
                            if (!BigDecimal.ZERO.equals(pp.getQuantity())) {
                                if (pp.getArticleId() != 0) {
                                    if (articleId == 0) {
                                        selectedPartiesCount++;
                                        articleId = pp.getArticleId();
                                    } else {
                                        if (articleId == pp.getArticleId()) {
                                            selectedPartiesCount++;
                                        } else {
                                            setError("Wybrane partie należą do różnych towarów.");
                                            wasError = true;
                                            break;
                                        }
                                    }
                                } else {
                                    setError("Brak ID towaru w danych partii.");
                                    wasError = true;
                                    break;
                                }
                            }
                        }

                        if (selectedPartiesCount == 0) {
                            setError("Nie wybrano partii lub suma ilości jest równa zero.");
                        } else if (!wasError) {
                            // Walks backwards so each removal leaves the indices still to visit
                            // unchanged; the listener receives this pruned mData.
                            for (int a = mData.size() - 1; a >= 0; a--) {
                                PozycjaPartia pp = mData.get(a);
                                if (BigDecimal.ZERO.equals(pp.getQuantity())) {
                                    mData.remove(a);
                                }
                            }

                            multipleBatchSelectedListener.onBatchMultipleSelected(mData, articleId);
                            dialog.dismiss();
                        }
                    } else {
                        // Reports the larger of the scan quantity and the batch sum. With a scan
                        // quantity of 5, batches of 2 and 4 give 6, while batches of 2 and 1 give
                        // 5.
                        BigDecimal positionQuantity = mPosition.getIloscSkan();
                        BigDecimal quantity = getBatchQuantitySum();
                        if (quantity.compareTo(mPosition.getIloscSkan()) > 0) {
                            positionQuantity = quantity;
                        }
                        listener.updatePosition(mData, positionQuantity);
                        dialog.dismiss();
                    }
                }
            });
        }

        return dialog;
    }

    /**
     * Runs after each list change. In the edit modes it warns when the batch sum exceeds the scan
     * quantity, and it clears nothing otherwise, so any earlier message stays.
     */
    private void updateView() {
        Utilities.hideKeyboard(mContext);

        mAdapter.notifyDataSetChanged();
        refreshListViewHeaderVisibility();

        if (mMode == DialogBatchSplitMode.FULL_EDIT || mMode == DialogBatchSplitMode.LIMITED_EDIT) {
            BigDecimal quantity = getBatchQuantitySum();
            if (quantity.compareTo(mPosition.getIloscSkan()) > 0) {
                setError(mContext.getString(R.string.position_quantity_will_be_increased, ConversionUtils.quantityToString(quantity.doubleValue()) + " " + mPosition.getUom().mName));
            }
        }
    }

    /**
     * Returns ZERO for an empty list. Throws IllegalArgumentException when any batch unit differs
     * from the position's mJmSkan.
     */
    private BigDecimal getBatchQuantitySum() {
        BigDecimal quantitySum = BigDecimal.ZERO;
        // Units are compared by exact string equality with mJmSkan, with no trimming.
        String positionUom = mPosition.mJmSkan;
        for (PozycjaPartia pp : mData) {
            if (!pp.getUom().equals(positionUom)) {
                throw new IllegalArgumentException("Jednostka ilości na pozycji różni się od jednostki partii.");
            }
            quantitySum = quantitySum.add(pp.getQuantity());
        }
        return quantitySum;
    }

    /**
     * Each action starts with setError("") to hide the previous message; any non-empty text shows
     * the view.
     */
    private void setError(String error) {
        mEtError.setText(error);
        mEtError.setVisibility(error.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void refreshListViewHeaderVisibility() {
        mListViewHeader.setVisibility(mData.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * READ_ONLY and SELECT_SINGLE disable editing, and only FULL_EDIT creates batches. FULL_EDIT
     * and LIMITED_EDIT get the quantity warning and report through BatchSplitListener.
     */
    public enum DialogBatchSplitMode {READ_ONLY, SELECT_SINGLE, SELECT_MULTIPLE, FULL_EDIT, LIMITED_EDIT}

    public interface BatchSelectedListener {
        void onBatchSelected(PozycjaPartia pp);
    }

    public interface MultipleBatchSelectedListener {
        void onBatchMultipleSelected(List<PozycjaPartia> selectedList, int articleId);
    }

    public interface BatchSplitListener {
        void updatePosition(List<PozycjaPartia> partie, BigDecimal quantity);
    }

}
