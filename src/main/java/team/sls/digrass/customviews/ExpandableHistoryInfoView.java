/*
 * Transaction details card for a history entry, with its lower section opened and closed by an
 * ExpandableController on viewHistoryInfoExpanded. setHistoryItem shows the transaction hash and
 * the signed transfer's server key and signature in hex.
 */
package team.sls.digrass.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textview.MaterialTextView;

import team.sls.digrass.R;
import team.sls.digrass.history.HistoryItem;
import team.sls.digrass.wallet.TransactionRecord;

public class ExpandableHistoryInfoView extends ConstraintLayout {
    private ExpandableController expandController;
    private MaterialTextView transactionText;
    private MaterialTextView serverPublicKeyText;
    private MaterialTextView serverSignatureText;

    public ExpandableHistoryInfoView(Context context) {
        this(context, null);
    }

    public ExpandableHistoryInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableHistoryInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.expandable_history_info_view, this);

        transactionText = findViewById(R.id.textTransaction);
        serverPublicKeyText = findViewById(R.id.textServerPublicKey);
        serverSignatureText = findViewById(R.id.textServerSignature);

        View contentView = findViewById(R.id.viewHistoryInfoExpanded);

        expandController = new ExpandableController(context, contentView);
    }

    public void toggle(View v) {
        // The given view is the indicator the controller rotates.
        expandController.toggle(v);
    }

    public void setHistoryItem(HistoryItem historyItem) {
        if (historyItem == null) return;

        TransactionRecord record = historyItem.digrassRecord;

        // A null item, record, hash or signed transfer leaves all three fields unchanged rather
        // than partly filled.
        if (record == null || record.transactionHash == null || record.signedTransfer == null) return;
        transactionText.setText(record.transactionHash.toHex());

        String serverPublicKey = record.signedTransfer.serverPublicKey.toHex();
        serverPublicKeyText.setText(serverPublicKey);

        String serverSignature = record.signedTransfer.serverSignature.toHex();
        serverSignatureText.setText(serverSignature);
    }
}
