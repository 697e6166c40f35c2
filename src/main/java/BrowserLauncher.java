import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

/**
 * <b>BrowserLauncher</b> opens links in the system browser.
 */
class BrowserLauncher {

    static void openURL(String url) throws IOException {
        Desktop.getDesktop().browse(URI.create(url));
    }
}
