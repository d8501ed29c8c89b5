/*
 * Builds one kit with two components in a fresh DbHelper database and runs
 * ArticleAssembly.assemblyPwSinglePair on an assembly document for 3 kits. It then checks the
 * resulting PW and RW pair. The RW lines take each component quantity as the kit quantity times
 * the recipe amount. The PW price of a kit is the sum of its components at the price the RW type
 * names, so both documents come to the same value.
 */
package pl.com.ixvovo.xmag_common.model;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.ArrayList;

import pl.com.ixvovo.xmag_common.dao.DbHelper;
import pl.com.ixvovo.xmag_common.dao.TowaryParametryDao;
import pl.com.ixvovo.xmag_common.dataobject.db.AbsDocument;
import pl.com.ixvovo.xmag_common.dataobject.db.PozycjaDokumentu;
import pl.com.ixvovo.xmag_common.dataobject.db.Towar;
import pl.com.ixvovo.xmag_common.server_api.Erp;

/** Assembling kits: quantities and prices go from the positions to the PW and RW totals in BigDecimal. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the DAOs only, without the app's start
public class ArticleAssemblyTest {

    @Test
    public void theRwOfTheComponentsIsWorthWhatThePwOfTheKitsIs() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = new DbHelper("assembly-test.db", context).getWritableDatabase();
        DbSettingsProvider settings = new DbSettingsProvider(context, "assembly-test.db");
        // kit 10 = 0.25 of article 11 at 4.00 + 3 of article 12 at 0.10; RW documents use price 1
        for (Object[] a : new Object[][]{{10, "KIT"}, {11, "A"}, {12, "B"}}) {
            db.execSQL("INSERT INTO towary(tow_id,tow_symbol,tow_nazwa,tow_vat_id,tow_grupa_id,tow_jm_podst) VALUES(?,?,?,1,1,'szt')",
                    new Object[]{a[0], a[1], a[1]});
        }
        db.execSQL("INSERT INTO skladniki(skl_id_towaru,skl_id_skladnika,skl_ilosc) VALUES(10,11,0.25),(10,12,3)");
        db.execSQL("INSERT INTO ceny(cen_towar_id,cen_cena1) VALUES(11,4.00),(12,0.10)");
        db.execSQL("INSERT INTO parameters(pa_key,pa_value) VALUES('price1_name','Detaliczna')");
        // Type -6 is tied to price 1 only through the name: its dt_price_name equals the
        // price1_name parameter, and that is how cen_cena1 gets used.
        db.execSQL("INSERT INTO document_types(dt_id,dt_price_name) VALUES(-6,'Detaliczna')");

        Towar kit = new Towar();
        kit.mIdTowaru = 10;
        kit.mJmPodst = "szt";
        PozycjaDokumentu position = new PozycjaDokumentu(kit, -999000001, false, false, 0);
        // The single position holds 3 kits; every quantity below is a multiple of this.
        position.setIloscSkan(new BigDecimal("3"), BigDecimal.ONE);
        AbsDocument source = new AbsDocument(-999000001, "jan", "Montaż", "", new ArrayList<>());
        source.GetPozycje().add(position);

        Pair<AbsDocument, AbsDocument> pwRw = new ArticleAssembly(settings, new TowaryParametryDao(db, settings), db, Erp.SUBIEKT)
                .assemblyPwSinglePair(source).get(0);

        // Kit price: 0.25 × 4.00 + 3 × 0.10 = 1.00 + 0.30 = 1.30. compareTo is used because
        // BigDecimal.equals would also compare the scale.
        assertEquals(0, new BigDecimal("1.30").compareTo(pwRw.first.GetPozycje().get(0).getCena()));
        AbsDocument rw = pwRw.second;
        // Component quantities in recipe order: 3 × 0.25 = 0.75 of article 11, then 3 × 3 = 9 of
        // article 12.
        assertEquals(0, new BigDecimal("0.75").compareTo(rw.GetPozycje().get(0).getIloscSkan()));
        assertEquals(0, new BigDecimal("9").compareTo(rw.GetPozycje().get(1).getIloscSkan()));
        // PW value is 3 × 1.30 = 3.90, and RW value is 0.75 × 4.00 + 9 × 0.10 = 3.00 + 0.90 =
        // 3.90, so the pair balances.
        assertEquals(0, new BigDecimal("3.90").compareTo(pwRw.first.getDocumentValue()));
        assertEquals(0, new BigDecimal("3.90").compareTo(rw.getDocumentValue()));
    }
}
