/*
 * Tests the menu activity. On first launch it writes the default settings, creates the voice rows,
 * plays its opening voice and routes each button to its screen. A terms dialog must be accepted
 * once: declining leads back to the terms, and the choice is stored in SharedPreferences.
 */
package jp.calvitec.moepunchfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

import jp.calvitec.moepunchfree.activity.MoePunchActivity;
import jp.calvitec.moepunchfree.activity.MoePunchInfoActivity;
import jp.calvitec.moepunchfree.activity.MoePunchListBaseActivity;
import jp.calvitec.moepunchfree.activity.MoePunchPunchActivity;
import jp.calvitec.moepunchfree.activity.MoePunchSettingActivity;
import jp.calvitec.moepunchfree.activity.MoePunchShadowActivity;
import jp.calvitec.moepunchfree.db.VoiceDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class MoePunchActivityTest extends AppTestBase {

    @Test
    public void launchShowsMenuWritesDefaultsAndCreatesVoices() {
        // The activity is built directly rather than through openMenu, so the terms dialog is left
        // open and the stored flag stays 0.
        ActivityController<MoePunchActivity> controller = Robolectric.buildActivity(MoePunchActivity.class).setup();
        MoePunchActivity menu = controller.get();

        SharedPreferences pref = context().getSharedPreferences("setting_data", Context.MODE_PRIVATE);
        assertEquals(50, pref.getInt("sensorLevel", -1));
        assertEquals(0, pref.getInt("allowd", -1));
        assertEquals(1, pref.getInt("level", -1));
        assertEquals(78, VoiceDao.getInstance().list().size());
        // The menu plays this voice when it launches.
        assertEquals(R.raw.panchisiyouyo, lastPlayed());

        // Each press only checks that its button starts the expected class; none of the screens is
        // built.
        press(menu, R.id.imageButton1, MoePunchPunchActivity.class);
        press(menu, R.id.imageButton2, MoePunchShadowActivity.class);
        press(menu, R.id.imageButton3, MoePunchListBaseActivity.class);
        press(menu, R.id.imageButton4, MoePunchInfoActivity.class);
        press(menu, R.id.imageButton5, MoePunchSettingActivity.class);
        controller.destroy();
    }

    @Test
    public void termsMustBeAcceptedOnceAndDecliningLeadsBackToThem() {
        MoePunchActivity menu = Robolectric.buildActivity(MoePunchActivity.class).setup().get();
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(terms.isShowing());
        assertEquals(menu.getString(R.string.agreement_body),
                ((TextView) terms.findViewById(android.R.id.message)).getText().toString());
        // With the cancel listener cleared, a back press that cancelled the dialog would only
        // dismiss it, so the next assertion tests cancelability alone.
        terms.setOnCancelListener(null);
        terms.onBackPressed();
        assertTrue("not cancelable", terms.isShowing());

        // Declining shows a second dialog with the retry message instead of closing the app.
        terms.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(menu.getString(R.string.agreement_retry),
                ((TextView) retry.findViewById(android.R.id.message)).getText().toString());
        // Confirming the retry shows a new terms dialog, and nothing is stored yet.
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != retry && again.isShowing());
        // allowd stays 0 until the terms themselves are accepted.
        assertEquals(0, context().getSharedPreferences("setting_data", Context.MODE_PRIVATE).getInt("allowd", -1));

        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, context().getSharedPreferences("setting_data", Context.MODE_PRIVATE).getInt("allowd", -1));

        // reset clears the latest dialog, so a null afterwards means the new launch showed no
        // terms.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(MoePunchActivity.class).setup();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }
}
