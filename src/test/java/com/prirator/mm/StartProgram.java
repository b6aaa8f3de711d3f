package com.prirator.mm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.prirator.mm.module.activity.LoadingActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the program as a user does, with Robolectric as its host: the stand-in server, then the
 * manifest's launcher activity; the splash runs on into the activity it opens, and a picture of
 * that screen is saved to the file named by the system property start.picture
 * (default target/start.png). Run: mvn -B test -Dtest=StartProgram
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = NjApplication.class)
public class StartProgram {

    @BeforeClass
    public static void host() throws Exception {
        Host.server();
    }

    @Test
    public void start() throws Exception {
        ActivityController<LoadingActivity> splash = Robolectric.buildActivity(LoadingActivity.class).setup();
        Host.run(4000);
        Intent next = Shadows.shadowOf(splash.get()).getNextStartedActivity();
        Activity shown = splash.get();
        if (next != null) {
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            Host.run(3000);
        }
        File picture = new File(System.getProperty("start.picture", "target/start.png"));
        save(shown.getWindow().getDecorView(), picture);
        System.out.println("start: " + shown.getClass().getSimpleName() + " shown; picture saved to "
                + picture.getAbsolutePath());
    }

    static void save(View root, File file) throws Exception {
        int width = root.getResources().getDisplayMetrics().widthPixels;
        int height = root.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
