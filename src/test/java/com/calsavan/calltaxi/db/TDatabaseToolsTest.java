package com.calsavan.calltaxi.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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
            db.execSQL("delete from " + table + " where type = 0");
            db.insData(w);
        }
        db.insData(place("公司", 31.1, 121.1, 1));
        db.insData(place("火车站", 32.1, 118.8, 2));
        db.insData(place("机场", 31.7, 118.8, 2));

        // a new helper over the same file (an app restart) still finds the rows
        Field f = TDatabaseTools.class.getDeclaredField("tDatabaseHelper");
        f.setAccessible(true);
        f.set(null, null);
        TJPlaceData h = home().getRealData();
        assertEquals("新家", h.getTitle());
        assertEquals(31.2304567, h.getLat(), 1e-9);
        assertEquals(121.4737012, h.getLon(), 1e-9);
        assertEquals(1, TDatabaseTools.getInstance().selData("select * from " + table + " where type = 0",
                TDBMapSearchWords.class).size());
        assertEquals(2, TDatabaseTools.getInstance().selData("select * from " + table + " where type = 2",
                TDBMapSearchWords.class).size());

        TDatabaseTools.getInstance().execSQL("delete from " + table + " where type = 0");
        assertNull(home());
    }
}
