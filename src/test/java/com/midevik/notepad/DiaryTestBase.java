package com.midevik.notepad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.android.vending.billing.BillingStandIn;
import com.midevik.notepad.activity.main.ActivityMain;
import com.midevik.notepad.data.NoteDatabase;
import com.midevik.notepad.model.NoteEntry;
import com.midevik.notepad.preferences.PreferenceStore;
import com.midevik.notepad.util.NoteFormatter;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Binds the billing stand-in as the store would, and stores entries as the add screen does. */
@RunWith(RobolectricTestRunner.class)
public abstract class DiaryTestBase {
    protected Application app;
    protected BillingStandIn billing;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        billing = new BillingStandIn();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "BillingStandIn"), billing);
        // PreferenceStore opens its file once per class loader: point it at this test's application.
        Field prefs = PreferenceStore.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, app.getSharedPreferences("com.midevik.notepad", 0));
    }

    protected int addEntry(String text, int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, hour, minute, 0);
        long time = calendar.getTimeInMillis();
        return (int) new NoteDatabase(app, null).insertEntry(new NoteEntry(year, month, day, hour, minute,
                NoteFormatter.getMonthName(app, month), NoteFormatter.getDayName(app, time), time,
                text, text, 0, 0));
    }

    /** Builds the activity that `from` started last, after checking it is of class cls. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    protected static boolean dark(Activity a) {
        return a.findViewById(R.id.app_bar_main_dark) != null && a.findViewById(R.id.app_bar_main) == null;
    }

    /** The item of the toolbar's menu, which the app makes its action bar. */
    protected static MenuItem item(Activity a, int id) {
        View bar = a.findViewById(dark(a) ? R.id.app_bar_main_dark : R.id.app_bar_main);
        return ((Toolbar) bar).getMenu().findItem(id);
    }

    /** Selects a menu item, then runs what the screen posts within 200 ms (its menu refresh). */
    protected static void select(Activity a, int id) {
        a.onOptionsItemSelected(item(a, id));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    protected ActivityMain startMain() {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }
}
