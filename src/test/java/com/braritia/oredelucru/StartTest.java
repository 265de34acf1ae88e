/*
 * Launches the app through the launcher intent and checks that the clock-in button shows
 * R.string.intra and that first start stores a Jornada whose workday is "8:15".
 */
package com.braritia.oredelucru;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.Button;

import com.braritia.oredelucru.Models.Jornada;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app the way Android does: the manifest's MAIN/LAUNCHER activity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsClockInAndStoresDefaultWorkday() {
        Activity activity = Ui.launch();
        Button button = activity.findViewById(R.id.buttonEntrar);
        assertEquals(activity.getString(R.string.intra), button.getText().toString());
        assertEquals("8:15", Realm.getDefaultInstance().where(Jornada.class).findFirst().getJornada());
    }
}
