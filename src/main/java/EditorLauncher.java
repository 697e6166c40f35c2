import java.awt.Desktop;
import java.io.File;

/**
 * <b>EditorLauncher</b> opens an image in the image editor set in the preferences, or in the
 * system's default application when none is set. It throws when it cannot.
 */
class EditorLauncher {

    EditorLauncher(String path, PhotoMesa photomesa) throws Exception {
        String imageEditor = photomesa.state.getImageEditor();
        if (imageEditor != null && imageEditor.length() > 0) {
            // The editor's output goes to ours, so it can never block on a full pipe.
            new ProcessBuilder(imageEditor, path).inheritIO().start();
        } else {
            Desktop.getDesktop().open(new File(path));
        }
    }
}
