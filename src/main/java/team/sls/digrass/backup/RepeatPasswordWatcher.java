/*
 * Re-evaluates the export confirm button on every edit of the repeated password field, through
 * updatePasswordButton.
 */
package team.sls.digrass.backup;

import team.sls.digrass.TextChangeWatcher;

class RepeatPasswordWatcher extends TextChangeWatcher {
    final ExportBackupFragment owner;

    RepeatPasswordWatcher(ExportBackupFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onTextChanged(String password) {
        owner.updatePasswordButton();
    }
}
