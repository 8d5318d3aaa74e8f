/*
 * Tests the rules Playlist moves by under each shuffle and repeat mode, how two lists are
 * compared, and how TimeFormatter shows seconds. Each test builds fresh three-track lists with the
 * playlist helper, so the state one test changes never reaches another.
 */
package com.dorvarel.quranworldwide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/**
 * The rules the player moves by, and the time it shows
 */
public class PlaylistTest
{
    /**
     * Builds tracks a, b and c with sources LOCAL, REMOTE and STREAM; the two middle arrays hold
     * three nulls each. The index is set after build, so -1 can stand for no current track.
     */
    private static Playlist playlist(ShuffleMode shuffle, RepeatMode repeat, int current)
    {
        Playlist playlist = new PlaylistBuilder("id", "name")
                .withAvailableFiles(new String[] { "a", "b", "c" }, new String[3], new String[3], new String[] { "LOCAL", "REMOTE", "STREAM" })
                .setShuffleMode(shuffle)
                .setRepeatMode(repeat)
                .build();

        playlist.setCurrentIndex(current);
        return playlist;
    }

    @Test
    public void repeatingOneTrackHoldsOnlyWhileTracksComplete()
    {
        Playlist list = playlist(ShuffleMode.SEQUENTIAL, RepeatMode.ONE_TRACK, 1);

        // With ONE_TRACK, a completed track keeps index 1, but a MANUAL advance still moves 1 to
        // 2, so the hold applies only to TRACK_COMPLETED.
        assertTrue(list.advance(TrackAdvanceReason.TRACK_COMPLETED));
        assertEquals(1, list.getCurrentIndex());
        assertTrue(list.advance(TrackAdvanceReason.MANUAL));
        assertEquals(2, list.getCurrentIndex());
    }

    @Test
    public void theEndOfTheListWrapsOnlyWhenRepeatingAll()
    {
        Playlist off = playlist(ShuffleMode.SEQUENTIAL, RepeatMode.OFF, 2);
        Playlist all = playlist(ShuffleMode.SEQUENTIAL, RepeatMode.ALL_TRACKS, 2);

        // From the last index 2, OFF returns false and stays at 2, while ALL_TRACKS wraps 2 to 0.
        assertFalse(off.advance(TrackAdvanceReason.MANUAL));
        assertEquals(2, off.getCurrentIndex());
        assertTrue(all.advance(TrackAdvanceReason.MANUAL));
        assertEquals(0, all.getCurrentIndex());

        // Going back from 0 stays at 0 under OFF; under ALL_TRACKS, which is at 0 after the wrap
        // above, it wraps to 2.
        off.setCurrentIndex(0);
        off.selectPrevious();
        assertEquals(0, off.getCurrentIndex());
        all.selectPrevious();
        assertEquals(2, all.getCurrentIndex());
    }

    @Test
    public void shuffleReachesEveryOtherTrackAndNeverRepeatsTheCurrentOne()
    {
        // Index -1 is the start. Across 200 completed advances each move must change the index,
        // and all three indices must be reached at least once.
        Playlist list = playlist(ShuffleMode.SHUFFLE, RepeatMode.OFF, -1);
        boolean[] reached = new boolean[3];

        for (int i = 0; i < 200; i++) {
            int before = list.getCurrentIndex();

            assertTrue(list.advance(TrackAdvanceReason.TRACK_COMPLETED));
            assertNotEquals(before, list.getCurrentIndex());
            reached[list.getCurrentIndex()] = true;
        }
        assertTrue(reached[0] && reached[1] && reached[2]);
    }

    @Test
    public void listsMatchBySameIdAndUrisInOrder()
    {
        Playlist list = playlist(ShuffleMode.SEQUENTIAL, RepeatMode.OFF, 0);
        Playlist reversed = new PlaylistBuilder("id", "name").withTracks(list.getTracks()).build();

        // A list with other modes and index 2 still matches, so matches ignores shuffle, repeat
        // and the current index; reversed track order or another id does not match.
        assertTrue(list.matches(playlist(ShuffleMode.SHUFFLE, RepeatMode.ALL_TRACKS, 2)));
        Collections.reverse(reversed.getTracks());
        assertFalse(list.matches(reversed));
        assertFalse(list.matches(new PlaylistBuilder("other", "name").withTracks(list.getTracks()).build()));
    }

    @Test
    public void timeShowsHoursFromAnHour()
    {
        // 7 gives 0:07 and 3599 (59*60+59) gives 59:59; 3605 (3600+5) gives 1:00:05, so hours
        // appear from 3600 seconds.
        assertEquals(Arrays.asList("0:07", "59:59", "1:00:05"),
                Arrays.asList(TimeFormatter.formatTime(7), TimeFormatter.formatTime(3599), TimeFormatter.formatTime(3605)));
    }
}
