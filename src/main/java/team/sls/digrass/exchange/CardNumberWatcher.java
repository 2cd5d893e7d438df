/*
 * Reformats CardTransferConfirmFragment's card number field on each edit into groups of four
 * digits. It enables the transfer button only when the field holds exactly 16 digits.
 */
package team.sls.digrass.exchange;

import team.sls.digrass.TextChangeWatcher;

class CardNumberWatcher extends TextChangeWatcher {

	final CardTransferConfirmFragment fragment;

	CardNumberWatcher(CardTransferConfirmFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onTextChanged(String text) {
		StringBuilder builder = new StringBuilder(text.replaceAll("\\D+", ""));
		// Spaces go in at positions 4, 9 and 14 of the growing text, so 1234567812345678 becomes
		// 1234 5678 1234 5678, which is 19 characters; 15 digits give 18 and 17 give 20.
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

		// The watcher is detached while the text is written back, so that setText does not trigger
		// onTextChanged again; the cursor is then moved to the end.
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
