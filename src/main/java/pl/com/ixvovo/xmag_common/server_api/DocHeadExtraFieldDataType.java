/*
 * Deprecated codes 0 to 2 for the value types of document-header extra fields.
 */
package pl.com.ixvovo.xmag_common.server_api;

@Deprecated
public interface DocHeadExtraFieldDataType {
	int STRING = 0;
	int INTEGER = 1;
	int DOUBLE = 2;
}
