/*
 * Article kind codes as powers of two, listed by ErpConfig.getArticleTypes.
 */
package pl.com.ixvovo.xmag_common.server_api;

/**
 * Definicja rodzajów towaru
 * 
 */
public interface RodzajTowaru {
	int TOWAR = 1;
	int USLUGA = 2;
	int OPAKOWANIE = 4;
	int KOMPLET = 8;
}
