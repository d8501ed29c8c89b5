package pl.com.ixvovo.xmag_common.server_api;

/**
 * Contains constants that identify documents in xMag.
 */
public interface XmagDocumentType {
	
	/**
	 * Internal receipt (PW) document type used in assembly.
	 */
	public static final int PW_ASSEMBLY = -999000001;
	
	/**
	 * Internal issue (RW) document type used in assembly.
	 */
	public static final int RW_ASSEMBLY = -999000002;

}
