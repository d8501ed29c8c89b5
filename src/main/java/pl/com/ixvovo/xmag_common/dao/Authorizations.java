package pl.com.ixvovo.xmag_common.dao;

/**
 * What the logged-in user may do. ComplexAuthorizations holds the rights stored for the user;
 * LegacyAuthorizations is used where none are stored and keeps the defaults below, which grant
 * the article, partner and stock rights.
 */
public interface Authorizations {
	DocTypeAuth getDocumentTypeAuth(int documentType);

	boolean canViewEditPrice1();
	boolean canViewEditPrice2();
	boolean canViewEditPrice3();

	boolean canViewPrice1();
	boolean canViewPrice2();
	boolean canViewPrice3();

	default boolean canCreateArticles() {
		return true;
	}

	default boolean canEditArticles() {
		return true;
	}

	default boolean canCreatePartners() {
		return true;
	}

	default boolean canViewPartners() {
		return true;
	}

	default boolean canOperateOnStock(int stockId) {
		return true;
	}
}
