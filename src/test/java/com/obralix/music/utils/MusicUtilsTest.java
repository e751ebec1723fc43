/*
 * Checks duration formatting and the percentage of progress through a track.
 */
package com.obralix.music.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MusicUtilsTest {

    @Test
    public void formatsDurationAsMinutesAndSeconds() {
        assertEquals("00:00", MusicUtils.formatDuration(0));
        // 205,999 is 205 whole seconds, shown as 03:25, so the fraction is dropped, not rounded.
        assertEquals("03:25", MusicUtils.formatDuration(205_999));
        // Minutes go past 59: 4,500,000 gives 75:00.
        assertEquals("75:00", MusicUtils.formatDuration(4_500_000));
    }

    @Test
    public void progressIsAPercentOfTheDuration() {
        assertEquals(25, MusicUtils.getProgressPercent(30_000, 120_000));
        // Past the end it caps at 100, and a zero duration gives 0.
        assertEquals(100, MusicUtils.getProgressPercent(130_000, 120_000));
        assertEquals(0, MusicUtils.getProgressPercent(5_000, 0));
    }
}
