/*
 * Receives the outcome of the top-up request that TopUpAsnFragment starts. A failure puts that
 * screen back to its attach prompt. A success opens TopUpConfirmFragment with the card's asn as
 * hex and the owner's amount in its arguments.
 */
package team.sls.digrass.checkcard;

import android.os.Bundle;

import app.crypto.ByteBlock;
import app.crypto.Check;

import app.navigation.Screen;
import app.task.TaskRunner;

class AsnCallback implements TaskRunner.ResultCallback<String> {
    final TopUpAsnFragment owner;
    final ByteBlock asn;

    AsnCallback(TopUpAsnFragment owner, ByteBlock asn) {
        this.owner = owner;
        this.asn = asn;
    }

    @Override
    public void onError(Check error) {
        owner.showAttachPrompt();
    }

    @Override
    public void onResult(String result) {
        // The bundle is built and the screen pushed on the UI thread, because the result arrives
        // through the task runner.
        owner.activity.runOnUiThread(() -> {
            var args = new Bundle();
            args.putString("ASN", asn.toHex());
            args.putLong("AMOUNT", owner.amount);
            var screen = new Screen(TopUpConfirmFragment.class);
            screen.withArgs(args);
            owner.navigator.addScreen(screen);
        });
    }
}
