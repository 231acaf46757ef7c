/*
 * Tests the shadow screen, where each punch adds hits, calories and points toward a total of 700.
 * The level of the total before a hit picks the stand image and the voice group. An idle timer
 * lowers the total and plays a prompt. The Choreographer is paused and the main looper clock moves
 * in 16 ms frames, so the screen's repeating pulse and the 300 ms punch guard follow only the time
 * the test gives them.
 */
package jp.calvitec.moepunchfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import jp.calvitec.moepunchfree.activity.MoePunchShadowActivity;
import jp.calvitec.moepunchfree.db.Voice;
import jp.calvitec.moepunchfree.db.VoiceDao;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPowerManager;

public class ShadowTest extends AppTestBase {
    /**
     * These are the voice resources expected at the lowest level; the first test resets them to
     * not got.
     */
    private static final List<Integer> LEVEL1 = Arrays.asList(R.raw.s1212, R.raw.gannbatte, R.raw.hanya,
            R.raw.iipancidane, R.raw.iiyo, R.raw.itaiyo, R.raw.madamada, R.raw.sonnnamonnnano,
            R.raw.sonochosidayo, R.raw.tyottodocosawatteruno, R.raw.yattana);

    private ActivityController<MoePunchShadowActivity> controller;
    private MoePunchShadowActivity screen;

    @Before
    public void openShadow() {
        // Frames wait for the clock, which only the tests move: the graph's pulse restarts itself
        // for as long as the screen is shown.
        ShadowChoreographer.setPaused(true);
        controller = press(openMenu(), R.id.imageButton2, MoePunchShadowActivity.class);
        screen = controller.setup().get();
    }

    /** Moves the clock frame by frame. */
    private void later(long millis) {
        for (long step = 0; step < millis; step += 16) {
            // The last step is shorter: later(301) makes 18 steps of 16 ms and one of 13 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, millis - step)));
        }
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private int shownStand() {
        ViewGroup frame = screen.findViewById(R.id.frameLayout1);
        int shown = -1;
        for (int i = 0; i < 6; i++) {
            // The six stand images are the six children just before the frame's last child; an
            // alpha of 255 marks the shown one.
            if (((ImageView) frame.getChildAt(frame.getChildCount() - 7 + i)).getImageAlpha() == 255) {
                shown = i;
            }
        }
        // Returns -1 if no stand is fully opaque, and the highest index if several are.
        return shown;
    }

    // A jolt of x m/s² from rest scores (int)(x / 10 * 0.9 / 12 * 100) at level 50.

    @Test
    public void punchesAddHitsCaloriesAndMarkVoicesGot() {
        assertTrue(shadowOf(sensorManager()).hasListener(screen));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(0, shownStand());
        VoiceDao dao = VoiceDao.getInstance();
        // Every level-one voice is reset to not got, so whichever voice the punch plays must be
        // marked as got again.
        for (int id : LEVEL1) {
            Voice voice = dao.getVoiceWithFileName(VoiceDao.voiceIdToFileName(id));
            voice.setGat(0);
            dao.save(voice);
        }

        later(301);
        // 27 / 10 * 0.9 = 2.43, and 2.43 / 12 * 100 = 20.25, which truncates to 20 points.
        joltFromRest(27); // 20 points, 24 calories
        assertEquals("1", text(R.id.textView2));
        assertEquals("24", text(R.id.textView1));
        // The voice plays just before alert1, so it is second to last.
        int voice = played().get(played().size() - 2);
        assertTrue(LEVEL1.contains(voice));
        assertEquals(R.raw.alert1, lastPlayed());
        assertEquals(1, dao.getVoiceWithFileName(VoiceDao.voiceIdToFileName(voice)).getGat());

        int before = played().size();
        screen.findViewById(R.id.button1).performClick();
        // The button plays one of two voices and does not count as a hit.
        assertTrue(Arrays.asList(R.raw.tyottodocosawatteruno, R.raw.iyan).contains(played().get(before)));
        assertEquals("1", text(R.id.textView2));

        screen.findViewById(R.id.imageButton1).performClick();
        assertTrue(screen.isFinishing());
        controller.pause().stop();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(shadowOf(sensorManager()).hasListener(screen));
    }

    @Test
    public void punchCountsOnlyMoreThan300msAfterTheLast() {
        later(301);
        joltFromRest(27);
        // At exactly 300 ms since the last counted punch, the jolt is ignored.
        later(300);
        joltFromRest(27);
        assertEquals("1", text(R.id.textView2));
        // One millisecond later, 301 ms have passed, and the jolt counts.
        later(1);
        joltFromRest(27);
        assertEquals("2", text(R.id.textView2));
    }

    @Test
    public void punchCountsWhileHeldTilted() {
        later(301);
        joltWhileHeld(3, 30); // 2.43 above the steady 0.3: 20 points
        assertEquals("1", text(R.id.textView2));
        assertEquals("24", text(R.id.textView1));
    }

    @Test
    public void levelOfTotalBeforeHitPicksStandAndVoices() {
        List<List<Integer>> standsByLevel = Arrays.asList(Arrays.asList(0, 1), Arrays.asList(2, 3),
                Arrays.asList(4, 5), Arrays.asList(5));
        int before = 0;
        for (int level = 0; level < 4; level++) {
            later(301);
            // before is taken ahead of each hit, so after the loop it points at the first sound of
            // the hit at full level.
            before = played().size();
            // 334 gives 30.06 after the filter, and 30.06 / 12 * 100 = 250.5, which truncates to
            // 250.
            joltFromRest(334); // 250 points: totals before the hits are 0%, 35%, 71%, 100% of 700
            assertTrue(level + ": " + shownStand(), standsByLevel.get(level).contains(shownStand()));
        }
        // These voices are expected from the hit made with the total already at full level.
        assertTrue(Arrays.asList(R.raw.a_u_, R.raw.an, R.raw.an_uun, R.raw.tyo_tuyosugiruyo, R.raw.un,
                R.raw.un_un, R.raw.uu_tyo_tuyosugiruyo, R.raw.uwawawa, R.raw.uwawawa2, R.raw.an2,
                R.raw.chotto, R.raw.motto_motto_tuite, R.raw.motto_mottosite, R.raw.mottotuyoku,
                R.raw.mottotuyoku2, R.raw.mottotuite, R.raw.moudamechottomatte, R.raw.sugoi_ii,
                R.raw.a_nue, R.raw.iyan, R.raw.i_itai, R.raw.itai).contains(played().get(before)));
    }

    @Test
    public void idleLowersTotalAndPromptsAfterSixSeconds() {
        later(301);
        // 278 gives 25.02 after the filter, so 208.5 truncates to 208, and 208 / 700 is 29.7%.
        joltFromRest(278); // 208 points, 29%
        later(301);
        joltFromRest(27); // graph drawn for 208: 200 px high, padding 200 - 58
        ImageView graph = screen.findViewById(R.id.imageView2);
        // The graph is 200 px high and shows 29% of it, so 58 px filled leaves 142 px of top
        // padding.
        assertEquals(200 - 58, graph.getPaddingTop());

        // The pulse that began with the screen ends 2.7 s after the punch, too soon; the next one
        // ends more than two graph intervals (2.8 s) after it: 228 - 10 = 218, 31%.
        later(6000);
        // 31% of 200 px is 62 px filled.
        assertEquals(200 - 62, graph.getPaddingTop());

        int before = played().size();
        // Another 600 ms brings the time since the last punch to 6.6 s, past six seconds; a rest
        // sample follows, and a prompt voice must have played after it.
        later(600);
        sendX(0);
        assertTrue(played().size() > before);
        assertTrue(Arrays.asList(R.raw.s1212, R.raw.dondoniko, R.raw.iyanayatunokotowo, R.raw.panchimada,
                R.raw.yaranainannte, R.raw.yowamusinanka).contains(lastPlayed()));
    }
}
