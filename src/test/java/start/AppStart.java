/*
 * Follows the app through up to five screens. It builds the launcher activity, then for about five
 * seconds alternates sleeping, idling the main looper and running any services the app asked to
 * start. After that it captures the window, plus a dialog the screen owns, and moves on to the
 * next activity the screen started. The chain ends when a screen starts no activity, when five
 * screens are done, or when a started class cannot be loaded.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import support.Backend;

/**
 * Starts the app as Android would: the Application from the manifest, then the launcher activity,
 * following each activity it starts and running each service it starts, with the local server
 * (stubs/backend) as its backend, on a common phone screen (360x640dp). Saves each screen to
 * target/screens/N-Name.png and prints its visible texts. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {


    @Test
    public void start() throws Exception {
        Backend.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // resolveActivity finds the activity the manifest marks as launcher; without such an
        // entry, info is null and the next line throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        Intent next = launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        File dir = new File("target/screens");
        dir.mkdirs();
        // The limit of five stops a chain that never ends, for example two screens that keep
        // starting each other.
        for (int screen = 1; next != null && screen <= 5; screen++) {
            Class<? extends Activity> type;
            try {
                // Loading by name means a started activity class that cannot be found ends the run
                // with a printed line instead of a failure.
                type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("Screen " + screen + ": " + next.getComponent().getClassName() + " is not in the build yet");
                return;
            }
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            // Fifty rounds of 100 ms give background replies about five seconds to arrive.
            // Services are drained on every round because a screen may start them only after a
            // reply.
            for (int i = 0; i < 50; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
                startServices();
            }
            View root = activity.getWindow().getDecorView();
            System.out.println("Screen " + screen + ": " + type.getName() + " -> " + save(root, new File(dir, screen + "-" + type.getSimpleName() + ".png")));
            printTexts(root);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // getLatestDialog is not tied to one activity, so the owner check stops a dialog from
            // an earlier screen being saved again under this one.
            if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity) {
                View window = dialog.getWindow().getDecorView();
                System.out.println("  dialog -> " + save(window, new File(dir, screen + "-" + type.getSimpleName() + "-dialog.png")));
                printTexts(window);
            }
            next = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static File save(View root, File png) throws Exception {
        // A view that was never laid out has a width or height of 0, which createBitmap rejects;
        // Math.max yields a 1x1 image instead.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    private static void startServices() throws Exception {
        Intent service;
        // Drains the queue of started services. Each one is created and given one start command
        // with flags 0 and start id 1.
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(type, service).create().startCommand(0, 1);
        }
    }

    private static void printTexts(View view) {
        // Subtrees that are invisible or gone are skipped whole, so only text a user could see is
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
