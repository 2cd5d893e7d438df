package team.sls.digrass;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher adapter: after every change the whole new text is passed, as a String, to
 * onTextChanged(String). The other three TextWatcher calls do nothing.
 */
public abstract class TextChangeWatcher implements TextWatcher {
    public abstract void onTextChanged(String text);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        onTextChanged(s.toString());
    }
}
