package pl.com.ixvovo.xmag_common.model;

import java.util.List;

import pl.com.ixvovo.xmag_common.dataobject.StatusKontrahenta;
import pl.com.ixvovo.xmag_common.dataobject.StatusTowaru;

/**
 * Used to notify other classes about the result of logging in to the server, allowing them to react to it.
 */
public interface LoginCallback {
	/**
	 * Reports the articles the server modified, as part of the login result.
	 */
	public void onArticlesModifiedByServer(List<StatusTowaru> modifiedArticles);

	/**
	 * Reports the partners the server modified, as part of the login result.
	 */
	public void onPartnersModifiedByServer(List<StatusKontrahenta> modifiedPartners);

	public void onLoginFailed(String errorMessage);
}
