package team.sls.digrass.registration;

import team.sls.digrass.TextChangeWatcher;

class PhoneCodeLengthWatcher extends TextChangeWatcher {
    final RegisterPhoneFragment owner;

    PhoneCodeLengthWatcher(RegisterPhoneFragment owner) {
        this.owner = owner;
    }

    /**
     * Four characters are taken as a code and ten or more as a phone number, which matches the
     * branch in RegisterPhoneFragment's click handler.
     */
    @Override
    public void onTextChanged(String input) {
        // enable the button when the input has exactly 4 characters or 10 or more
        this.owner.nextButton.setEnabled(input.length() == 4 || input.length() >= 10);
    }
}
