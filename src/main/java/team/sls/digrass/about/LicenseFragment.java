/*
 * Shows one third-party license from its argument bundle. The source text becomes the toolbar
 * title and a title line in which the author text is a link to the URL, and the license body is
 * shown below. A missing bundle or key falls back to an empty string.
 */
package team.sls.digrass.about;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import team.sls.customviews.Toolbar;
import team.sls.digrass.BaseFragment;
import team.sls.digrass.R;

public class LicenseFragment extends BaseFragment {
    /**
     * Links the first occurrence of linkText in text. For example, in "ab cd" with linkText "cd",
     * indexOf gives 3, so the span covers 3 to 5.
     */
    private SpannableString buildLinkSpan(String text, String url, String linkText) {
        SpannableString spannableString = new SpannableString(text);
        LinkSpan linkSpan = new LinkSpan(this, url);
        int linkStart = text.indexOf(linkText);
        // Exclusive at both ends, so text typed at either edge of the link is not linked.
        spannableString.setSpan(linkSpan, linkStart, linkText.length() + linkStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View root = layoutInflater.inflate(R.layout.fragment_license, viewGroup, false);
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        // The toolbar's navigation button pops this screen through the shared navigator.
        toolbar.setNavigationButtonClickListener(v -> {
            navigator.goBack();
        });

        String source;
        String url;
        String author;
        String license;
        Bundle arguments = getArguments();
        if (arguments != null) {
            source = arguments.getString("SOURCE", "");
            url = arguments.getString("URL", "");
            author = arguments.getString("AUTHOR", "");
            license = arguments.getString("LICENSE", "");
        } else {
            source = "";
            url = "";
            author = "";
            license = "";
        }
        // An empty source leaves the toolbar's own title in place.
        if (!source.isEmpty()) {
            toolbar.setTitle(source);
        }
        TextView textView = root.findViewById(R.id.licenseTitle);
        textView.setText(buildLinkSpan(source, url, author));
        // Without LinkMovementMethod, taps on the span would not reach the LinkSpan's click
        // handling.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView) root.findViewById(R.id.licenseText)).setText(license);
        return root;
    }
}
