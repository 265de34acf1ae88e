package com.braritia.oredelucru;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TimePicker;

import com.braritia.oredelucru.Models.Trabajo;

import io.realm.Realm;

import java.util.Date;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the app as a user does: from the launcher activity, through taps and dialogs.
 */
public class Ui {

    /** Resolves the manifest's MAIN/LAUNCHER intent through the package manager and starts it. */
    public static Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0).get(0);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return start(intent);
    }

    /** Taps the view and starts the activity that the tap asked for. */
    public static <T extends Activity> T open(Activity from, int viewId) {
        from.findViewById(viewId).performClick();
        return next(from);
    }

    /** Starts the activity that the last action of `from` asked for. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        return (T) start(shadowOf(from).getNextStartedActivity());
    }

    /** Picks the drawer item of the main screen and starts the activity that it asked for. */
    public static <T extends Activity> T drawer(Activity main, int itemId) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        return next(main);
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) {
        try {
            Class<? extends Activity> clazz = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(clazz, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static void press(int whichButton) {
        dialog().getButton(whichButton).performClick();
        idle();
    }

    /** Picks item `which` of the latest dialog's list. */
    public static void choose(int which) {
        ListView list = dialog().getListView();
        list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
        idle();
    }

    /** Sets the time picker of the latest dialog and saves it. */
    public static void pickTime(int hour, int minute) {
        TimePicker picker = dialog().findViewById(R.id.myTimePicker);
        picker.setHour(hour);
        picker.setMinute(minute);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Stores a record as the app does, with the given balance in minutes. */
    public static Trabajo record(Date entrada, Date salida, int mes, long balance) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Trabajo trabajo = new Trabajo();
        trabajo.setId();
        trabajo.setDateEntrada(entrada);
        trabajo.setDateSalida(salida);
        trabajo.setMes(mes);
        trabajo.setBalanceHoras(balance);
        realm.copyToRealm(trabajo);
        realm.commitTransaction();
        return trabajo;
    }
}
