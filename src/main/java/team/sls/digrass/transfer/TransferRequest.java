package team.sls.digrass.transfer;

import android.graphics.Bitmap;

import app.crypto.ByteBlock;
import common.data.codec.PayloadBuilder;
import common.data.codec.PayloadReader;

import team.sls.zxing.QrBitmapConverter;

/**
 * Transfer data carried in a QR code. The defaults are an empty address, amount 0 and description "".
 */
public class TransferRequest {

    public ByteBlock address = ByteBlock.empty();
    public long amount = 0;
    public String description = "";


    public TransferRequest() {
    }

    public TransferRequest(ByteBlock address) {
        this.address = address;
    }

    public TransferRequest(ByteBlock address, long amount, String description) {
        this.address = address;
        this.amount = amount;
        this.description = description;
    }

    /**
     * The description is written only when it is non-empty, so a reader has to treat it as
     * optional.
     */
    public Bitmap toQrBitmap() {
        PayloadBuilder builder = new PayloadBuilder();
        builder.putString(address.toHex());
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
        PayloadReader reader;

        // an unreadable address resets the whole request; amount and description are optional
        try {
            reader = new PayloadReader(QrBitmapConverter.decodeBitmap(bitmap));
            String hex = reader.readString();
            this.address = new ByteBlock(hex);
        } catch (Throwable e) {
            this.address = ByteBlock.empty();
            this.amount = 0;
            this.description = "";
            return;
        }

        try {
            // A code that carries only an address leaves the amount unchanged.
            this.amount = reader.readLong();
        } catch (Throwable e) {
        }

        try {
            this.description = reader.readString();
        } catch (Throwable e) {
        }
    }

}
