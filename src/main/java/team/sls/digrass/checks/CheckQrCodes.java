/*
 * Carries DCheck lists through QR bitmaps. Encoding turns each check into a block, frames the
 * blocks with ByteBlockWriter and renders the bytes as a QR bitmap. Decoding reads the bytes from
 * a bitmap, splits them with ByteBlockReader and parses each block into a new DCheck. Both
 * directions rely on the same block framing.
 */
package team.sls.digrass.checks;

import android.graphics.Bitmap;

import app.crypto.ByteBlock;
import platform.core.data.ByteBlockReader;
import platform.core.data.ByteBlockWriter;

import app.card.DCheck;

import java.util.ArrayList;
import java.util.List;

import team.sls.zxing.QrBitmapConverter;

public class CheckQrCodes {
    /**
     * A single check is sent as a one-element list, so decoding its bitmap gives a list of size
     * one.
     */
    public static Bitmap encodeCheck(DCheck dCheck) {
        List<DCheck> checks = new ArrayList<>();
        checks.add(dCheck);
        return encodeChecks(checks);
    }

    public static Bitmap encodeChecks(List<DCheck> list) {
        ByteBlock[] blocks = new ByteBlock[list.size()];
        for (int i = 0; i < list.size(); i++) {
            blocks[i] = list.get(i).encode();
        }
        ByteBlockWriter blockWriter = new ByteBlockWriter();
        blockWriter.write(blocks);
        return QrBitmapConverter.renderBitmap(blockWriter.build());
    }

    public static List<DCheck> decodeChecks(Bitmap bitmap) {
        ByteBlockReader reader = new ByteBlockReader(QrBitmapConverter.decodeBitmap(bitmap));
        List<DCheck> checks = new ArrayList<>();
        // Checks come back in the order they were written, one DCheck per framed block.
        for (ByteBlock block : reader.readBlocks()) {
            DCheck dCheck = new DCheck();
            dCheck.parse(block);
            checks.add(dCheck);
        }
        return checks;
    }
}
