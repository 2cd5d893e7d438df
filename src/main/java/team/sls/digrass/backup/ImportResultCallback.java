/*
 * Finishes an import: both outcomes stop the import spinner, and success navigates back before
 * showing the imported count in a dialog.
 */
package team.sls.digrass.backup;

import app.task.TaskRunner;
import app.crypto.Check;

class ImportResultCallback implements TaskRunner.ResultCallback<Integer> {
    final ImportBackupFragment owner;

    ImportResultCallback(ImportBackupFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onError(Check check) {
        owner.importButton.setLoading(false);
    }

    @Override
    public void onResult(Integer result) {
        owner.importButton.setLoading(false);
        owner.navigator.goBack();
        owner.showImportResult(result);
    }
}
