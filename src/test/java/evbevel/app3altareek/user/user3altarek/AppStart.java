package evbevel.app3altareek.user.user3altarek;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (mvn test -Dtest=AppStart): the app as its host starts it, against the backend
 * stand-in. Opens the launcher activity, logs in with the demo account, prints what the home screen shows and writes
 * a screenshot of it to target/home.png. Not part of the test suite (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestSupport.startBackend();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher activity is cast to LoginActivity, so this fails if the manifest ever
        // launches another screen first.
        final LoginActivity login = (LoginActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        login.etUseremail.setText("demo@example.com");
        login.etUserpass.setText("demo1234");
        login.BtnLogin.performClick();
        // Logging in finishes the login screen, and only after that is the started MainActivity
        // intent there to read.
        TestSupport.idleUntil(() -> login.isFinishing());

        final MainActivity home = Robolectric.buildActivity(MainActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        // More than three categories, some news and all four pictures must be loaded, or the
        // printout and screenshot show a half-loaded screen.
        TestSupport.idleUntil(() -> home.categories.size() > 3 && home.newsList.size() > 0
                && home.ivCarlifiting.getDrawable() != null && home.ivAfsha.getDrawable() != null
                && home.ivSparepart.getDrawable() != null && home.ivCarpaint.getDrawable() != null);
        // the pictures fade in on the app's clock: let it run on until they have
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        System.out.println("== " + home.getClass().getSimpleName() + " shows:");
        printTexts(home.getWindow().getDecorView());
        View screen = home.getWindow().getDecorView();
        // Measured and laid out at a fixed 480x800, so the screenshot does not depend on the
        // emulated display size.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: target/home.png");
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped together with all its children, so only text a
        // user would see is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
