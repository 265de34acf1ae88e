package com.braritia.oredelucru;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.Button;

import com.braritia.oredelucru.Models.Jornada;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app the way Android does: the manifest's MAIN/LAUNCHER activity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Resolves the launcher intent through the package manager and starts that activity. */
    public static Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0).get(0);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(classOf(info.activityInfo.name), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(String name) {
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void launcherShowsClockInAndStoresDefaultWorkday() {
        Activity activity = launch();
        Button button = activity.findViewById(R.id.buttonEntrar);
        assertEquals(activity.getString(R.string.intra), button.getText().toString());
        assertEquals("8:15", Realm.getDefaultInstance().where(Jornada.class).findFirst().getJornada());
    }
}
