/*
 * Keys under which values are passed between components as Extras. Each constant is a plain
 * lowercase string key, so the sender and the receiver must use the same constant for a value to
 * be found.
 */
package pl.com.ixvovo.xmag_common.model;

/**
 * Names of Extras passed between components.
 */
public interface ExtraNames {
	String TYP_DOKUMENTU = "typ_dokumentu";
	String CREATE_NEW_DOCUMENT = "create_new_document";
	String REQUEST_LOGIN = "request_login";
	String API_ORDER = "api_order";
	String ARTICLE_ASSEMBLY = "article_assembly";
	String REQUEST_LOGOUT = "request_logout";
	String REQUEST_VIA_BROADCAST = "request_via_broadcast";
	String SERVER_GT_CONNECTION_STATUS = "server_gt_connection_status";
	String SERVER_GT_CONNECTION_STATUS_CHANGE_CAUSE = "server_gt_connection_status_change_cause";
	String IO_EXCEPTION_MESSAGE = "io_exception_message";
}
