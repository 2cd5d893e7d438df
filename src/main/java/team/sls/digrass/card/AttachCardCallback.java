package team.sls.digrass.card;

import card.applet.CardApplet;

import team.sls.digrass.CardEmulationManager;
import team.sls.digrass.R;

/**
 * On activation it clears pending state, stores the checks read from the card and closes the
 * screen. Deactivation only updates the hint.
 */
class AttachCardCallback implements CardEmulationManager.CardEmulationListener {
    final AttachCardToPayFragment fragment;

    AttachCardCallback(AttachCardToPayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onActivated(CardApplet activatedApplet) {
        fragment.checkManager.saveTerminal();
        fragment.readCardsAndSend();
        fragment.navigator.goBack();
    }

    @Override
    public void onDeactivated(CardApplet deactivatedApplet) {
        fragment.hintText.setText(fragment.activity.getString(R.string.readingInProgress));
    }
}
