/*
 * Mutable id, document-type and name triple whose toString yields only the name.
 */
package pl.com.ixvovo.xmag_common.dataobject.db;

public class KategoriaDok {
	public int mId;
	public int mTypDok;
	public String mNazwa;
	
	public KategoriaDok(int id, int typDok, String nazwa) {
		super();
		mId = id;
		mTypDok = typDok;
		mNazwa = nazwa;
	}

	@Override
	public String toString() {
		return mNazwa;
	}
}
