/*
 * Answers, for each ERP type from Erp and each server document type code, how a document is
 * labeled and what it supports. SUBIEKT, NAVIREO and NEXO share mostly negative type codes. OPTIMA
 * uses mostly 301 to 320 plus 100000. PCMARKET and unknown ERP types fall through to defaults such
 * as false, 0 or "Dowolny", or to an exception in getPartnerTypeByDocumentType. All methods are
 * static. The only state is the fixed article-type list built at class load, and several
 * predicates are built from others.
 */
package pl.com.ixvovo.xmag_common.server_api;

import java.util.ArrayList;

import pl.com.ixvovo.xmag_common.dataobject.TypTowaru;
import pl.com.ixvovo.xmag_common.dataobject.db.AbsDocument;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;

public class ErpConfig {
	/**
	 * 0 - Subiekt 2,
	 * 1 - Navireo,
	 * 2 - Nexo,
	 * 3 - Optima,
	 * 4 - PCMarket
	 * @see Erp
	 */
	public static String getDocumentTypeName(int erpType, int documentType) {
		// The correction types are checked before the ERP type, so they are labeled "PW/RW" for
		// every ERP, including PCMARKET.
		if (documentType == AbsDocument.TYP_DOK_COR_PLUS || documentType == AbsDocument.TYP_DOK_COR_MINUS)
			return "PW/RW";
		
		// The same name can come from different codes for different ERPs. For example, "PW" is -5
		// here but 303 under OPTIMA.
		if (erpType == Erp.SUBIEKT || erpType == Erp.NAVIREO || erpType == Erp.NEXO)
			switch(documentType) {
				case -1:
					return "FZ";
				case -2:
					return "FS";
				case -3:
					return "PZ";
				case -4:
					return "WZ";
				case -5:
					return "PW";
				case -6:
					return "RW";
				case -7:
					return "ZD";
				case -8:
					return "ZK";
				case -9:
					return "PA";
				case -16:
					return "PAi";
				case -25:
					return "IW";
				case -27:
					// The only spot where members of this family differ: -27 is "MW" under NEXO
					// and "MM" under SUBIEKT or NAVIREO.
					if (erpType == Erp.NEXO)
						return "MW";
					return "MM";
				case -31:
					return "ZW";
				case -43: 
					return "PZv";
				case -45: 
					return "WZv";
				case 1:
					return "IS";
				default:
					return "Dowolny";
			}
		else if (erpType == Erp.OPTIMA)
			switch(documentType) {
				case 301:
					return "FZ";
				case 302:
					return "FS";
				case 303:
					return "PW";
				case 304:
					return "RW";
				case 305:
					return "PA";
				case 306:
					return "WZ";
				case 307:
					return "PZ";
				case 308:
					return "RO";
				case 309:
					return "ZD";
				case 310:
					return "BOM";
				case 311:
					return "AI";
				case 312:
					return "MM";
				case 320:
					return "FPF";
				case 100000:
					return "AIP";
				default:
					return "Dowolny";
			}
		// PCMARKET and unknown ERP types are labeled "Dowolny" for every document type except the
		// correction types.
		return "Dowolny";
	}

	/**
	 * @param erpType
	 * @param documentType
	 * @return czy typ podmiotu dla danego typu dokumentu (klient, dostawca lub wszyscy) ma być w ogóle obsługiwany (to, czy jest on potrzebny tworząc 
	 * dokument, jest wyznaczane przez isPartnerRequiredForDocumentType) 
	 */
	public static boolean isPartnerSupportedForDocumentType(int erpType, int documentType) {
		// Example: OPTIMA 305 is not required but is optional, so the result is true. SUBIEKT -9
		// fails both checks and gives false.
		return isPartnerRequiredForDocumentType(erpType, documentType) || isPartnerOptionalForDocumentType(erpType, documentType);
	}
	
	/**
	 * Zwraca typ podmiotu wymagany dla wybranego typu dokumentu
	 * @param erpType
	 * @param documentType
	 * @return typ podmiotu: 1 - dostawca, 2 - odbiorca
	 */
	public static int getPartnerTypeByDocumentType(int erpType, int documentType) {
		// For a known ERP, a code not listed breaks out of its switch and reaches the final throw.
		// -44 is counted as requiring a partner but is not listed here; fixDocumentType maps it to
		// -4, which is listed.
		if (erpType == Erp.SUBIEKT || erpType == Erp.NAVIREO || erpType == Erp.NEXO) {
			switch(documentType) {
			case -1: // FZ
			case -3: // PZ
			case -7: // ZD
				return 1;
			case 0:
			case -2: // FS
			case -4: // WZ
			case -8: // ZK
			case -16: // PAi
			case -45: // WZv
				return 2;
			}
		} else if (erpType == Erp.OPTIMA) {
			switch(documentType) {
			case 301: // FZ
				return 1;
			case 0:
			case 320: // FPF
			case 302: // FS
			case 305: // PA
			case 306: // WZ
			case 308: // RO
				return 2;
			case 307: // PZ
			case 309: // ZD
				return 1;
			}
		} else {
			// PCMARKET and unknown ERP types throw before any document type is looked at.
			throw new IllegalArgumentException(
					"Typ kontrahenta nie jest zdefiniowany dla danego typu dokumentu.");
		}
		throw new IllegalArgumentException(
				"Typ kontrahenta nie jest zdefiniowany dla danego typu dokumentu.");
	}
	
	/**
	 * -44 counts here even though getDocumentTypeName labels it "Dowolny".
	 */
	public static boolean isPartnerRequiredForDocumentType(int erpType, int documentType) {
		if (erpType == Erp.SUBIEKT || erpType == Erp.NAVIREO || erpType == Erp.NEXO)
			return documentType == -1 || documentType == -2 || documentType == -3 || documentType == -4 || 
					documentType == -8 || documentType == -7 || documentType == -16 || documentType == -45 ||
					documentType == -44;

		if (erpType == Erp.OPTIMA)
			return documentType == 301 || documentType == 302 || documentType == 306 || documentType == 307 ||
					documentType == 308 || documentType == 309 || documentType == 320;
		
		return false;
	}

	/**
	 * Only OPTIMA 305 qualifies, and it is not in the required set, so the two sets do not
	 * overlap.
	 */
	public static boolean isPartnerOptionalForDocumentType(int erpType, int documentType) {
		if (erpType == Erp.OPTIMA)
			return documentType == 305; // Paragon
		return false;
	}

	/**
	 * The same codes appear under the partner checks except -9 and, for OPTIMA, 305, which need a
	 * tax code without requiring a partner.
	 */
	public static boolean isTaxCodeRequired(int erpType, int documentType) {
		if (erpType == Erp.SUBIEKT || erpType == Erp.NAVIREO || erpType == Erp.NEXO)
			return documentType == -2 || documentType == -1 || documentType == -9 || documentType == -16;
		if (erpType == Erp.OPTIMA)
			return documentType == 320 || documentType == 302 || documentType == 301 || documentType == 305;
		return false;
	}

	/**
	 * For the listed outbound types, the "pref_warn_stock_balance" preference decides, defaulting
	 * to true when unset. For every other type the result is false whatever the setting.
	 */
	public static boolean isBalanceVerifiedForDocumentType(DbSettingsProvider sharedPreferences, int erpType, int documentType) {
		if (erpType == Erp.SUBIEKT || erpType == Erp.NAVIREO || erpType == Erp.NEXO) {
			if (documentType == -2 || documentType == -4 || documentType == -8 || documentType == -9 ||
					documentType == -16 || documentType == -27 || documentType == -45 || documentType == -6) {
				return sharedPreferences.getBoolean("pref_warn_stock_balance",
						true);
			}
		}
		if (erpType == Erp.OPTIMA) {
			if (documentType == 312 || documentType == 304 || documentType == 306 || documentType == 308 ||
					documentType == 305 || documentType == 302 || documentType == 320) {
				return sharedPreferences.getBoolean("pref_warn_stock_balance", true);
			}
		}
		return false;
	}

	/**
	 * Lista rodzajów towaru
	 */
	private static ArrayList<TypTowaru> sArticleTypes = new ArrayList<>();
	
	static {
		// Runs once at class load and fills four entries in this order, pairing each RodzajTowaru
		// code with a display name.
		sArticleTypes.add(new TypTowaru(RodzajTowaru.TOWAR, "Towar"));
		sArticleTypes.add(new TypTowaru(RodzajTowaru.USLUGA, "Usługa"));
		sArticleTypes.add(new TypTowaru(RodzajTowaru.OPAKOWANIE, "Opakowanie"));
		sArticleTypes.add(new TypTowaru(RodzajTowaru.KOMPLET, "Komplet"));
	}
	/**
	 * Definicja typów towaru
	 * @return zawsze lista stała
	 */
	public static ArrayList<TypTowaru> getArticleTypes() {
		// Each call returns the same list instance, so any change a caller makes is seen by every
		// later caller.
		return sArticleTypes;
	}

	/**
	 * Stock transfers, -27 and 312, count as sales here and also satisfy isStockTransfer.
	 */
	public static boolean isSalesDocument(int apiServerType, int onlineDocType) {
		if (apiServerType == Erp.SUBIEKT || apiServerType == Erp.NAVIREO || apiServerType == Erp.NEXO)
			return onlineDocType == -16 || onlineDocType == -27 || onlineDocType == -2 || onlineDocType == -8;
		else if (apiServerType == Erp.OPTIMA)
			return onlineDocType == 302 || onlineDocType == 308 || onlineDocType == 312 || onlineDocType == 320;
		return false;
	}
	
	public static boolean isPurchaseDocument(int apiServerType, int onlineDocType) {
		if (apiServerType == Erp.SUBIEKT || apiServerType == Erp.NAVIREO || apiServerType == Erp.NEXO)
			return onlineDocType == -1 || onlineDocType == -3 || onlineDocType == -7;
		else if (apiServerType == Erp.OPTIMA)
			return onlineDocType == 301 || onlineDocType == 307 || onlineDocType == 309;
		return false;
	}
	
	/**
	 * In this family, 1 and -25 are exactly the codes that isRecipientSupported excludes.
	 */
	public static boolean isInventory(int apiServerType, int onlineDocType) {
		if (apiServerType == Erp.SUBIEKT || apiServerType == Erp.NAVIREO || apiServerType == Erp.NEXO)
			return onlineDocType == 1 || onlineDocType == -25;
		else if (apiServerType == Erp.OPTIMA)
			return onlineDocType == 311 || onlineDocType == 100000;
		return false;
	}
	
	/**
	 * In this family the set holds -7, which has supplier partners, and -8, which has recipient
	 * partners.
	 */
	public static boolean isOrder(int apiServerType, int onlineDocType) {
		if (apiServerType == Erp.SUBIEKT || apiServerType == Erp.NAVIREO || apiServerType == Erp.NEXO)
			return onlineDocType == -7 || onlineDocType == -8;
		else if (apiServerType == Erp.OPTIMA)
			return onlineDocType == 309;
		return false;
	}
	
	/**
	 * Uses the same condition as isExtraDateSupported, so both give true only for OPTIMA 308.
	 */
	public static boolean isExtraDateSupportedForDocumentType(int apiServerType, int onlineDocType) {
		return apiServerType == Erp.OPTIMA && onlineDocType == 308;
	}
	
	public static boolean isExtraDateSupported(int apiServerType, int onlineDocType) {
		return apiServerType == Erp.OPTIMA && onlineDocType == 308;
	}
	
	/**
	 * Example: NEXO -44 becomes -4, while OPTIMA -44 and every other code are returned unchanged.
	 */
	public static int fixDocumentType(int apiServerType, int onlineDocumentType) {
		if ((apiServerType == Erp.SUBIEKT || apiServerType == Erp.NAVIREO || apiServerType == Erp.NEXO) && onlineDocumentType == -44)
			return -4;
		return onlineDocumentType;
	}
	
	/**
	 * Returns false for every input, and neither argument is read.
	 */
	public static boolean isDocumentTypeReadOnly(int apiServerType, int onlineDocType) {		
		return false;
	}

	/**
	 * In this family every code except the inventory codes 1 and -25 gives true, so -2 is true.
	 * Under OPTIMA only 303 and 304 give true.
	 */
	public static boolean isRecipientSupported(int apiServerType, int onlineDocType) {
		if (apiServerType == Erp.SUBIEKT || apiServerType == Erp.NAVIREO || apiServerType == Erp.NEXO) {
			return onlineDocType != 1 && onlineDocType != -25;
		}
		if (apiServerType == Erp.OPTIMA) {
			return onlineDocType == 304 || onlineDocType == 303;
		}
		return false;
	}

	/**
	 * -3 supports serial numbers, but isSnVerified leaves it out, so serials on -3 are not
	 * verified.
	 */
	public static boolean isSnSupported(int apiServerType, int onlineDocType) {
		if (apiServerType == Erp.SUBIEKT || apiServerType == Erp.NAVIREO || apiServerType == Erp.NEXO) {
			return onlineDocType == -4 || onlineDocType == -45 || onlineDocType == -3;
		}
		return false;
	}

	public static boolean isSnVerified(int apiServerType, int onlineDocType) {
		if (apiServerType == Erp.SUBIEKT || apiServerType == Erp.NAVIREO || apiServerType == Erp.NEXO) {
			return onlineDocType == -4 || onlineDocType == -45;
		}
		return false;
	}
	
	/**
	 * The ERP-only overload gives true for the whole family whatever the document type.
	 */
	public static boolean isSnSupported(int apiServerType) {
		return apiServerType == Erp.SUBIEKT || apiServerType == Erp.NAVIREO || apiServerType == Erp.NEXO;
	}
	
	/**
	 * This is the intersection with isBatchSplitSupported. With kompletacja false it is true for -4, -45,
	 * -9, -16, -2 and -6; with kompletacja true only for -8.
	 */
	public static boolean isDownloadingBatchListSupported(int apiServerType, int onlineDocType, boolean kompletacja) {
		// The NEXO check repeats the one inside isBatchSplitSupported. Example: NEXO -9 gives true
		// with kompletacja false, and false with kompletacja true because the split check fails.
		return isBatchSplitSupported(apiServerType, onlineDocType, kompletacja) && apiServerType == Erp.NEXO && 
				(onlineDocType == -4 || onlineDocType == -45 || onlineDocType == -9 || onlineDocType == -16 || 
				onlineDocType == -2 || onlineDocType == -6 || onlineDocType == -8);
	}
	
	/**
	 * With kompletacja false only -3 qualifies, and with kompletacja true only -7.
	 */
	public static boolean isCreatingNewBatchSupported(int apiServerType, int onlineDocType, boolean kompletacja) {
		// Example: NEXO -1 with kompletacja false passes the split check but is neither -3 nor -7,
		// so the result is false.
		return isBatchSplitSupported(apiServerType, onlineDocType, kompletacja) && apiServerType == Erp.NEXO && 
				(onlineDocType == -7 || onlineDocType == -3);
	}
	
	/**
	 * The kompletacja flag switches between two disjoint sets of types. Only Nexo supports batches.
	 */
	public static boolean isBatchSplitSupported(int apiServerType, int onlineDocType, boolean kompletacja) {
		// Every non-NEXO type returns false before the kompletacja flag is read.
		if (apiServerType != Erp.NEXO)
			return false;
		
		if (!kompletacja)
			return (onlineDocType == -3 || onlineDocType == -4 || onlineDocType == -45 || onlineDocType == -9 ||
				onlineDocType == -16 || onlineDocType == -2 || onlineDocType == -6 || onlineDocType == -1 ||
				onlineDocType == -5);
		else
			return (onlineDocType == -8 || onlineDocType == -7);
	}
	
	/**
	 * This and the next two checks use the same family test as isSubiektErpFamily and ignore the
	 * document type.
	 */
	public static boolean isDocumentCriterionDictionarySupported(int apiServerType) {
		return apiServerType == Erp.SUBIEKT || apiServerType == Erp.NAVIREO || apiServerType == Erp.NEXO;
	}
	
	public static boolean isDocumentCategorySupported(int apiServerType) {
		return apiServerType == Erp.SUBIEKT || apiServerType == Erp.NAVIREO || apiServerType == Erp.NEXO;
	}

	public static boolean isDocumentExtraFieldsSupported(int apiServerType) {
		return apiServerType == Erp.SUBIEKT || apiServerType == Erp.NAVIREO || apiServerType == Erp.NEXO;
	}
	
	/**
	 * -27 and 312 also match "MM", or "MW" under NEXO, in getDocumentTypeName.
	 */
	public static boolean isStockTransfer(int apiServerType, int onlineDocType) {
		if (apiServerType == Erp.SUBIEKT || apiServerType == Erp.NAVIREO || apiServerType == Erp.NEXO) {
			return onlineDocType == -27;
		} else if (apiServerType == Erp.OPTIMA) {
			return onlineDocType == 312;
		}
		return false;
	}
		
	/**
	 * Gives -5 or 303, the codes that getDocumentTypeName labels "PW", and 0 when the ERP has
	 * none.
	 */
	public static int getPwDocumentType(int apiServerType) {
		if (apiServerType == Erp.SUBIEKT || apiServerType == Erp.NAVIREO || apiServerType == Erp.NEXO)
			return -5;
		else if (apiServerType == Erp.OPTIMA)
			return 303;
		return 0;
	}
	
	/**
	 * Gives -6 or 304, the codes that getDocumentTypeName labels "RW", and 0 otherwise.
	 */
	public static int getRwDocumentType(int apiServerType) {
		if (apiServerType == Erp.SUBIEKT || apiServerType == Erp.NAVIREO || apiServerType == Erp.NEXO)
			return -6;
		else if (apiServerType == Erp.OPTIMA)
			return 304;
		return 0;
	}
	
	public static boolean isArticlePropertiesSupported(int apiServerType) {
		return apiServerType == Erp.SUBIEKT || apiServerType == Erp.NAVIREO || apiServerType == Erp.NEXO;
	}

	/**
	 * Only OPTIMA 311, labeled "AI", is read-only after download.
	 */
	public static boolean isDownloadedDocumentReadOnly(int apiServerType, int onlineDocType) {
		return apiServerType == Erp.OPTIMA && onlineDocType == 311;
	}
	
	/**
	 * Covers -3, -4, -43 and -45, labeled PZ, WZ, PZv and WZv.
	 */
	public static boolean isPackageDescriptionSupported(int apiServerType, int onlineDocType) {
		return (apiServerType == Erp.SUBIEKT || apiServerType == Erp.NAVIREO || apiServerType == Erp.NEXO) && 
				(onlineDocType == -45 || onlineDocType == -43 || onlineDocType == -4 || onlineDocType == -3);
	}
	
	public static boolean isPackageDescriptionSupported(int apiServerType) {
		return apiServerType == Erp.SUBIEKT || apiServerType == Erp.NAVIREO || apiServerType == Erp.NEXO;
	}
	
	/**
	 * Gives 4 for OPTIMA and 3 for every other value, including unknown ones.
	 */
	public static int getFractionalQuantityLength(int apiServerType) {
		return apiServerType == Erp.OPTIMA ? 4 :
				3;
	}
	
	/**
	 * Gives 20 for OPTIMA and 23 for every other value, including PCMARKET.
	 */
	public static int getApiProtocolVersion(int apiServerType) {
		return apiServerType == Erp.OPTIMA ? 20 :
				23;
	}

	public static boolean isSubiektErpFamily(int apiServerType) {
		return apiServerType == Erp.SUBIEKT || apiServerType == Erp.NAVIREO || apiServerType == Erp.NEXO;
	}
	
	/**
	 * NAVIREO, PCMARKET and unknown values fall through to 20.
	 */
	public static int getArticleSymbolLength(int apiServerType) {
		if (apiServerType == Erp.SUBIEKT)
			return 20;
		else if (apiServerType == Erp.OPTIMA)
			return 50;
		else if (apiServerType == Erp.NEXO)
			return 64;
		
		return 20;
	}
	
	public static int getArticleNameLength(int apiServerType) {
		// Gives 255 for OPTIMA and NEXO, and 50 for SUBIEKT, NAVIREO and everything else.
		return apiServerType == Erp.OPTIMA || apiServerType == Erp.NEXO ? 255 : 50;
	}
}
