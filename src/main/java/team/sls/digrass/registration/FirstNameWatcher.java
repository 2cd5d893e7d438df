/*
 * Re-checks RegisterNameFragment's next button on every first-name edit, so it tracks both fields.
 */
package team.sls.digrass.registration;

import team.sls.digrass.TextChangeWatcher;

// -- the input text watchers

class FirstNameWatcher extends TextChangeWatcher {

    final RegisterNameFragment owner;

    FirstNameWatcher(RegisterNameFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onTextChanged(String input) {
        this.owner.updateNextButton();
    }
}
