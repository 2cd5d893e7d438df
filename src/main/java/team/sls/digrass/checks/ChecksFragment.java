/*
 * Entry menu for the three cheque tools: mobile check card, check card and terminal. The mobile
 * card and terminal buttons first ask CheckManager for stored card state or terminal keys. If
 * there are none, they show the progress view and start the preparation task, whose callback opens
 * the screen; otherwise the screen opens at once. The check card button always opens its screen
 * directly.
 */
package team.sls.digrass.checks;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import team.sls.customviews.Toolbar;
import team.sls.digrass.BaseFragment;
import team.sls.digrass.R;
import team.sls.digrass.checkcard.CheckCardFragment;
import team.sls.digrass.card.MobileCheckCardFragment;
import team.sls.digrass.checks2.KeySet;
import team.sls.digrass.checks2.TerminalFragment;
import team.sls.digrass.customviews.DigrassButton;
import team.sls.digrass.customviews.ProgressView;

public class ChecksFragment extends BaseFragment{

    /**
     * Package-visible so the prepare callbacks can hide it when preparation fails.
     */
    ProgressView progressView;

    /**
     * Requires a current wallet, since its address is read without a null check.
     */
    private void onMobileCheckCardClick(){
        byte[] cardState = checkManager.loadCardState(app.getCurrentWallet().address);
        if (cardState == null){
            progressView.setText(activity.getString(R.string.preparingMobileCheckCard));
            progressView.setVisibility(View.VISIBLE);
            checkManager.prepareMobileCard(app.getCurrentWallet(),
                    new MobileCardPrepareCallback(this));
        }
        else{
            navigator.addScreen(MobileCheckCardFragment.class);
        }
    }

    /**
     * With no stored terminal key set, prepareTerminal generates keys and a certificate first,
     * and TerminalPrepareCallback then opens the screen.
     */
    private void onTerminalClick(){
        KeySet terminal = checkManager.loadTerminal(app.getCurrentWallet());
        if (terminal == null) {
            progressView.setText(activity.getString(R.string.preparingTerminal));
            progressView.setVisibility(View.VISIBLE);
            checkManager.prepareTerminal(app.getCurrentWallet(),
                    new TerminalPrepareCallback(this));
        }
        else{
            navigator.addScreen(TerminalFragment.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_checks, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationButtonClickListener(v -> navigator.goBack());

        progressView = view.findViewById(R.id.progressView);

        DigrassButton mobileCheckCardButton = view.findViewById(R.id.buttonMobileCheckCard);
        mobileCheckCardButton.setOnClickListener(v -> onMobileCheckCardClick());

        DigrassButton checkCardButton = view.findViewById(R.id.buttonCheckCard);
        checkCardButton.setOnClickListener(v ->
                navigator.addScreen(CheckCardFragment.class));

        DigrassButton terminalButton = view.findViewById(R.id.buttonTerminal);
        terminalButton.setOnClickListener(v -> onTerminalClick());

        return view;
    }

}
