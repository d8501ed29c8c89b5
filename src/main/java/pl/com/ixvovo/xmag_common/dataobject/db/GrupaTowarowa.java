/*
 * Immutable id-and-name record built either directly or from a GrupyProto.Grupy.Grupa message;
 * convertProtoArray maps a whole proto list, and toString yields only the name.
 */
package pl.com.ixvovo.xmag_common.dataobject.db;

import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.protobuf.GrupyProto;

public class GrupaTowarowa {
	public final int mId;
	public final String mNazwaGrupy;
	
	public GrupaTowarowa(int id, String nazwaGrupy) {
		super();
		mId = id;
		mNazwaGrupy = nazwaGrupy;
	}
	
	public GrupaTowarowa(GrupyProto.Grupy.Grupa grupa) {
		this(grupa.getId(), grupa.getNazwa());
	}

	@Override
	public String toString() {
		return mNazwaGrupy;
	}

	/**
	 * Keeps input order and presizes the result, so an empty input gives an empty list.
	 */
	public static ArrayList<GrupaTowarowa> convertProtoArray(
			List<GrupyProto.Grupy.Grupa> grupaProtoList) {
		ArrayList<GrupaTowarowa> grupaList = new ArrayList<>(grupaProtoList.size());
		
		for (GrupyProto.Grupy.Grupa grupaProto : grupaProtoList) {
			grupaList.add(new GrupaTowarowa(grupaProto));
		}
		return grupaList;
	}
}
