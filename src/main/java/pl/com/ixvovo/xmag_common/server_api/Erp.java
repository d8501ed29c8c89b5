/*
 * Integer ids of the ERP types that ErpConfig branches on.
 */
package pl.com.ixvovo.xmag_common.server_api;

public interface Erp {
	int SUBIEKT = 0;
	int NAVIREO = 1;
	int NEXO = 2;
	int OPTIMA = 3;
	int PCMARKET = 4;
}
