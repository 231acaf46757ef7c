/*
 * Tests the voice list screen: its rows, the check state saved to the database, the store row
 * after the last voice, the wake lock, and the shake that plays a random voice that is both got
 * and checked. Every test reaches the list from the menu, which also creates the voice rows in the
 * database.
 */
package jp.calvitec.moepunchfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import jp.calvitec.moepunchfree.activity.MoePunchListBaseActivity;
import jp.calvitec.moepunchfree.db.Voice;
import jp.calvitec.moepunchfree.db.VoiceDao;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

public class ListTest extends AppTestBase {

    private ActivityController<MoePunchListBaseActivity> openList() {
        return press(openMenu(), R.id.imageButton3, MoePunchListBaseActivity.class).setup();
    }

    private static View row(ListView list, int position) {
        // Asks the adapter for the row directly, so rows that were not laid out on screen can
        // still be inspected.
        return list.getAdapter().getView(position, null, list);
    }

    /** A jolt from rest, more than 300 ms after the screen opened. */
    private void shake() {
        // The main looper's clock moves 301 ms before the jolt, because only a shake more than 300
        // ms after the screen opened counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(301));
        joltFromRest(250);
    }

    @Test
    public void listShowsVoicesPlaysSavesCheckAndOpensStore() {
        ActivityController<MoePunchListBaseActivity> controller = openList();
        MoePunchListBaseActivity screen = controller.get();
        // The wake lock is held while the list is shown and released once the screen stops, as
        // checked at the end.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // 78 matches the number of voice rows that MoePunchActivityTest finds in the table.
        assertEquals("49/78", ((TextView) screen.findViewById(R.id.textView1)).getText().toString());

        ListView list = screen.getListView();
        View first = list.getChildAt(0);
        assertEquals("3・2・1・Go！！", ((TextView) first.findViewById(R.id.textView1)).getText().toString());
        list.performItemClick(first, 0, 0);
        assertEquals(R.raw.s321go, lastPlayed());

        CheckBox check = first.findViewById(R.id.checkBox1);
        assertTrue(check.isChecked());
        check.performClick();
        // The new check state is read back through the DAO, so the click must save it to the
        // database at once.
        assertEquals(0, VoiceDao.getInstance().getVoiceWithFileName("s321go").getChecked());

        // The voices take positions 0 to 77, so position 78 is the store row after them.
        list.performItemClick(null, 78, 0);
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=jp.calvitec.moepunch", store.getDataString());

        screen.findViewById(R.id.imageButton1).performClick();
        assertTrue(screen.isFinishing());
        // Only stopping the screen releases the wake lock; finishing alone is not enough.
        controller.pause().stop();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void voicesNotGotAreHiddenAndNotClickable() {
        ListView list = openList().get().getListView();
        // Row 9 is a voice that has not been got in the initial data, unlike row 0.
        View hidden = row(list, 9);
        assertEquals("??????", ((TextView) hidden.findViewById(R.id.textView1)).getText().toString());
        assertEquals(View.INVISIBLE, hidden.findViewById(R.id.checkBox1).getVisibility());
        // A disabled position ignores item clicks, so a voice not yet got cannot be played from
        // the list.
        assertFalse(list.getAdapter().isEnabled(9));
        assertTrue(list.getAdapter().isEnabled(0));
        assertEquals(list.getResources().getDrawable(R.drawable.list_bg2).getConstantState(),
                hidden.getBackground().getConstantState());
    }

    @Test
    public void shakePlaysOnlyVoicesGotAndChecked() {
        // The list is opened first, so the menu has already created the voice rows that this loop
        // rewrites.
        openList();
        VoiceDao dao = VoiceDao.getInstance();
        for (Voice voice : dao.list()) {
            // Exactly two voices are left checked; because the shake must always play iiyo, the
            // test relies on mounanimoienai not being got in the initial data.
            voice.setChecked(voice.getFileName().equals("mounanimoienai") || voice.getFileName().equals("iiyo") ? 1 : 0);
            dao.save(voice);
        }
        // The count is taken after opening, so the sounds played by the menu and the list are not
        // counted.
        int before = played().size();
        shake();
        assertEquals(before + 1, played().size());
        assertEquals(R.raw.iiyo, lastPlayed());
        // Held tilted at a steady 3 m/s², a shake still plays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(301));
        joltWhileHeld(3, 30);
        assertEquals(before + 2, played().size());

        Voice iiyo = dao.getVoiceWithFileName("iiyo");
        iiyo.setChecked(0);
        dao.save(iiyo);
        // With iiyo unchecked, no voice is both got and checked, so the shake plays nothing at
        // all.
        shake();
        assertEquals(before + 2, played().size());
    }
}
