/*
 * Exercises the levels content provider through a content resolver and through its own helper
 * methods. Each test registers a fresh provider whose table starts with fifteen rows. The first
 * test runs insert, update, query and delete and ends back at fifteen rows. The others check how
 * stars and kept best times follow from the stored limits.
 */
package com.telleza.durak.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LevelsProviderTest {

    private Context context;
    private ContentResolver resolver;

    @Before
    public void startProvider() {
        Robolectric.setupContentProvider(LevelsProvider.class, "com.example.durak.database");
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
    }

    @Test
    public void servesTheLevelsTableFilledFromTheLevelsXml() {
        try (Cursor levels = resolver.query(LevelsProvider.CONTENT_URI, null, null, null, null)) {
            assertEquals(15, levels.getCount());
            levels.moveToFirst();
            assertEquals(1, levels.getInt(levels.getColumnIndexOrThrow(LevelsProvider.LEVEL_ID)));
            // A level not yet played holds 10000 as its best time, which the next test shows earns
            // no stars.
            assertEquals(10000, levels.getInt(levels.getColumnIndexOrThrow(LevelsProvider.BEST_TIME)));
            int weak = levels.getInt(levels.getColumnIndexOrThrow(LevelsProvider.TIME_WEAK));
            int normal = levels.getInt(levels.getColumnIndexOrThrow(LevelsProvider.TIME_NORMAL));
            int strong = levels.getInt(levels.getColumnIndexOrThrow(LevelsProvider.TIME_STRONG));
            // The strong limit is the shortest time and the weak limit the longest.
            assertTrue(strong < normal && normal < weak);
        }

        ContentValues row = new ContentValues();
        row.put(LevelsProvider.LEVEL_ID, 16);
        row.put(LevelsProvider.TIME_WEAK, 90);
        // A row with only a level id and a weak time is accepted. The returned URI extends
        // CONTENT_URI with a further path segment.
        Uri added = resolver.insert(LevelsProvider.CONTENT_URI, row);
        assertTrue(added.toString().startsWith(LevelsProvider.CONTENT_URI + "/"));

        ContentValues best = new ContentValues();
        best.put(LevelsProvider.BEST_TIME, 42);
        // The selection argument fills the ?, so exactly one row, level 16, is changed.
        assertEquals(1, resolver.update(LevelsProvider.CONTENT_URI, best, LevelsProvider.LEVEL_ID + " = ?", new String[]{"16"}));
        try (Cursor level = resolver.query(LevelsProvider.CONTENT_URI, new String[]{LevelsProvider.BEST_TIME},
                LevelsProvider.LEVEL_ID + " = ?", new String[]{"16"}, null)) {
            level.moveToFirst();
            assertEquals(42, level.getInt(0));
        }

        // Removing the added row brings the table back to its fifteen loaded rows.
        assertEquals(1, resolver.delete(LevelsProvider.CONTENT_URI, LevelsProvider.LEVEL_ID + " = ?", new String[]{"16"}));
        try (Cursor levels = resolver.query(LevelsProvider.CONTENT_URI, null, null, null, null)) {
            assertEquals(15, levels.getCount());
        }
    }

    @Test
    public void starsFollowTheBestTimeAgainstTheLevelsTimes() {
        LevelsProvider provider = LevelsProvider.getInstance();
        int weak = provider.getWeakTimeForLevel(context, 1);
        int normal = provider.getNormalTimeForLevel(context, 1);
        int strong = provider.getStrongTimeForLevel(context, 1);
        // Level 1 still holds its start value and gets no stars. An unknown level also gives 0
        // rather than failing.
        assertEquals(0, provider.getStarsForLevel(context, 1));
        assertEquals(0, provider.getStarsForLevel(context, 99));

        // Each pair is a best time and its expected stars. A time equal to a limit earns the lower
        // count and one below it earns the next: with weak W, a best of W gives 0 and W-1 gives 1.
        int[][] timeAndStars = {{weak, 0}, {weak - 1, 1}, {normal, 1}, {normal - 1, 2}, {strong, 2}, {strong - 1, 3}};
        for (int[] check : timeAndStars) {
            ContentValues best = new ContentValues();
            best.put(LevelsProvider.BEST_TIME, check[0]);
            // The selection is written inline with no arguments, and the stored best time is
            // overwritten directly rather than through saveNewBestTime.
            resolver.update(LevelsProvider.CONTENT_URI, best, LevelsProvider.LEVEL_ID + " = 1", null);
            assertEquals("best time " + check[0], check[1], provider.getStarsForLevel(context, 1));
        }
    }

    @Test
    public void onlyABetterTimeIsKept() {
        LevelsProvider provider = LevelsProvider.getInstance();
        provider.saveNewBestTime(context, 2, 100);
        // 150 is slower than the stored 100, so it is dropped. The first call did replace the
        // start value, because 100 was lower.
        provider.saveNewBestTime(context, 2, 150);
        try (Cursor level = resolver.query(LevelsProvider.CONTENT_URI, new String[]{LevelsProvider.BEST_TIME},
                LevelsProvider.LEVEL_ID + " = 2", null, null)) {
            level.moveToFirst();
            assertEquals(100, level.getInt(0));
        }
    }
}
