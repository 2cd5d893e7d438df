/*
 * Turns a block of bytes into a black-and-white QR code bitmap, and reads such a bitmap back into
 * bytes. To encode, the bytes become an ISO-8859-1 string with one char per byte, which
 * QRCodeWriter renders at level L into a BitMatrix that is then copied pixel by pixel into an ARGB
 * bitmap. To decode, the bitmap's pixels go through RGBLuminanceSource and HybridBinarizer to
 * QRCodeReader. A normal scan is tried first and a PURE_BARCODE scan second. Raw byte segments are
 * preferred over the decoded text so binary content comes back unchanged, and failures surface as
 * Check.
 */
package team.sls.zxing;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.CharacterSetECI;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import app.crypto.Check;
import app.crypto.ByteBlock;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class QrBitmapConverter {
    /**
     * 生成二维码图
     */
    public static Bitmap renderBitmap(ByteBlock content) {
        // ISO-8859-1 maps each of the 256 byte values to its own char, and decodeBinaryBitmap
        // reads back with the same charset, so binary content can make the round trip.
        String contentString = content.asString(StandardCharsets.ISO_8859_1); 
        // 400x400 is only the requested size; level L leaves the most room for data, and the
        // writer can return a bigger matrix when the code needs more modules, so the real size is
        // read back below.
        BitMatrix bitMatrix = encodeQr(contentString, null, ErrorCorrectionLevel.L, 400, 400);
        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        // 像素格式是 ARGB
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for(int x = 0; x < width; ++x) {
                // Row-major index y*width+x matches the stride of width passed to setPixels.
                pixels[offset + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0/*offset*/, width/*stride*/, 0, 0, width, height);
        return bitmap;
    }
    
    /**
     * A failed Check.require or any encoder error, such as content too long for one code, is
     * caught and rethrown as Check, so callers handle a single exception type.
     */
    private static BitMatrix encodeQr(String text, CharacterSetECI charSet, ErrorCorrectionLevel 容错率, int width, int height) {
        try {
            @SuppressWarnings("rawtypes")
            final Map<EncodeHintType, Object> hints = new EnumMap(EncodeHintType.class);
            // With a null charSet no CHARACTER_SET hint is set, and the writer's own default
            // encoding applies.
            if (charSet != null) {
                hints.put(EncodeHintType.CHARACTER_SET, charSet.name());
            }
            Check.require(容错率 != null, "Error correction level == null");
            hints.put(EncodeHintType.ERROR_CORRECTION, 容错率);
            return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (Throwable e) {
            throw new Check(e);
        }
    }

    /**
     * 识别二维码内容
     */
    public static ByteBlock decodeBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // Pixels are filled row-major as ARGB ints, the layout RGBLuminanceSource expects.
        bitmap.getPixels(pixels, 0/*offset*/, width/*stride*/, 0, 0, width, height);
        RGBLuminanceSource src = new RGBLuminanceSource(width, height, pixels);
        return decodeBinaryBitmap(new BinaryBitmap(new HybridBinarizer(src)));
    }
    
    private static ByteBlock decodeBinaryBitmap(BinaryBitmap image) { 
        EnumMap<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, StandardCharsets.ISO_8859_1.name());
        // The clone keeps the CHARACTER_SET hint for the retry while the first map stays without
        // PURE_BARCODE.
        EnumMap<DecodeHintType, Object> pureBarcodeHints = hints.clone(); 
        pureBarcodeHints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
        Result rawResult = null;  
        try {
            // 非精确匹配，是bitmap 里扫描出来的 QR ，可能有歪有斜，得再精确确定 中心点，三个角的位置
            rawResult = new QRCodeReader().decode(image, hints);
        } catch (Throwable ignore) {
            // 失败时改用 PURE_BARCODE 再试
        }
        // If this second attempt also fails, its error propagates as Check, so rawResult is
        // non-null past this block.
        if (rawResult == null) {
            try {
                // 按纯二维码图片再试一次
                rawResult = new QRCodeReader().decode(image, pureBarcodeHints);
            } catch (Throwable e) {
                throw new Check(e);
            }
        }
        ByteBlock bytes = ByteBlock.empty();
        @SuppressWarnings({ "rawtypes", "unchecked" })
        Map<ResultMetadataType, Object> metadata = rawResult.getResultMetadata();
        if (metadata != null) {
            @SuppressWarnings("unchecked")
            List<byte[]> byteSegments = (List<byte[]>) 
            metadata.get(ResultMetadataType.BYTE_SEGMENTS);
            // BYTE_SEGMENTS holds the raw bytes of each byte-mode segment, so no charset
            // conversion is involved; several segments are joined in order.
            if (byteSegments != null) {
                for(byte[] segment : byteSegments) {
                    bytes.append(segment);
                }
            }
        }
        // Content written in numeric or alphanumeric mode has no byte segments, e.g. "12345"
        // yields text "12345", appended as bytes 0x31 to 0x35.
        if (bytes.isEmpty()) {
            // 没有字节段时，用文本内容
            bytes.appendString(rawResult.getText(), StandardCharsets.ISO_8859_1);
        }
        return bytes;
    }
}
