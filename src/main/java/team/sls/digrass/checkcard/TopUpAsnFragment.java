/*
 * Second top-up step. It waits for a card, reads its asn, and sends the asn with the amount to
 * checkManager.topUpCheckCard. onCardResponse switches the view to progress and calls readAsn. The
 * request's AsnCallback then either returns this screen to the attach prompt or opens
 * TopUpConfirmFragment. A failure while reading, a failure of the request and a card error all end
 * in showAttachPrompt, so the card can be attached again.
 */
package team.sls.digrass.checkcard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.textview.MaterialTextView;

import app.crypto.ByteBlock;

import app.card.CardSession;
import app.ixbevio.CardChannel;

import team.sls.customviews.Toolbar;
import team.sls.digrass.BaseFragment;
import team.sls.digrass.R;

public class TopUpAsnFragment extends BaseFragment {

    /**
     * Package-private so that AsnCallback can forward it to the confirm screen.
     */
    long amount;
    private MaterialTextView hintView;
    private View attachIcon;
    private View progressView;

    private void readAsn(CardSession session) {
        session.select("A000000487 F9 01");
        var asn = session.getCardInfo();
        // The request is started from the UI thread.
        activity.runOnUiThread(() -> sendAsn(asn));
    }

    private void sendAsn(ByteBlock asn) {
        checkManager.topUpCheckCard(app.getCurrentWallet(), amount, asn, new AsnCallback(this, asn));
    }

    /**
     * Posts to the UI thread itself, so callers on any thread may use it. AsnCallback calls it
     * when the request fails.
     */
    final void showAttachPrompt() {
        activity.runOnUiThread(() -> {
            attachIcon.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.INVISIBLE);
            hintView.setText(activity.getString(R.string.checkCardAttach));
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the back guard set in onResume.
        navigator.clearGuard();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        var v = inflater.inflate(R.layout.fragment_check_card_top_up_asn, container, false);
        var toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        toolbar.setNavigationButtonClickListener(view -> navigator.goBack());
        attachIcon = v.findViewById(R.id.imageNfc);
        progressView = v.findViewById(R.id.progressBar);
        hintView = v.findViewById(R.id.textHint);

        var args = getArguments();
        if (args != null) {
            // Without arguments, or without the key, amount stays 0.
            amount = args.getLong("AMOUNT", 0L);
        }

        return v;
    }

    @Override
    public void onCardResponse(CardChannel cardChannel) {
        var session = new CardSession(cardChannel);

        activity.runOnUiThread(() -> {
            attachIcon.setVisibility(View.INVISIBLE);
            progressView.setVisibility(View.VISIBLE);
            hintView.setText(activity.getString(R.string.checkCardDeAttach));
        });

        try {
            readAsn(session);
        } catch (Throwable e) {
            showAttachPrompt();
        }
    }

    @Override
    public void onCardError(Throwable throwable) {
        showAttachPrompt();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Going back stops a running request first, otherwise returns to the card menu
        navigator.setGuard(screen -> {
            // While a request runs, back asks to cancel it; a yes returns to the card menu.
            if (checkManager.processing) {
                checkManager.confirmTransferToCreditOrganization(false);
            } else {
                // With no request running, back skips the amount screen and returns to the card
                // menu.
                navigator.popToClass(CheckCardFragment.class);
            }
            return true;
        });
    }
}
