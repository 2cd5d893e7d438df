package team.sls.digrass.registration;

import team.sls.digrass.Navigator;

// -- the input text watchers

class FirstNameWatcher extends Navigator {

    final RegisterNameFragment owner;

    FirstNameWatcher(RegisterNameFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onInputChanged(String input) {
        // The input is ignored because the fragment rereads both fields.
        this.owner.updateNextButton();
    }
}
