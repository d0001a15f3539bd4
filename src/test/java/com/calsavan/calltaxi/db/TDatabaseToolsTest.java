/*
 * Exercises TDatabaseTools, the app's SQLite helper, under Robolectric. The first test stores
 * TDBMapSearchWords place rows under type codes and replaces the type-0 row by delete-then-insert.
 * It then nulls the static helper field by reflection, as an app restart would leave it, and
 * checks that the rows can still be read, counted and deleted. The second test builds tables
 * straight from plain classes and checks that long and double values return unchanged and that a
 * bad statement returns false. It also checks that updOrIns on a key-only class leaves exactly one
 * row. Each test calls TTools.init with the Robolectric application before it touches the
 * database.
 */
package com.calsavan.calltaxi.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calsavan.baselibs.anno.TDBAnno;
import com.calsavan.baselibs.tools.TTools;
import com.calsavan.calltaxi.db.model.TDBMapSearchWords;
import com.calsavan.calltaxi.db.model.TJPlaceData;
import com.calsavan.calltaxi.utils.TGlobalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class TDatabaseToolsTest {

    /**
     * Wraps a TJPlaceData holding the title and coordinates in a search-word row; type is the
     * category the queries filter on, and this test uses 0, 1 and 2.
     */
    private static TDBMapSearchWords place(String title, double lat, double lon, int type) {
        TJPlaceData d = new TJPlaceData();
        d.setTitle(title);
        d.setLat(lat);
        d.setLon(lon);
        TDBMapSearchWords w = new TDBMapSearchWords();
        w.setRealData(d);
        w.setType(type);
        return w;
    }

    /**
     * Reads the one type-0 row through getSingle; the last assertion relies on this returning null
     * once no such row exists.
     */
    private static TDBMapSearchWords home() {
        TDatabaseTools db = TDatabaseTools.getInstance();
        return (TDBMapSearchWords) db.getSingle("select * from " + db.getTableName(TDBMapSearchWords.class)
                + " where type = 0", TDBMapSearchWords.class);
    }

    @Test
    public void placesAreStoredQueriedDeletedAndKeptAcrossRestart() throws Exception {
        TTools.init(RuntimeEnvironment.getApplication(), TGlobalData.class);
        TDatabaseTools db = TDatabaseTools.getInstance();
        String table = db.getTableName(TDBMapSearchWords.class);
        // the file lies under the shared storage path: start from the rows no earlier test left
        db.execSQL("delete from " + table);
        // home is replaced the way the common-address page does it: delete this type, then insert
        for (TDBMapSearchWords w : new TDBMapSearchWords[]{place("旧家", 1, 1, 0), place("新家", 31.2304567, 121.4737012, 0)}) {
            // Deleting before each insert makes the second pass replace the first, so only the
            // second place stays as type 0, which the count of 1 below confirms.
            db.execSQL("delete from " + table + " where type = 0");
            db.insData(w);
        }
        db.insData(place("公司", 31.1, 121.1, 1));
        db.insData(place("火车站", 32.1, 118.8, 2));
        db.insData(place("机场", 31.7, 118.8, 2));

        // a new helper over the same file (an app restart) still finds the rows
        Field f = TDatabaseTools.class.getDeclaredField("tDatabaseHelper");
        f.setAccessible(true);
        // Passing null as the target works only because the field is static; after this the rows
        // can only come from the file, not from the discarded helper.
        f.set(null, null);
        TJPlaceData h = home().getRealData();
        assertEquals("新家", h.getTitle());
        // A tolerance of 1e-9 checks that all seven decimal places of each coordinate survive
        // storage.
        assertEquals(31.2304567, h.getLat(), 1e-9);
        assertEquals(121.4737012, h.getLon(), 1e-9);
        assertEquals(1, TDatabaseTools.getInstance().selData("select * from " + table + " where type = 0",
                TDBMapSearchWords.class).size());
        // Two rows were inserted with type 2, the station and the airport.
        assertEquals(2, TDatabaseTools.getInstance().selData("select * from " + table + " where type = 2",
                TDBMapSearchWords.class).size());

        TDatabaseTools.getInstance().execSQL("delete from " + table + " where type = 0");
        assertNull(home());
    }

    public static class Spot {
        String name;
    }

    public static class Row {
        @TDBAnno(isPK = true)
        int id;
        long time;
        double lat;
        Boolean seen;
        Spot spot;
        public void setId(int id) { this.id = id; }
        public void setTime(long time) { this.time = time; }
        public void setLat(double lat) { this.lat = lat; }
        public void setSeen(Boolean seen) { this.seen = seen; }
        public void setSpot(Spot spot) { this.spot = spot; }
    }

    public static class Key {
        @TDBAnno(isPK = true, isPKNeed2Ins = true)
        int id;
        public void setId(int id) { this.id = id; }
    }

    @Test
    public void rowRulesKeepValuesAndReportFailures() {
        TTools.init(RuntimeEnvironment.getApplication(), TGlobalData.class);
        TDatabaseTools db = TDatabaseTools.getInstance();
        db.execSQL("drop table if exists T_Row");
        db.execSQL("drop table if exists T_Key");
        // an object field's own fields become columns; a Boolean field gets none
        assertTrue(db.createTable(Row.class));
        // This update succeeds only if Spot's field name became a column of T_Row.
        assertTrue(db.execSQL("update T_Row set name = null"));
        Row r = new Row();
        r.time = 1600000000123L;
        r.lat = 31.2304567;
        r.seen = true;
        r.spot = new Spot();
        // r.id is left at 0 and spot's name is null; the insert must still succeed.
        assertTrue(db.insData(r));
        Row back = (Row) db.getSingle("select * from T_Row", Row.class);
        // 1600000000123 is beyond the int range, so equality shows the long column was not
        // truncated.
        assertEquals(1600000000123L, back.time);
        // A delta of 0 demands the exact double back.
        assertEquals(31.2304567, back.lat, 0);
        assertTrue(db.updData(back));

        // The column does not exist, so execSQL must report failure by returning false rather than
        // by throwing.
        assertFalse(db.execSQL("insert into T_Row (missing) values (1)"));
        assertTrue(db.execSQLNoTrans("delete from T_Row"));

        // a class with key fields only: the second call finds the row and updates it
        assertTrue(db.createTable(Key.class));
        Key k = new Key();
        k.id = 5;
        // Key has no field besides its key, so an update has nothing else to set; both calls must
        // still succeed and the table must end with one row.
        assertTrue(db.updOrIns(k));
        assertTrue(db.updOrIns(k));
        assertEquals(1, db.selData(Key.class).size());
    }
}
