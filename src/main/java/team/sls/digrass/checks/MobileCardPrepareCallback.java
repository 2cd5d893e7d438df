/*
 * Receives the result of CheckManager.prepareMobileCard for ChecksFragment: success opens the
 * mobile check card screen, and an error hides the fragment's progress view.
 */
package team.sls.digrass.checks;

import android.view.View;

import app.task.TaskRunner.ResultCallback;

import app.crypto.Check;

import team.sls.digrass.card.MobileCheckCardFragment;

class MobileCardPrepareCallback implements ResultCallback<String> {
    final ChecksFragment fragment;
    MobileCardPrepareCallback(ChecksFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(Check error) {
        fragment.progressView.setVisibility(View.GONE);
    }

    @Override
    public void onResult(String result) {
        fragment.navigator.addScreen(MobileCheckCardFragment.class);
    }
}
