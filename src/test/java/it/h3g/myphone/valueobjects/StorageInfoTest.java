/*
 * StorageInfo sums both volumes into 200 total and 20 + 30 = 50 free, so 150 of 200 used is 75%;
 * inside, 80 of 100 used is 80%; outside, 30 of 100 free is 30%.
 */
package it.h3g.myphone.valueobjects;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StorageInfoTest {

    @Test
    public void internalAndExternalMergeIntoTheTotalDial() {
        StorageInfo info = new StorageInfo();
        info.setInternalStorage(100, 20);
        info.setExternalStorage(100, 30);
        assertEquals(200, info.total);
        assertEquals(50, info.available);
        assertEquals(75f, info.total_percentage_used, 0.001f);
        assertEquals(80f, info.int_percentage_used, 0.001f);
        assertEquals(30f, info.ext_percentage_available, 0.001f);
    }
}
