/*
 * Shows the bearer checks that IssueBearerCheckConfirmFragment stored in checkManager: their total
 * amount, a QR bitmap encoding them and a share button. Everything is built from
 * checkManager.getBearerChecks, so that list must be set before this screen opens. While in front,
 * it installs a navigation guard that sends back to MobileCheckCardFragment instead of the confirm
 * screen, and onPause clears the guard so that other screens are not affected.
 */
package team.sls.digrass.card;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.textview.MaterialTextView;

import team.sls.customviews.SquareImageView;
import team.sls.customviews.Toolbar;
import team.sls.customviews.util.PriceUtils;
import team.sls.digrass.BaseFragment;
import team.sls.digrass.R;
import team.sls.digrass.checks.CheckQrCodes;
import team.sls.digrass.customviews.DigrassButton;
import app.card.DCheck;

public class IssueBearerCheckResultFragment extends BaseFragment {
    @Override
    public void onPause() {
        super.onPause();
        navigator.clearGuard();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_issue_bearer_check_result, container, false);

        Toolbar toolbar = layout.findViewById(R.id.toolbar);
        toolbar.setNavigationButtonClickListener(v -> navigator.goBack());
        MaterialTextView amountText = layout.findViewById(R.id.textAmount);
        // The sum is a long; an empty list shows 0.
        long totalAmount = 0;

        // The total is the sum of each check's amount field. For example, checks with 300 and 200
        // show 500.
        for (DCheck dCheck : checkManager.getBearerChecks()) {
            totalAmount += dCheck.amount;
        }

        amountText.setText(PriceUtils.formatAmount(totalAmount));
        MaterialTextView coinNameText = layout.findViewById(R.id.textCoinName);
        coinNameText.setText(activity.getCoinName());

        SquareImageView qrImageView = layout.findViewById(R.id.imageBearerQr);
        // The share button reuses this same bitmap, so what is shared matches what is shown.
        Bitmap bitmap = CheckQrCodes.encodeChecks(checkManager.getBearerChecks());
        qrImageView.setImageBitmap(bitmap);

        DigrassButton shareButton = layout.findViewById(R.id.buttonShareQr);
        shareButton.setOnClickListener(clicked -> checkManager.shareBitmap(bitmap));

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Back navigation returns to the card screen
        navigator.setGuard(entry -> {
            navigator.popToClass(MobileCheckCardFragment.class);
            return true;
        });
    }
}
