/*
 * Provides the base for the app's Robolectric tests. Each test gets recorded media players and an
 * added accelerometer, and its database is closed when it ends. Helpers open the menu and press
 * buttons to reach screens, feed x-axis accelerometer samples, and poll the main looper against a
 * wall-clock deadline. The screens' timers run on real time rather than the looper clock, so punch
 * and waitFor sleep in real time while draining the looper.
 */
package jp.calvitec.moepunchfree;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.calvitec.moepunchfree.activity.MoePunchActivity;
import jp.calvitec.moepunchfree.activity.MoePunchPunchActivity;
import jp.calvitec.moepunchfree.db.VoiceDao;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.SensorBuilder;

/**
 * Shared steps of the tests: the app's sounds are recorded, an accelerometer is added, and the
 * screens are reached from the menu the way a user reaches them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Filled in creation order by the create listener, so played() and lastPlayed() read sounds
     * oldest first.
     */
    protected final List<ShadowMediaPlayer> players = new ArrayList<>();
    protected Sensor accelerometer;

    @Before
    public void setUpDevices() {
        // Every data source reports a 100 ms duration and no preparation delay, so
        // MediaPlayer.create succeeds for any raw id.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // The shadow is recorded as the player is created, before any completion releases it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        accelerometer = SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build();
        // The screens find this sensor when they ask the sensor manager for an accelerometer.
        shadowOf(sensorManager()).addSensor(accelerometer);
    }

    @After
    public void closeDatabase() {
        // @After runs whether the test passed or failed, so every test ends with the DAO's
        // database closed.
        VoiceDao.getInstance().closeDB();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SensorManager sensorManager() {
        return (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
    }

    /** Resource ids of the sounds played so far, oldest first. */
    protected List<Integer> played() {
        List<Integer> ids = new ArrayList<>();
        for (ShadowMediaPlayer player : players) {
            ids.add(player.getSourceResId());
        }
        return ids;
    }

    protected int lastPlayed() {
        List<Integer> ids = played();
        // Throws IndexOutOfBoundsException if no sound has been played yet.
        return ids.get(ids.size() - 1);
    }

    /** Opens the menu and accepts the terms. */
    protected static MoePunchActivity openMenu() {
        MoePunchActivity menu = Robolectric.buildActivity(MoePunchActivity.class).setup().get();
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        // On a launch where the terms were already accepted, no dialog is showing, and the menu is
        // returned as it is.
        if (terms != null && terms.isShowing()) {
            terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The looper is drained so the work posted by the accept click runs before the menu is
            // used.
            idle();
        }
        return menu;
    }

    /** Presses the button and builds the activity that it started. */
    protected static <T extends Activity> ActivityController<T> press(Activity from, int buttonId, Class<T> expected) {
        from.findViewById(buttonId).performClick();
        // getNextStartedActivity consumes the intent, so each press checks only the intent its own
        // click started; if the click started nothing, the intent is null and the next line
        // throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(expected.getName()));
        // The activity is built but not yet created, so callers decide how far its lifecycle goes,
        // usually with setup().
        return Robolectric.buildActivity(expected, intent);
    }

    protected void sendX(float x) {
        // The x value goes in alone, with y and z at 0, so the screens see motion along one axis
        // only.
        shadowOf(sensorManager()).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {x, 0, 0}).build());
    }

    /** Lets the screens' filtered reading settle at rest, then sends one sample of x m/s². */
    protected void joltFromRest(float x) {
        joltWhileHeld(0, x);
    }

    /** Lets the screens' filtered reading settle at a steady held reading, then sends x m/s². */
    protected void joltWhileHeld(float held, float x) {
        // 150 identical samples are taken as enough for the filtered reading to settle before the
        // jolt.
        for (int i = 0; i < 150; i++) {
            sendX(held);
        }
        sendX(x);
    }

    /** Waits out the countdown, then punches: x in m/s², one strong sample and one at rest. */
    protected Intent punch(MoePunchPunchActivity screen, float x) throws InterruptedException {
        // The listener appears only after the screen's countdown ends, hence the long wait.
        waitFor(() -> shadowOf(sensorManager()).hasListener(screen), 8000);
        sendX(x);
        sendX(0);
        // peek leaves the intent in place, so getNextStartedActivity below can still return it.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null, 3000);
        assertTrue(screen.isFinishing());
        return shadowOf(screen).getNextStartedActivity();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, without moving its clock, until the app's timers bring the condition. */
    protected static void waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        // The deadline uses wall-clock time, because the looper's clock is not moved here.
        long end = System.currentTimeMillis() + timeoutMillis;
        // Draining once before the first check lets work that is already posted satisfy the
        // condition at once.
        idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each poll sleeps 20 ms, so an 8000 ms timeout allows about 400 polls before the
            // assertion fails.
            Thread.sleep(20);
            idle();
        }
    }
}
