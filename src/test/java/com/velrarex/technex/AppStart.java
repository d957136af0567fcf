/*
 * Starts the app the way a user does, with its launcher activity under Robolectric talking to a
 * FestivalServer on port 0. It then prints every visible text and saves a PNG of the first screen.
 * The server's base URL goes into technex.server before the launch, so the app's ServiceHandler
 * calls reach it. An account is added to AccountManager before the activity is built. The finally
 * block stops the server even when a step throws.
 */
package com.velrarex.technex;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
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

import java.io.File;
import java.io.FileOutputStream;

import festival.server.FestivalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app as a user starts it, against the festival server stand-in. Not part of the
 * default test run (the name matches no Surefire include); run it with
 * mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        FestivalServer server = FestivalServer.start(0);
        try {
            // Has to be set before the activity is built, because ServiceHandler reads the
            // property on each call, not once.
            System.setProperty("technex.server", server.base());
            System.out.println("Festival server: " + server.base());

            Context ctx = RuntimeEnvironment.getApplication();
            // Added before setup, so any account lookup made while the activity is created already
            // finds one.
            shadowOf(AccountManager.get(ctx)).addAccount(new Account("you@example.org", "com.google"));

            // The launcher class is read from the package's launch intent rather than named here,
            // so the test follows whatever activity is declared as the entry point.
            Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
            Class<? extends Activity> launcher =
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // Runs the main looper's queued tasks, so work the activity posted during setup is
            // done before the screen is read.
            shadowOf(Looper.getMainLooper()).idle();

            System.out.println("Screen: " + launcher.getSimpleName());
            View decor = activity.getWindow().getDecorView();
            printTexts(decor);

            // The size comes from the layout done by setup, and NATIVE graphics mode makes draw
            // produce real pixels. A zero width or height would make createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // A relative path resolved against the working directory, which is the project root
            // when run through Maven.
            File png = new File("target/start-screen.png");
            FileOutputStream out = new FileOutputStream(png);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("Screen picture: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped entirely, children included.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String text = tv.getText().toString();
            // An empty field prints its hint with a "(hint)" marker instead. A view with neither
            // text nor hint prints nothing.
            if (text.isEmpty() && tv.getHint() != null) text = "(hint) " + tv.getHint();
            if (!text.isEmpty()) System.out.println("  " + view.getClass().getSimpleName() + ": " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
