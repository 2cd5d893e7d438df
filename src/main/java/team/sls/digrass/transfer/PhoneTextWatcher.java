/*
 * Keeps PhoneTransferFragment's next button enabled only while the phone field holds at least one
 * character; clearing the field disables it again.
 */
package team.sls.digrass.transfer;

import team.sls.digrass.TextChangeWatcher;

class PhoneTextWatcher extends TextChangeWatcher {

    final PhoneTransferFragment fragment;

    PhoneTextWatcher(PhoneTransferFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTextChanged(String text) {
        if (!text.isEmpty()) {
            fragment.nextButton.setEnabled(true);
        } else {
            fragment.nextButton.setEnabled(false);
        }
    }
}
