/*
 * Receives the batches found for a scanned code, along with that code's barcode data.
 */
package pl.com.ixvovo.xmag_common.model.asynctask;

import java.util.List;

import pl.com.ixvovo.xmag_common.dataobject.db.PozycjaPartia;
import pl.com.ixvovo.xmag_common.model.BarcodeInfo;

public interface BatchListFindListener {
    void onBatchListFound(List<PozycjaPartia> batches, BarcodeInfo barcodeData);
}
