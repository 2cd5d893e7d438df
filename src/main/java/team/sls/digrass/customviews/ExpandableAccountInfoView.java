/*
 * Account details card whose lower section opens and closes through an ExpandableController
 * working on viewAccountInfoExpanded. toggle passes the indicator view to the controller, which
 * rotates it while animating the height. setDigrassAccount fills the fields: the creation time as
 * a formatted date, and the address, user signature, server key and server signature as hex.
 */
package team.sls.digrass.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textview.MaterialTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import team.sls.digrass.R;
import team.sls.digrass.wallet.AccountInfo;

public class ExpandableAccountInfoView extends ConstraintLayout {
    private ExpandableController expandController;
    private MaterialTextView makeTimeText;
    private MaterialTextView userAddressText;
    private MaterialTextView userSignatureText;
    private MaterialTextView serverPublicKeyText;
    private MaterialTextView serverSignatureText;

    /**
     * Day.month.year with 24-hour time in the default locale; one instance per view, used only in
     * setDigrassAccount.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());

    public ExpandableAccountInfoView(Context context) {
        this(context, null);
    }

    public ExpandableAccountInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableAccountInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.expandable_account_info_view, this);

        makeTimeText = findViewById(R.id.textMakeTime);
        userAddressText = findViewById(R.id.textUserAddress);
        userSignatureText = findViewById(R.id.textUserSignature);
        serverPublicKeyText = findViewById(R.id.textServerPublicKey);
        serverSignatureText = findViewById(R.id.textServerSignature);

        View contentView = findViewById(R.id.viewAccountInfoExpanded);

        // The controller measures the content after its first layout and then hides it.
        expandController = new ExpandableController(context, contentView);
    }

    public void toggle(View v) {
        // Calls made before that first layout do nothing, because the controller has no animators
        // yet.
        expandController.toggle(v);
    }

    public void setDigrassAccount(AccountInfo account) {
        // Null leaves the fields showing whatever they showed before.
        if (account == null) return;

        // Date takes makeTime as milliseconds since the epoch and the format prints it in the
        // device's time zone.
        String makeTime = dateFormat.format(new Date(account.makeTime));
        makeTimeText.setText(makeTime);
        String userAddress = account.address.toHex();
        userAddressText.setText(userAddress);
        String userSignature = account.userInfo.userSignature.toHex();
        userSignatureText.setText(userSignature);
        String serverPublicKey = account.serverPublicKey.toHex();
        serverPublicKeyText.setText(serverPublicKey);
        String serverSignature = account.serverSignature.toHex();
        serverSignatureText.setText(serverSignature);
    }
}
