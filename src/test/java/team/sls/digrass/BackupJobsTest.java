/*
 * Two ordered tests hand a backup from one app instance to the next through the static backup
 * array. The first registers two wallets, sets and confirms an export password, ticks both wallets
 * and reads the zip that the share intent points at. The second writes those bytes to a temp file,
 * opens it with a VIEW intent, sees a wrong password rejected and imports one wallet. The a_/b_
 * prefixes together with NAME_ASCENDING ordering are what run the export first; the import run
 * alone fails its first assertion.
 */
package team.sls.digrass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.ZipInputStream;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;

import team.sls.digrass.backup.ExportBackupFragment;
import team.sls.digrass.backup.ImportBackupFragment;
import team.sls.digrass.wallet3.WalletFragment;
import team.sls.digrass.wallet3.WalletListFragment;

/**
 * Issue 8: a backup exported through Settings in one app is opened through a VIEW intent on a fresh app (the next
 * test: each test runs on a fresh app) and one of its wallets imported.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BackupJobsTest extends ScreenTest {
    /** The zip the export test shared, for the import test. */
    private static byte[] backup;
    /**
     * Takes the low seven digits of nanoTime because the server keeps its registrations for the
     * whole JVM. The wallets append 1 and 2, giving twelve digits such as 7950 0012345 1.
     */
    private static final String PHONE = String.format("7950%07d", System.nanoTime() % 10000000);

    @Test
    public void a_exportSharesAnEncryptedZipOfTheTickedWalletsThroughTheFileProvider() throws Exception {
        launch();
        registerWallet("Exa One", PHONE + "1");
        // Goes back to the wallet list, which registerWallet waits for before it adds the next
        // wallet.
        activity.onBackPressed();
        registerWallet("Exa Two", PHONE + "2");
        activity.onBackPressed();
        clickText("Settings");
        click(R.id.buttonExportWallets);
        waitForScreen(ExportBackupFragment.class);
        type(R.id.editTextPickPassword, "s3cret");
        // Typing only the first password leaves the button off. One character in the repeat field
        // turns it on even though the two entries differ, so the mismatch toast is what rejects
        // "s3cre".
        assertFalse(view(R.id.buttonPassword).isEnabled());
        type(R.id.editTextRepeatPassword, "s3cre");
        assertTrue(view(R.id.buttonPassword).isEnabled());
        click(R.id.buttonPassword);
        assertEquals(activity.getString(R.string.passwordsMismatch), lastToast());
        type(R.id.editTextRepeatPassword, "s3cret");
        click(R.id.buttonPassword);
        clickText("Exa One");
        clickText("Exa Two");
        click(R.id.buttonExport);
        // The export finishes off the main thread, so the started activity is polled rather than
        // read once.
        waitUntil("the share intent", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> files = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals("team.sls.digrass.provider", files.get(0).getAuthority());
        // Read through the provider as the receiving app does; not closed: closing Robolectric's descriptor needs --add-opens.
        backup = activity.getContentResolver().openInputStream(files.get(0)).readAllBytes();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(backup))) {
            assertTrue(zip.getNextEntry().getName().endsWith(".digrass"));
            // Decoding as ISO-8859-1 maps each byte to one char, so a wallet name stored as plain
            // text would show up in the string.
            assertFalse(new String(zip.readAllBytes(), "ISO-8859-1").contains("Exa One"));
        }
    }

    @Test
    public void b_importOpensTheSharedBackupOnAFreshAppAndImportsTheTickedWallet() throws Exception {
        assertNotNull("the export test runs first and shares the backup", backup);
        File file = new File(Files.createTempDirectory("backup").toFile(), "backup.zip");
        Files.write(file.toPath(), backup);
        Intent open = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/zip");
        // Builds the activity with the VIEW intent instead of calling launch(), which starts with
        // no intent and waits on the sync screen instead of the import screen.
        controller = Robolectric.buildActivity(ActivityMain.class, open).setup();
        activity = controller.get();
        waitForScreen(ImportBackupFragment.class);
        type(R.id.editTextPassword, "wrong");
        click(R.id.buttonPassword);
        // The password check answers asynchronously, so this waits for the toast instead of
        // reading it once.
        waitUntil("the wrong password message", () -> activity.getString(R.string.errorWrongPassword).equals(lastToast()));
        type(R.id.editTextPassword, "s3cret");
        click(R.id.buttonPassword);
        waitForText("Exa Two");
        clickText("Exa Two");
        click(R.id.buttonImport);
        // The importResult string holds a {0} placeholder that takes the imported count, 1 here.
        waitForText(activity.getString(R.string.importResult).replace("{0}", "1"));
        waitForScreen(WalletListFragment.class);
        // The app is new, so its only wallet is the one just imported.
        assertEquals(1, activity.getWallets().size());
        clickText("Exa Two");
        waitForScreen(WalletFragment.class);
        waitForText("10.00"); // the imported key signs the balance request
    }
}
