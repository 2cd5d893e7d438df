/*
 * Re-checks RegisterNameFragment's next button whenever the surname changes, in the same way
 * FirstNameWatcher does for the first name.
 */
package team.sls.digrass.registration;

import team.sls.digrass.TextChangeWatcher;

class SurnameWatcher extends TextChangeWatcher {

    final RegisterNameFragment owner;

    SurnameWatcher(RegisterNameFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onTextChanged(String input) {
        this.owner.updateNextButton();
    }
}
