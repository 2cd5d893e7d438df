/*
 * Ends the export started by ExportBackupFragment: both outcomes stop the export spinner, and only
 * success goes on to share the backup archive.
 */
package team.sls.digrass.backup;

import app.crypto.Check;

import app.task.TaskRunner;

class ExportCallback implements TaskRunner.ResultCallback<String> {
    final ExportBackupFragment owner;

    ExportCallback(ExportBackupFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onError(Check check) {
        owner.exportButton.setLoading(false);
    }

    @Override
    public void onResult(String filename) {
        owner.exportButton.setLoading(false);
        owner.shareBackupFile();
    }
}
