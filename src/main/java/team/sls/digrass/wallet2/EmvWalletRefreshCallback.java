/*
 * Ends a balance refresh started by EmvWalletFragment.loadData. Both outcomes stop the spinner,
 * enable the buttons and run the optional done listener. Success shows the presenter's balance,
 * while failure keeps it hidden and sets the cached balance to null.
 */
package team.sls.digrass.wallet2;

import android.view.View;

import app.crypto.Check;
import app.task.TaskRunner;

import team.sls.customviews.util.PriceUtils;

class EmvWalletRefreshCallback implements TaskRunner.ResultCallback<String> {

    final EmvWalletFragment screen;
    final EmvWalletFragment.RefreshDoneListener listener;

    EmvWalletRefreshCallback(EmvWalletFragment f, EmvWalletFragment.RefreshDoneListener l) {
        screen = f;
        listener = l;
    }

    @Override
    public void onError(Check ch) {
        screen.refreshLayout.setRefreshing(false);

        screen.setButtonsEnabled(true);
        screen.balanceText.setVisibility(View.INVISIBLE);
        screen.coinText.setVisibility(View.INVISIBLE);

        screen.walletPresenter.setBalance(null);
        if (listener != null) {
            listener.onRefreshDone();
        }
    }

    @Override
    public void onResult(String s) {
        // Text is set only when a balance is present. Otherwise the previous text is kept, yet it
        // is still made visible below.
        if (screen.walletPresenter.getBalance() != null) {
            screen.balanceText.setText(PriceUtils.formatAmount(screen.walletPresenter.getBalance().balanceToSpend));
        }

        screen.refreshLayout.setRefreshing(false);

        screen.setButtonsEnabled(true);
        screen.balanceText.setVisibility(View.VISIBLE);
        screen.coinText.setVisibility(View.VISIBLE);

        if (listener != null) {
            listener.onRefreshDone();
        }
    }

}
