/*
 * Tests the information and settings screens as they are reached from the menu. The first test
 * checks the information text and the back button. The second test changes the sensor level, shows
 * that the change survives reopening, and shows that it changes the score of a real punch.
 */
package jp.calvitec.moepunchfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.SeekBar;
import android.widget.TextView;

import jp.calvitec.moepunchfree.activity.MoePunchInfoActivity;
import jp.calvitec.moepunchfree.activity.MoePunchPunchActivity;
import jp.calvitec.moepunchfree.activity.MoePunchSettingActivity;

import org.junit.Test;

public class InfoAndSettingTest extends AppTestBase {

    @Test
    public void infoShowsAppInformationAndBackCloses() {
        MoePunchInfoActivity info = press(openMenu(), R.id.imageButton4, MoePunchInfoActivity.class).setup().get();
        TextView text = info.findViewById(R.id.textView1);
        // The text view must sit directly inside the scroll view so that long information text can
        // scroll.
        assertEquals(R.id.scrollView1, ((android.view.View) text.getParent()).getId());
        assertTrue(text.getText().toString().startsWith(info.getString(R.string.app_name)));
        info.findViewById(R.id.imageButton1).performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void sensorLevelIsSavedKeptAndScalesPunchScore() throws InterruptedException {
        MoePunchSettingActivity setting = press(openMenu(), R.id.imageButton5, MoePunchSettingActivity.class).setup().get();
        SeekBar seekBar = setting.findViewById(R.id.seekBar1);
        assertEquals(100, seekBar.getMax());
        assertEquals(50, seekBar.getProgress());
        // No save button is pressed, because the listener saves on each change.
        seekBar.setProgress(100);
        setting.findViewById(R.id.imageButton1).performClick();
        assertTrue(setting.isFinishing());

        // The setting is reopened from a new menu, so the 100 read next has to come from stored
        // data rather than from the old view.
        setting = press(openMenu(), R.id.imageButton5, MoePunchSettingActivity.class).setup().get();
        assertEquals(100, ((SeekBar) setting.findViewById(R.id.seekBar1)).getProgress());

        // 55.5 m/s² leaves 4.995 after the filter: 4.995 / 7 * 100 - 18 = 53 at level 100 (23 at 50).
        MoePunchPunchActivity screen = press(openMenu(), R.id.imageButton1, MoePunchPunchActivity.class).setup().get();
        // At the default level of 50 the same jolt would score 23, so 53 can only come from the
        // stored level of 100.
        assertEquals(53, punch(screen, 55.5f).getIntExtra("punchPoint", -1));
    }
}
