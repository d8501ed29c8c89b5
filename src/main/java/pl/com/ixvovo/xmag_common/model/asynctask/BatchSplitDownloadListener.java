/*
 * Receives the batch list downloaded for one article in one warehouse.
 */
package pl.com.ixvovo.xmag_common.model.asynctask;

import java.util.List;

import pl.com.ixvovo.xmag_common.dataobject.db.PozycjaPartia;

public interface BatchSplitDownloadListener {

    void onBatchListDownloaded(List<PozycjaPartia> batchList);

}
