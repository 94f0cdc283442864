package standin;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: runs the app under Robolectric as a device would, against the HTTP
 * stand-in, and prints the first screen's texts and writes it to target/start-screen.png.
 * {@code -Dstart.user=stored} starts with a stored logged-in user; without it the user is new.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        if ("stored".equals(System.getProperty("start.user"))) AppRun.storeLoggedInUser("13800000001");
        Activity screen = AppRun.start();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : AppRun.texts(screen)) System.out.println("  " + text);
        System.out.println("PNG: " + AppRun.png(screen, new File("target/start-screen.png")));
    }
}
