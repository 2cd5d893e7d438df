package team.sls.digrass.checkcard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.textview.MaterialTextView;

import app.crypto.ByteBlock;

import app.card.CardSession;
import app.navigation.Screen;
import app.ixbevio.CardChannel;
import app.ixbevio.IxbeVioSession;

import lombok.SneakyThrows;

import team.sls.customviews.Toolbar;
import team.sls.digrass.BaseFragment;
import team.sls.digrass.R;

/**
 * Final top-up step. With the card attached, it confirms the payment through a reader session and
 * then opens the success screen with the amount.
 */
public class TopUpConfirmFragment extends BaseFragment {

    private MaterialTextView hintView;
    private View attachIcon;
    private View progressView;
    private long amount;
    private ByteBlock asn;

    /**
     * SneakyThrows lets checked exceptions from the session escape without a throws clause.
     * onCardResponse catches them.
     */
    @SneakyThrows
    private void processPayment(ByteBlock data, CardChannel channel) {
        // Fresh identifiers for this exchange with the reader
        var sessionId = ByteBlock.empty();
        // 10 random bytes give a 20-character hex id. A new pair is made for every attempt.
        sessionId.fillRandom(10);
        var sessionIdHex = sessionId.toHex();
        var requestId = ByteBlock.empty();
        requestId.fillRandom(10);
        var requestIdHex = requestId.toHex();
        var readerType = checkManager.getTerminalId();
        var interfaceType = checkManager.getSlotCount();

        // confirm runs while the reader session is open. try-with-resources closes the session
        // even when confirm throws.
        try (final var session = new IxbeVioSession(null,
                channel,
                readerType,
                interfaceType,
                sessionIdHex,
                requestIdHex)) {
            checkManager.service.loadCheckBooks(sessionIdHex, requestIdHex, data);
        }
    }

    private void processCard(CardSession session) {
        processPayment(this.asn, session.channel);
        // The success screen opens only if processPayment returned without throwing.
        activity.runOnUiThread(() -> {
            attachIcon.setVisibility(View.INVISIBLE);
            progressView.setVisibility(View.INVISIBLE);
            hintView.setVisibility(View.INVISIBLE);
            var args = new Bundle();
            args.putLong("AMOUNT", amount);
            var screen = new Screen(TopUpSuccessFragment.class);
            screen.withArgs(args);
            navigator.addScreen(screen);
        });
    }

    private void showConfirmError() {
        activity.runOnUiThread(() -> {
            attachIcon.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.INVISIBLE);
            hintView.setText(activity.getString(R.string.checkCardAttachConfirm));
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        var v = inflater.inflate(R.layout.fragment_check_card_top_up_confirm, container, false);
        var toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        toolbar.setNavigationButtonClickListener(view -> navigator.goBack());
        attachIcon = v.findViewById(R.id.imageNfc);
        progressView = v.findViewById(R.id.progressBar);
        hintView = v.findViewById(R.id.textHint);

        var args = getArguments();
        if (args != null) {
            // A missing or empty "ASN" leaves asn unset.
            var hex = args.getString("ASN", "");
            if (!hex.isEmpty()) {
                asn = new ByteBlock(hex);
            }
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
            hintView.setText(activity.getString(R.string.checkCardAttachConfirmInProgress));
        });

        // Any failure shows the confirm prompt again so the card can be attached for a retry,
        // runtime errors included.
        try {
            processCard(session);
        } catch (Throwable e) {
            showConfirmError();
        }
    }

    @Override
    public void onCardError(Throwable throwable) {
        showConfirmError();
    }
}
