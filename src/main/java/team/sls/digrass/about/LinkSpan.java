package team.sls.digrass.about;

import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A tap on the linked text opens url in the browser through a VIEW intent.
 */
class LinkSpan extends ClickableSpan {
    final LicenseFragment owner;
    final String url;

    LinkSpan(LicenseFragment owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void onClick(View widget) {
        owner.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
