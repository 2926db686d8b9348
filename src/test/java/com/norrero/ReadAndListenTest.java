/*
 * Drives the surah list and the ReadAndListen player under Robolectric. The tests check which
 * recitation plays, how pages turn with the playback position, the seek bar and time labels, the
 * play button, and pausing across lifecycle changes. Every test reaches the player through the
 * launcher, so the static choice is set just as a tap sets it. The controller field keeps only the
 * newest player, so each one is destroyed before the next is opened or when the test ends.
 */
package com.norrero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ReadAndListenTest {

    /**
     * Recitations in list order, so index i is what list position i must play.
     */
    static final int[] RECITATIONS = {R.raw.surahrehmansimple, R.raw.surahyaseensimple,
            R.raw.surahmulaksimple, R.raw.surahwaqiasimpli, R.raw.surahmuzammilsimple};

    ActivityController<ReadAndListen> controller;

    @Before
    public void registerRecitations() {
        // The host's part: Robolectric's MediaPlayer plays a source only once its length is known.
        for (int id : RECITATIONS) {
            // Each resource URI gets a length of 900000 ms (15:00) and no preparation delay; the
            // time label test relies on that length.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.norrero/" + id),
                    new ShadowMediaPlayer.MediaInfo(900000, 0));
        }
    }

    @After
    public void endPolling() {
        // open also calls this, so a test that opens several players keeps only one alive.
        if (controller != null) controller.destroy();
    }

    /** Starts the app from its launcher, taps the surah at this list position, opens the player. */
    ReadAndListen open(int position) {
        AllReadAndListen launcher = Robolectric.setupActivity(AllReadAndListen.class);
        ListView list = launcher.findViewById(R.id.surahList);
        // The view is null and the id equals the position; the listener only reads the position.
        list.performItemClick(null, position, position);
        // The launcher does not open the player itself: Robolectric records the intent, and the
        // player is then built from that same intent.
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ReadAndListen.class.getName(), started.getComponent().getClassName());
        endPolling();
        // setup runs create, start and resume, so the player is already playing when it is
        // returned.
        controller = Robolectric.buildActivity(ReadAndListen.class, started).setup();
        return controller.get();
    }

    static int background(View view) {
        // Compares resource ids because the drawables themselves are not compared.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void tappingASurahOpensThePlayerWithItsRecitation() {
        ReadAndListen player = open(2);
        assertEquals(3, AllReadAndListen.chosenSurah);
        assertEquals(R.raw.surahmulaksimple, shadowOf(player.mp).getSourceResId());
    }

    @Test
    public void thePlayerLoopsTheChosenRecitationAtHalfVolume() {
        for (int position = 0; position < RECITATIONS.length; position++) {
            ReadAndListen player = open(position);
            assertEquals(RECITATIONS[position], shadowOf(player.mp).getSourceResId());
            assertTrue(player.mp.isPlaying());
            assertTrue(player.mp.isLooping());
            assertEquals(0.5f, shadowOf(player.mp).getLeftVolume(), 0);
            assertEquals(0.5f, shadowOf(player.mp).getRightVolume(), 0);
        }
    }

    /** Hands the player's handler a position of this second and a half; returns the page shown. */
    static int pageAt(ReadAndListen player, int second) throws Exception {
        // The handler is private, so it is read by reflection. Calling handleMessage directly
        // bypasses the looper, so the page is set before this returns.
        Field handler = ReadAndListen.class.getDeclaredField("handler");
        handler.setAccessible(true);
        Message msg = new Message();
        // For second 69 this sends 69500 ms, which sits well inside that second.
        msg.what = second * 1000 + 500;
        ((Handler) handler.get(player)).handleMessage(msg);
        return background(player.imageView);
    }

    @Test
    public void eachSurahTurnsItsPagesOneSecondAfterEachBoundAndKeepsTheLastOne() throws Exception {
        String[] pages = {"reman", "sy", "sm", "sw", "smu"};
        // These are bounds in seconds. At bound k (counting from zero) page k+1 shows, and one
        // second later page k+2, capped at the page count. For Rehman, 69 s shows reman1 and 70 s
        // shows reman2; 679 s shows reman8, and 680 s still shows reman8 because min(9, 8) is 8.
        int[][] bounds = {{69, 151, 229, 308, 392, 484, 585, 679},
                {31, 88, 137, 191, 238, 288, 334, 379, 423, 466, 507, 545, 585, 630, 677, 715, 750, 792},
                {31, 72, 113, 155, 195, 236, 271, 312, 358},
                {33, 71, 109, 154, 189, 226, 262, 298, 336, 372, 410},
                {22, 47, 78, 110, 139, 170}};
        for (int surah = 0; surah < pages.length; surah++) {
            ReadAndListen player = open(surah);
            int last = bounds[surah].length;
            for (int k = 0; k < last; k++) {
                assertEquals(page(player, pages[surah], k + 1), pageAt(player, bounds[surah][k]));
                assertEquals(page(player, pages[surah], Math.min(k + 2, last)), pageAt(player, bounds[surah][k] + 1));
            }
        }
    }

    static int page(ReadAndListen player, String name, int number) {
        // For example, "sy" and 3 give the id of drawable sy3.
        return player.getResources().getIdentifier(name + number, "drawable", "com.norrero");
    }

    @Test
    public void onceASecondTheBarAndLabelsShowThePosition() throws Exception {
        ReadAndListen player = open(0);
        // Advances the main looper's clock by 125.5 s of playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(125500));
        // Checks again up to 50 times, 100 ms apart, before the assertions run anyway.
        for (int wait = 0; wait < 50 && !player.elapsedTimeLabel.getText().toString().equals("2:05"); wait++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("2:05", player.elapsedTimeLabel.getText().toString());
        // 900000 minus 125500 leaves 774500 ms, shown as 12:54 because partial seconds are
        // dropped, just as 125500 shows 2:05.
        assertEquals("- 12:54", player.remainingTimeLabel.getText().toString());
        assertEquals(125, player.positionBar.getProgress() / 1000);
        assertEquals(900000, player.positionBar.getMax());
        // 3725000 ms is 62 min 5 s; minutes are not carried into hours.
        assertEquals("62:05", player.createTimeLabel(3725000));
    }

    @Test
    public void onlyTheUsersDragSeeks() {
        ReadAndListen player = open(0);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(player.positionBar).getOnSeekBarChangeListener();
        // fromUser is true, so this seeks the player to 300 s.
        listener.onProgressChanged(player.positionBar, 300000, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(300, player.mp.getCurrentPosition() / 1000);
        assertEquals(300000, player.positionBar.getProgress());
        // A change made in code reports fromUser as false, so the player stays at 300 s.
        player.positionBar.setProgress(600000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(300, player.mp.getCurrentPosition() / 1000);
    }

    @Test
    public void thePlayButtonTogglesPlaybackAndShowsTheNextAction() {
        ReadAndListen player = open(0);
        // Playback starts on open, so the button first shows pause, the next action.
        assertEquals(R.drawable.ic_pause, background(player.playBtn));
        player.playBtn.performClick();
        assertFalse(player.mp.isPlaying());
        assertEquals(R.drawable.ic_play, background(player.playBtn));
        player.playBtn.performClick();
        assertTrue(player.mp.isPlaying());
        assertEquals(R.drawable.ic_pause, background(player.playBtn));
    }

    @Test
    public void leavingPausesAndComingBackStaysPaused() {
        ReadAndListen player = open(0);
        controller.pause();
        assertFalse(player.mp.isPlaying());
        assertEquals(R.drawable.ic_play, background(player.playBtn));
        // A full stop and restart resumes the activity, but playback does not restart.
        controller.stop().restart().start().resume();
        assertFalse(player.mp.isPlaying());
        assertEquals(R.drawable.ic_play, background(player.playBtn));
        MediaPlayer media = player.mp;
        // recreate destroys this instance: its player reaches END and its field is cleared, while
        // controller then holds a new activity.
        controller.recreate();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(media).getState());
        assertNull(player.mp);
    }
}
