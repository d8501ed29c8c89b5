/*
 * Stores three prices per product in the ceny table through a REPLACE statement, bound from either
 * a Ceny object or a protobuf Cena. The list variants can give way to other threads in the middle
 * of the surrounding transaction. saveIfChanged first counts an identical row so that unchanged
 * prices are skipped. find reads the prices for one product back.
 */
package pl.com.ixvovo.xmag_common.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import pl.com.ixvovo.xmag_common.dataobject.db.Ceny;
import pl.com.ixvovo.xmag_common.dataobject.db.Towar;
import pl.com.ixvovo.xmag_common.protobuf.TowaryProto;

public class CenyDao {
	private static final String QUERY_REPLACE = "REPLACE INTO ceny(cen_towar_id,cen_cena1,cen_cena2,cen_cena3)VALUES(?,?,?,?);";

	
	private void bind(SQLiteStatement st, Ceny ceny){
		st.bindLong(1, ceny.mTowarId);
		st.bindDouble(2, ceny.mCena1);
		st.bindDouble(3, ceny.mCena2);
		st.bindDouble(4, ceny.mCena3);
	}

	private void bind(SQLiteStatement st, TowaryProto.Towary.Towar.Cena cena){
		st.bindLong(1, cena.getIdTowaru());
		st.bindDouble(2, cena.getCena1());
		st.bindDouble(3, cena.getCena2());
		st.bindDouble(4, cena.getCena3());
	}

	public void savePrices(Towar towar, SQLiteDatabase db) {
		if (towar.mCeny != null) {
			// The product id is copied into the price object before binding, so the row is keyed
			// by the product's current id.
			towar.mCeny.mTowarId = towar.mIdTowaru;
	
			SQLiteStatement st = db.compileStatement(QUERY_REPLACE);
			bind(st, towar.mCeny);
			st.executeInsert();
			st.close();
		}
	}
	
	public void save(List<TowaryProto.Towary.Towar.Cena> cenaList, int ileObiektow, SQLiteDatabase db, boolean podzielNaBloki){
		SQLiteStatement st = db.compileStatement(QUERY_REPLACE);
		int liczbaOperacji = 0;
		
		// Only the first ileObiektow entries are written; if ileObiektow is larger than the list,
		// get throws IndexOutOfBoundsException.
		for(int i=0; i<ileObiektow; i++) {
			TowaryProto.Towary.Towar.Cena cena = cenaList.get(i);

			bind(st, cena);
			st.executeInsert();
			//przerwij potwierdź i zacznij od nowa co 200 insertów
			if (podzielNaBloki && liczbaOperacji++ > 200) {
				db.yieldIfContendedSafely();
				liczbaOperacji = 0;				
			}
		}		
		st.close();
	}

	public void save(TowaryProto.Towary.Towar.Cena cena, SQLiteDatabase db){
		SQLiteStatement st = db.compileStatement(QUERY_REPLACE);
		bind(st, cena);
		st.executeInsert();
		st.close();
	}

	public void saveIfChanged(List<TowaryProto.Towary.Towar.Cena> cenaList, int ileObiektow, SQLiteDatabase db, boolean podzielNaBloki){
		SQLiteStatement stQ = db.compileStatement("SELECT COUNT(*) FROM " + "ceny" 
				+ " WHERE " + "cen_towar_id" + "=? AND " + "cen_cena1" + "=? AND " + "cen_cena2" + "=? AND " + "cen_cena3" + "=?");
		SQLiteStatement stI = db.compileStatement(QUERY_REPLACE);
		int liczbaOperacji = 0;
	
		for(int i=0; i<ileObiektow; i++){
			TowaryProto.Towary.Towar.Cena cena = cenaList.get(i);
			
			bind(stQ, cena);
			//check if present
			if(stQ.simpleQueryForLong() == 0){
				bind(stI, cena);
				stI.executeInsert();
			}
			//przerwij potwierdź i zacznij od nowa co 200 insertów
			if (podzielNaBloki && liczbaOperacji++ > 200) {
				db.yieldIfContendedSafely();
				liczbaOperacji = 0;				
			}
		}
		
		stQ.close();
		stI.close();
	}

	public Ceny find(int idTowaru, SQLiteDatabase db){
		Cursor c = db.rawQuery("SELECT " + "cen_cena1" + "," + "cen_cena2" + "," + "cen_cena3" + " FROM " + "ceny" + " WHERE " + "cen_towar_id" + "=?", new String[]{String.valueOf(idTowaru)});
		Ceny ceny = null;
		if (c.moveToFirst()) {
			// Only the first matching row is read; null means the product has no prices.
			ceny = new Ceny(idTowaru, c.getDouble(0), c.getDouble(1), c.getDouble(2));
		}			
		c.close();
		return ceny;
	}
}
