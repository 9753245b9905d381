/*
 * Checks DatabaseHelper's subscription and changed-index storage against a fresh singleton in each
 * test. Empty reads return null rather than empty lists. Update and delete report false for absent
 * rows, and saving a code that is already stored reports false and keeps the first row.
 */
package com.renratec.mobile.jamaattimes;

import static org.junit.Assert.*;

import com.renratec.mobile.jamaattimes.database.DatabaseHelper;
import com.renratec.mobile.jamaattimes.model.MasjidTimes;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    private static MasjidTimes times(String code, String fajr) {
        MasjidTimes times = new MasjidTimes();
        times.setMasjidCode(code);
        times.setFajrTime(fajr);
        return times;
    }

    @Test
    public void subscriptions() {
        assertNull(db.getSubscriptions());
        assertFalse(db.updateSubscription(times("MJ001", "5:30")));
        assertFalse(db.deleteSubscription("MJ001"));
        assertTrue(db.saveSubscription(times("MJ001", "5:30")));
        assertFalse(db.saveSubscription(times("MJ001", "5:40")));
        assertTrue(db.updateSubscription(times("MJ001", "5:45")));
        assertEquals("5:45", db.getSubscriptions().get(0).getFajrTime());
        assertTrue(db.deleteSubscription("MJ001"));
        assertNull(db.getSubscription("MJ001"));
    }

    @Test
    public void changedTimes() {
        assertNull(db.getChangedTimes("MJ001"));
        // Indexes for one code merge across inserts without duplicates: 0, 2 then 2, 4 read back
        // as 0, 2, 4. Clearing one code leaves the other code's indexes, and a second clear
        // reports false because nothing is left.
        db.insertChangedTimes("MJ001", List.of(0, 2));
        db.insertChangedTimes("MJ001", List.of(2, 4));
        db.insertChangedTimes("MJ002", List.of(0));
        assertEquals(List.of(0, 2, 4), db.getChangedTimes("MJ001"));
        assertTrue(db.clearTimeChanges("MJ001"));
        assertFalse(db.clearTimeChanges("MJ001"));
        assertFalse(db.hasTimeChanges("MJ001"));
        assertTrue(db.hasTimeChanges("MJ002"));
    }
}
