/*
 * Renders all 256 byte values into a QR bitmap and checks that decoding returns the same bytes,
 * and that decoding a plain white bitmap throws Check instead of returning data.
 */
package team.sls.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.graphics.Bitmap;
import app.crypto.ByteBlock;
import app.crypto.Check;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QrBitmapConverterTest {

    @Test
    public void renderedQrDecodesToTheSameBytes() {
        ByteBlock content = ByteBlock.empty();
        for (int i = 0; i < 256; i++)
            content.appendByte(i);
        Bitmap qr = QrBitmapConverter.renderBitmap(content);
        assertEquals(content, QrBitmapConverter.decodeBitmap(qr));

        Bitmap blank = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        blank.eraseColor(0xFFFFFFFF);
        assertThrows(Check.class, () -> QrBitmapConverter.decodeBitmap(blank));
    }
}
