/*
 * Builds the about screen. When the activity has a config, it shows that config's money id and
 * description, an expandable admin panel and an optional picture. It always shows the app version
 * and a license row for ZXing. The license text is read from assets and packed into arguments
 * once, while the view is created. A tap on the row then only pushes the screen that was prepared
 * here.
 */
package team.sls.digrass.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.textview.MaterialTextView;

import app.crypto.ByteBlock;

import java.io.InputStream;
import java.text.MessageFormat;

import app.navigation.Screen;
import team.sls.customviews.util.BitmapUtils;
import team.sls.customviews.util.ShapeBuilder;
import team.sls.digrass.BaseFragment;
import team.sls.digrass.R;
import team.sls.digrass.customviews.ExpandableAdminInfoView;
import team.sls.digrass.wallet.SystemInfo;

public class AboutFragment extends BaseFragment {
    /**
     * Reads the whole asset in one read into a buffer sized by available(), then decodes it with
     * the platform default charset. Any Throwable, from open() onward, makes the method return an
     * empty string instead of failing view creation.
     */
    private String readAssetText(String name) {
        try {
            InputStream stream = activity.getAssets().open(name);
            byte[] bytes = new byte[stream.available()];
            stream.read(bytes);
            stream.close();
            return new String(bytes);
        } catch (Throwable e) {
            // a missing or unreadable asset yields an empty text
        }
        return "";
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View root = layoutInflater.inflate(R.layout.fragment_about, viewGroup, false);
        MaterialTextView textView = root.findViewById(R.id.textAdminInfo);
        SystemInfo systemInfo = activity.getConfig();
        // With no config, the admin text, panel and picture keep their layout defaults, and only
        // the version and license parts below are filled in.
        if (systemInfo != null) {
            textView.setText(systemInfo.moneyId + "\n" + systemInfo.moneyDescription);
            AppCompatImageView arrowView = root.findViewById(R.id.imageArrow);
            ExpandableAdminInfoView expandableAdminInfoView = root.findViewById(R.id.expandableAdminInfo);
            expandableAdminInfoView.setAdminInfo(systemInfo);
            View adminInfoLayout = root.findViewById(R.id.layoutAdminInfo);
            ShapeBuilder shapeBuilder = new ShapeBuilder(adminInfoLayout);
            shapeBuilder.setRippleColorRes(R.color.colorRipple);
            shapeBuilder.build();
            // The listener captures the panel and arrow views found above, so every tap acts on
            // this inflated layout.
            adminInfoLayout.setOnClickListener(v -> {
                expandableAdminInfoView.toggle(arrowView);
            });
            AppCompatImageView infoImage = root.findViewById(R.id.imageInfo);
            ByteBlock picture = systemInfo.moneyPicture;
            // A null picture leaves the image view with whatever the layout sets.
            if (picture != null) {
                infoImage.setImageBitmap(BitmapUtils.decodeBitmap(picture));
            }
        }
        ((MaterialTextView) root.findViewById(R.id.textViewAppVersion)).setText(MessageFormat.format(activity.getString(R.string.aboutVersionTitle), "3.12"));
        // These four values become the SOURCE, URL, AUTHOR and LICENSE arguments that
        // LicenseFragment reads by the same keys. The author string must occur inside the source
        // string, because that is the text which gets linked there.
        String source = activity.getString(R.string.zxing);
        String url = activity.getString(R.string.zxingLink);
        String author = activity.getString(R.string.zxingName);
        String license = readAssetText("LICENSE_ZXING.txt");
        View licenseZxingView = root.findViewById(R.id.licenseZxing);
        ShapeBuilder licenseShapeBuilder = new ShapeBuilder(licenseZxingView);
        licenseShapeBuilder.setRippleColorRes(R.color.colorRipple);
        licenseShapeBuilder.build();
        Bundle licenseArgs = new Bundle();
        licenseArgs.putString("SOURCE", source);
        licenseArgs.putString("URL", url);
        licenseArgs.putString("AUTHOR", author);
        licenseArgs.putString("LICENSE", license);
        // One Screen is built per view creation, and every tap adds that same instance with the
        // same arguments.
        Screen screen = new Screen(LicenseFragment.class);
        screen.withArgs(licenseArgs);
        licenseZxingView.setOnClickListener(v -> {
            navigator.addScreen(screen);
        });
        return root;
    }
}
