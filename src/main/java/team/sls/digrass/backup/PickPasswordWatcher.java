/*
 * Re-evaluates the export confirm button on every edit of the first password field, through
 * updatePasswordButton.
 */
package team.sls.digrass.backup;

import team.sls.digrass.TextChangeWatcher;

class PickPasswordWatcher extends TextChangeWatcher {
    final ExportBackupFragment owner;

    PickPasswordWatcher(ExportBackupFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onTextChanged(String password) {
        owner.updatePasswordButton();
    }
}
