/*
 * Listens to card emulation while the payment screen is shown. Activation saves the card state and
 * leaves the screen, and deactivation sets the status text to the readingInProgress string.
 */
package team.sls.digrass.wallet2;

import card.applet.CardApplet;

import team.sls.digrass.CardEmulationManager;
import team.sls.digrass.R;

class PaymentCallback implements CardEmulationManager.CardEmulationListener {

    final EmvWalletPayFragment fragment;

    PaymentCallback(EmvWalletPayFragment f) {
        fragment = f;
    }

    @Override
    public void onActivated(CardApplet emulator) {
        fragment.walletPresenter.saveCardState();
        fragment.navigator.goBack();
    }

    @Override
    public void onDeactivated(CardApplet emulator) {
        fragment.statusText.setText(fragment.activity.getString(R.string.readingInProgress));
    }

}
