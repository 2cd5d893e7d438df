/*
 * Passes each edit of a digit field on to that field's holder. On every text change it first hands
 * the field's whole new text to onDigitChanged and then calls emitIfComplete, so the completion
 * check runs only after the holder has the new text; the before and after callbacks do nothing.
 */
package team.sls.customviews;

import android.text.Editable;
import android.text.TextWatcher;

class OtpTextWatcher implements TextWatcher {

    final OtpView.DigitAdapter.DigitViewHolder itemHolder;
    final OtpView.DigitAdapter adapter;

    OtpTextWatcher(final OtpView.DigitAdapter.DigitViewHolder itemHolder,
                   final OtpView.DigitAdapter adapter) {
        this.itemHolder = itemHolder;
        this.adapter = adapter;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onTextChanged(final CharSequence s,
                              final int start,
                              final int before,
                              final int count) {
        this.itemHolder.onDigitChanged(s);
        this.itemHolder.emitIfComplete();
    }
}
