package pl.com.ixvovo.xmag_common.model;

import java.util.List;

import pl.com.ixvovo.xmag_common.protobuf.ControlProto;

/**
 * Can be used to get the document status from the server
 * and inform the listener, that they have been received.
 * 
 */
public interface OnReceiveStatusesListener {
	/**
	 * e reports a failed fetch; results holds the statuses received.
	 */
	public void onReceiveStatuses(DaoException e, List<ControlProto.Status> results);
}
