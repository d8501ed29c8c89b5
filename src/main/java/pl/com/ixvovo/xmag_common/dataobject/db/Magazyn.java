/*
 * Immutable id, symbol and name record, built directly or from a MagazynyProto.Magazyny.Magazyn
 * message; toString yields only the name.
 */
package pl.com.ixvovo.xmag_common.dataobject.db;

import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.protobuf.MagazynyProto;

public class Magazyn {
	public final int mId;
	public final String mSymbol;
	public final String mNazwa;

	public Magazyn(int id, String symbol, String nazwa) {
		super();
		mId = id;
		mSymbol = symbol;
		mNazwa = nazwa;
	}

	public Magazyn(MagazynyProto.Magazyny.Magazyn magazynProto) {
		this(magazynProto.getId(), magazynProto.getSymbol(), magazynProto.getNazwa());
	}

	/**
	 * Maps each proto to a Magazyn in input order, into a list presized to the input, so an empty
	 * input returns an empty list.
	 */
	public static ArrayList<Magazyn> convertProtoArray(
            List<MagazynyProto.Magazyny.Magazyn> _magazynProtoList) {
		ArrayList<Magazyn> magazynList = new ArrayList<>(_magazynProtoList.size());

		for (MagazynyProto.Magazyny.Magazyn magazyn : _magazynProtoList) {
			magazynList.add(new Magazyn(magazyn));
		}

		return magazynList;
	}

	@Override
	public String toString() {
		return mNazwa;
	}
}
