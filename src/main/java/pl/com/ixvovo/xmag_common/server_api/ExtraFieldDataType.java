/*
 * Codes 1 to 5 for extra field value types, unlike the 0-based codes in DocHeadExtraFieldDataType.
 */
package pl.com.ixvovo.xmag_common.server_api;

public interface ExtraFieldDataType {
	int STRING = 1;
	int NUMERIC_2 = 2;
	int NUMERIC_3 = 3;
	int DATE = 4;
	int INTEGER = 5;

}
