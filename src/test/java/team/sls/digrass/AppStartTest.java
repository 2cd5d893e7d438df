package team.sls.digrass;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import team.sls.digrass.wallet3.WalletListFragment;

/**
 * The README's start command: launches App and ActivityMain against the stand-in server, prints the texts of
 * the first screen and writes a picture of it to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends ScreenTest {
    @Test
    public void startShowsTheWalletList() throws Exception {
        launch();
        waitForScreen(WalletListFragment.class);
        System.out.println("First screen: " + current().getClass().getSimpleName());
        for (String text : visibleTexts()) System.out.println("  " + text);

        View root = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File png = new File(System.getProperty("buildDir", "target"), "start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
        assertTrue(png.length() > 0);
    }
}
