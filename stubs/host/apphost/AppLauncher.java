// The start of a run: plays the host's part (AppHost) to boot the app from its manifest against the
// stand-in book server, up to the home screen. Run with: mvn -B test -Dtest=AppLauncher
package apphost;

import android.app.Activity;
import android.widget.GridView;

import com.belmenex.bookchildrensapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import bookserver.BookServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void run() throws Exception {
        BookServer server = BookServer.start();
        AppHost.prepareDevice();
        Activity splash = AppHost.launch();
        Activity home = AppHost.follow(splash, 20000);
        GridView books = home.findViewById(R.id.grid_more_book);
        AppHost.idleUntil(() -> books.getCount() > 0, 20000);
        AppHost.idle(2000);
        File shot = new File("target/home.png");
        AppHost.screenshot(home, shot);
        System.out.println("[launcher] current activity: " + home.getClass().getName());
        System.out.println("[launcher] texts on screen: " + AppHost.texts(home.getWindow().getDecorView()));
        System.out.println("[launcher] screenshot: " + shot.getAbsolutePath());
        server.stop();
    }
}
