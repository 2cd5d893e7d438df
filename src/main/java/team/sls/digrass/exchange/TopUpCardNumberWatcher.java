/*
 * Applies the same formatting as CardNumberWatcher, but bound to TopUpWithCardFragment: digits
 * only, grouped in fours. The transfer button is enabled only at 19 characters, which is exactly
 * 16 digits.
 */
package team.sls.digrass.exchange;

import team.sls.digrass.TextChangeWatcher;

class TopUpCardNumberWatcher extends TextChangeWatcher {

	final TopUpWithCardFragment fragment;

	TopUpCardNumberWatcher(TopUpWithCardFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onTextChanged(String text) {
		StringBuilder builder = new StringBuilder(text.replaceAll("\\D+", ""));
		for (int i = 0; i < builder.length(); i++) {
			switch (i) {
				case 4:
				case 9:
				case 14:
					builder.insert(i, " ");
					break;

				default:
					break;
			}
		}

		// Removing this watcher around setText keeps the rewrite from triggering another
		// onTextChanged; the cursor then goes to the end.
		fragment.cardNumberInput.removeTextChangedListener(this);
		fragment.cardNumberInput.setText(builder.toString());
		fragment.cardNumberInput.setSelection(builder.length());
		fragment.cardNumberInput.addTextChangedListener(this);

		if (builder.length() == 19) {
			fragment.transferButton.setEnabled(true);
		} else {
			fragment.transferButton.setEnabled(false);
		}
	}
}
