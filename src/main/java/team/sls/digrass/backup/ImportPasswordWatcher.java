/*
 * Enables the decrypt button whenever the password field holds at least one character, and
 * disables it when the field is emptied.
 */
package team.sls.digrass.backup;

import team.sls.digrass.TextChangeWatcher;

class ImportPasswordWatcher extends TextChangeWatcher {
    final ImportBackupFragment owner;

    ImportPasswordWatcher(ImportBackupFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onTextChanged(String password) {
        owner.passwordButton.setEnabled(!password.isEmpty());
    }
}
