package team.sls.digrass.registration;

import team.sls.digrass.Navigator;

class SurnameWatcher extends Navigator {

    final RegisterNameFragment owner;

    SurnameWatcher(RegisterNameFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onInputChanged(String input) {
        // The input is ignored because the fragment rereads both fields.
        this.owner.updateNextButton();
    }
}
