/*
 * Holds a user's permissions as plain flags, a set of stocks and rights per document type. The
 * fields and the constructor are package-private, so code in this package fills them. The price
 * view checks also accept the matching edit flag. Document-type lookups give full rights when no
 * types are listed.
 */
package pl.com.ixvovo.xmag_common.dao;

import java.util.List;
import java.util.Set;

import pl.com.ixvovo.xmag_common.dataobject.db.AbsDocument;
import pl.com.ixvovo.xmag_common.server_api.ErpConfig;

public class ComplexAuthorizations implements Authorizations {
	boolean createArticle;
	boolean editArticle;
	boolean createPartner;
	boolean viewPartner;
	boolean price1;
	boolean viewPrice1;
	boolean price2;
	boolean viewPrice2;
	boolean price3;
	boolean viewPrice3;
	
	int id;
	String user;
	int erpType;
	
	List<ComplexDocTypeAuth> documentTypes;
	Set<Integer> stocks;
	
	ComplexAuthorizations() {	}
	
	@Override
	public boolean canCreateArticles() {
		return createArticle;
	}

	@Override
	public boolean canEditArticles() {
		return editArticle;
	}

	@Override
	public boolean canCreatePartners() {
		return createPartner;
	}

	@Override
	public boolean canViewPartners() {
		return viewPartner;
	}

	@Override
	public boolean canViewEditPrice1() {
		return price1;
	}

	@Override
	public boolean canViewEditPrice2() {
		return price2;
	}

	@Override
	public boolean canViewEditPrice3() {
		return price3;
	}

	@Override
	public boolean canViewPrice1() {
		// The edit right implies the view right: price1 true makes this true even when viewPrice1
		// is false.
		return viewPrice1 || price1;
	}

	@Override
	public boolean canViewPrice2() {
		return viewPrice2 || price2;
	}

	@Override
	public boolean canViewPrice3() {
		return viewPrice3 || price3;
	}
	
	@Override
	public boolean canOperateOnStock(int stockId) {
		// An empty set means no stock restriction; a null set throws NullPointerException.
		return stocks.isEmpty() || stocks.contains(stockId);
	}

	@Override
	public DocTypeAuth getDocumentTypeAuth(int docType) {
		if (documentTypes.isEmpty())
			return FullDocTypeAuth.getInstance();
		// combined document types need the rights of both PW and RW
		if (docType == AbsDocument.TYP_DOK_COR_PLUS || docType == AbsDocument.TYP_DOK_COR_MINUS) {
			// Each part is looked up on its own, so a type missing from the list adds
			// EmptyDocTypeAuth's instance to the combination.
			return new CombinedDocTypeAuth(findDocType(ErpConfig.getPwDocumentType(erpType)),
					findDocType(ErpConfig.getRwDocumentType(erpType)));
		} else {
			return findDocType(docType);
		}
	}
	
	private DocTypeAuth findDocType(int docType) {
		for (ComplexDocTypeAuth doc : documentTypes) {
			// If a type is listed twice, the first entry with that type is used.
			if (doc.docType == docType)
				return doc;
		}
		return EmptyDocTypeAuth.getInstance();
	}
}
