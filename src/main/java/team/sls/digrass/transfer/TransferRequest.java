package team.sls.digrass.transfer;

import android.graphics.Bitmap;

import app.crypto.ByteBlock;
import common.data.codec.PayloadBuilder;
import common.data.codec.PayloadReader;

import team.sls.zxing.QrBitmapConverter;

/**
 * Transfer data carried in a QR code. The defaults are an empty key, amount 0 and description "".
 */
public class TransferRequest {

    public ByteBlock key = ByteBlock.empty();
    public long amount = 0;
    public String description = "";


    public TransferRequest() {
    }

    public TransferRequest(ByteBlock key) {
        this.key = key;
    }

    public TransferRequest(ByteBlock key, long amount, String description) {
        this.key = key;
        this.amount = amount;
        this.description = description;
    }

    /**
     * The description is written only when it is non-empty, so a reader has to treat it as
     * optional.
     */
    public Bitmap toQrBitmap() {
        PayloadBuilder builder = new PayloadBuilder();
        builder.putString(key.toHex());
        builder.putLong(amount);
        if (!description.isEmpty()) {
            builder.putString(description);
        }
        return QrBitmapConverter.renderBitmap(builder.build());
    }

    /**
     * An amount or description that cannot be read keeps its current value. On a new request that
     * is 0 and "", but a reused request keeps its earlier values.
     */
    public void parseQrBitmap(Bitmap bitmap) {
        PayloadReader pl;

        // an unreadable key resets the whole request; amount and description are optional
        try {
            pl = new PayloadReader(QrBitmapConverter.decodeBitmap(bitmap));
            String key = pl.readString();
            this.key = new ByteBlock(key);
        } catch (Throwable e) {
            this.key = ByteBlock.empty();
            this.amount = 0;
            this.description = "";
            return;
        }

        try {
            // A code that carries only a key leaves the amount unchanged.
            this.amount = pl.readLong();
        } catch (Throwable e) {
        }

        try {
            this.description = pl.readString();
        } catch (Throwable e) {
        }
    }

}
