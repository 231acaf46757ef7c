/*
 * Tests the punch screen and its result screen. A punch is sent after the countdown and scored
 * from the filtered reading and the sensor level, capped at 99. The score is passed in the extra
 * punchPoint. The result screen counts the score up, then plays a voice from the score's band,
 * marks it as got, shows its caption and enables the replay button.
 */
package jp.calvitec.moepunchfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import jp.calvitec.moepunchfree.activity.MoePunchActivity;
import jp.calvitec.moepunchfree.activity.MoePunchPunchActivity;
import jp.calvitec.moepunchfree.activity.MoePunchPunchResultActivity;
import jp.calvitec.moepunchfree.db.Voice;
import jp.calvitec.moepunchfree.db.VoiceDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PunchTest extends AppTestBase {

    private static String shownText(MoePunchPunchResultActivity result) {
        return ((TextView) result.findViewById(R.id.textView1)).getText().toString();
    }

    @Test
    public void punchFromMenuScoresAndResultGivesBandVoice() throws InterruptedException {
        MoePunchActivity menu = openMenu();
        MoePunchPunchActivity screen = press(menu, R.id.imageButton1, MoePunchPunchActivity.class).setup().get();
        // The countdown voice s321go must play within 2 s of the screen opening.
        waitFor(() -> played().contains(R.raw.s321go), 2000);

        // 101 m/s² from rest leaves 9.09 after the filter: 9.09 / 12 * 100 - 18 = 57 at level 50.
        Intent toResult = punch(screen, 101);
        assertEquals(57, toResult.getIntExtra("punchPoint", -1));

        // 50-69 band; none of its voices got yet, so whichever plays is saved as got.
        VoiceDao dao = VoiceDao.getInstance();
        List<String> band = Arrays.asList("nakanakayarune", "un_iipancidane", "kakkoiinante");
        for (String name : band) {
            Voice voice = dao.getVoiceWithFileName(name);
            voice.setGat(0);
            dao.save(voice);
        }
        MoePunchPunchResultActivity result = Robolectric.buildActivity(MoePunchPunchResultActivity.class, toResult).setup().get();
        // The replay button stays disabled until the count-up and the voice are done.
        assertTrue(!result.findViewById(R.id.imageButton1).isEnabled());
        waitFor(() -> shownText(result).length() > 0, 12000);

        // The band voice plays just before alert1, so it is second to last.
        int voiceId = played().get(played().size() - 2);
        int index = Arrays.asList(R.raw.nakanakayarune, R.raw.un_iipancidane, R.raw.kakkoiinante).indexOf(voiceId);
        assertTrue(index >= 0);
        assertEquals(R.raw.alert1, lastPlayed());
        assertEquals(1, dao.getVoiceWithFileName(band.get(index)).getGat());
        assertEquals(Arrays.asList("干的不错嘛！", "嗯！不错的一击！", "我才没有你很帅之类的想法呢！").get(index), shownText(result));

        assertTrue(result.findViewById(R.id.imageButton1).isEnabled());
        result.findViewById(R.id.imageButton1).performClick();
        // Replay plays the same voice again rather than picking a new one.
        assertEquals(voiceId, lastPlayed());

        // Starting a new punch also finishes the result screen.
        press(result, R.id.imageButton2, MoePunchPunchActivity.class);
        assertTrue(result.isFinishing());
    }

    @Test
    public void scoreIsClampedAndBackCloses() throws InterruptedException {
        MoePunchPunchActivity screen = press(openMenu(), R.id.imageButton1, MoePunchPunchActivity.class).setup().get();
        // 3000 m/s² leaves 270 after the filter: 270 / 12 * 100 - 18 = 2232, which is capped to
        // 99.
        assertEquals(99, punch(screen, 3000).getIntExtra("punchPoint", -1));

        MoePunchPunchActivity other = press(openMenu(), R.id.imageButton1, MoePunchPunchActivity.class).setup().get();
        other.findViewById(R.id.imageButton1).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void steadyTiltIsFilteredOutOfThePunch() throws InterruptedException {
        MoePunchPunchActivity screen = press(openMenu(), R.id.imageButton1, MoePunchPunchActivity.class).setup().get();
        waitFor(() -> shadowOf(sensorManager()).hasListener(screen), 8000);
        // Held tilted at a steady 2 m/s², the same punch on top of it scores as from rest.
        joltWhileHeld(2, 2);
        // 103 m/s² is 101 above the held 2 m/s², the same jolt that scores 57 from rest.
        assertEquals(57, punch(screen, 103).getIntExtra("punchPoint", -1));
    }

    @Test
    public void punchAndResultGoOnAfterLeavingAndReturning() throws InterruptedException {
        ActivityController<MoePunchPunchActivity> punchScreen = press(openMenu(), R.id.imageButton1, MoePunchPunchActivity.class).setup();
        MoePunchPunchActivity screen = punchScreen.get();
        waitFor(() -> shadowOf(sensorManager()).hasListener(screen), 8000);
        // The screen is stopped and restarted after its listener is registered; punch waits for
        // the listener again, so it must be present after the resume.
        punchScreen.pause().stop();
        punchScreen.restart().resume();
        Intent toResult = punch(screen, 101);

        // Left while the score rolls: the count-up, the voice and its button still come.
        ActivityController<MoePunchPunchResultActivity> result = Robolectric.buildActivity(MoePunchPunchResultActivity.class, toResult).setup();
        // The result screen is stopped and restarted straight away, while its timers are still
        // running.
        result.pause().stop();
        result.restart().resume();
        waitFor(() -> shownText(result.get()).length() > 0, 12000);
        assertTrue(result.get().findViewById(R.id.imageButton1).isEnabled());
    }

    @Test
    public void resultVoiceAndTextFollowScoreBands() throws InterruptedException {
        openMenu();
        // The scores sit on both sides of 40 and of 80, so the assertions pin the band edges.
        int[] scores = {39, 40, 79, 80};
        List<List<String>> texts = Arrays.asList(
                Arrays.asList("我什么都不会再说了。。", "不加倍努力可不行哟！", "你还真是弱呢", "下次要更加努力啊！"),
                Arrays.asList("很普通嘛", "我才不会表扬你呢！"),
                Arrays.asList("好厉害！！"));
        // All four result screens are built before the wait, so their count-ups run together in
        // one wait.
        MoePunchPunchResultActivity[] results = new MoePunchPunchResultActivity[scores.length];
        for (int i = 0; i < scores.length; i++) {
            Intent intent = new Intent(context(), MoePunchPunchResultActivity.class).putExtra("punchPoint", scores[i]);
            results[i] = Robolectric.buildActivity(MoePunchPunchResultActivity.class, intent).setup().get();
        }
        waitFor(() -> Arrays.stream(results).allMatch(r -> shownText(r).length() > 0), 12000);
        // Only the first three scores are checked here, because the caption for 80 depends on
        // which voice played.
        for (int i = 0; i < texts.size(); i++) {
            assertTrue(scores[i] + ": " + shownText(results[i]), texts.get(i).contains(shownText(results[i])));
        }
        // 80-100: the caption is the one of the voice that played (replayed by the voice button).
        results[3].findViewById(R.id.imageButton1).performClick();
        int index = Arrays.asList(R.raw.sugoi, R.raw.konnnanituyoinohajimete, R.raw.anatagaitiban).indexOf(lastPlayed());
        assertEquals(Arrays.asList("好厉害！！", "这么强的一拳还是第一次见！", "你是最厉害的！").get(index), shownText(results[3]));
        // imageButton3 closes the result screen.
        results[0].findViewById(R.id.imageButton3).performClick();
        assertTrue(results[0].isFinishing());
    }
}
