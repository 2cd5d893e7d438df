/*
 * Admin and system details card whose lower section opens and closes through an
 * ExpandableController on viewAdminInfoExpanded. setAdminInfo shows the system name, the admin key
 * and signature in hex, and the shard URLs, one per line.
 */
package team.sls.digrass.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textview.MaterialTextView;

import team.sls.digrass.R;
import team.sls.digrass.wallet.SystemInfo;

public class ExpandableAdminInfoView extends ConstraintLayout {
    private ExpandableController expandController;
    private MaterialTextView systemNameText;
    private MaterialTextView adminPublicKeyText;
    private MaterialTextView shardsUrlsText;
    private MaterialTextView adminSignatureText;

    public ExpandableAdminInfoView(Context context) {
        this(context, null);
    }

    public ExpandableAdminInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableAdminInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.expandable_admin_info_view, this);

        systemNameText = findViewById(R.id.textSystemName);
        adminPublicKeyText = findViewById(R.id.textAdminPublicKey);
        shardsUrlsText = findViewById(R.id.textShardsURLs);
        adminSignatureText = findViewById(R.id.textAdminSignature);

        View contentView = findViewById(R.id.viewAdminInfoExpanded);

        expandController = new ExpandableController(context, contentView);
    }

    public void toggle(View v) {
        // The given view is the indicator the controller rotates.
        expandController.toggle(v);
    }

    public void setAdminInfo(SystemInfo adminInfo) {
        // Null leaves the current text unchanged.
        if (adminInfo == null) return;

        StringBuilder shardUrlsBuilder = new StringBuilder();
        // Each URL gets a newline and trim then removes the last one: ["a", "b"] becomes "a\nb\n"
        // and then "a\nb"; an empty list shows empty text.
        adminInfo.shardUrls.forEach(s -> {
            shardUrlsBuilder.append(s);
            shardUrlsBuilder.append("\n");
        });
        systemNameText.setText(adminInfo.systemName);
        adminPublicKeyText.setText(adminInfo.adminPublicKey.toHex());
        shardsUrlsText.setText(shardUrlsBuilder.toString().trim());
        adminSignatureText.setText(adminInfo.adminSignature.toHex());
    }
}
