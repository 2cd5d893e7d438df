/*
 * Receives NFC reader events and passes each tag or error to the fragment currently shown, if that
 * fragment is a BaseFragment. Otherwise the event is dropped. ActivityMain creates it when
 * starting the reader.
 */
package team.sls.digrass;

import androidx.fragment.app.Fragment;

import app.ixbevio.CardChannel;
import app.ixbevio.NfcTagReader;

class CardReaderListener implements NfcTagReader.TagCallback {

    final ActivityMain activity;

    CardReaderListener(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void onTag(CardChannel tag) {
        // The fragment is looked up when the event arrives, so each event goes to whatever screen
        // is showing at that moment.
        Fragment activeFragment = activity.navigator.currentFragment();
        if (activeFragment instanceof BaseFragment)
            ((BaseFragment) activeFragment).onCardResponse(tag);
    }

    @Override
    public void onError(Throwable e) {
        Fragment activeFragment = activity.navigator.currentFragment();
        if (activeFragment instanceof BaseFragment)
            ((BaseFragment) activeFragment).onCardError(e);
    }
}
