/*
 * Shows one cheque's details, built from a JSON string passed in the screen arguments.
 * onCreateView binds the views and, when a "CHECK" argument is present, hands it to loadCheck.
 * loadCheck parses the cheque, sets the status label, starts a status poll through CheckManager
 * and fills in the detail fields. A "TYPE" of 0 marks a cheque received on the terminal: it is
 * polled as received and can be deleted from the toolbar. Any other type marks an issued cheque,
 * which is polled only when the screen was opened for a mobile check card. The parsed cheque is
 * kept in a field so the refresh listeners and the delete dialog act on it.
 */
package team.sls.digrass.checks;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.card.DCheck;

import com.google.android.material.textview.MaterialTextView;

import platform.core.data.ParamMap;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import team.sls.customviews.SquareImageView;
import team.sls.customviews.Toolbar;
import team.sls.customviews.util.PriceUtils;
import team.sls.digrass.BaseFragment;
import team.sls.digrass.R;
import team.sls.digrass.customviews.DigrassButton;

public class CheckDetailsFragment extends BaseFragment{

	private Toolbar toolbar;

	private MaterialTextView numberText;
	private MaterialTextView amountText;
	private MaterialTextView cashedText;
	private MaterialTextView dateText;
	private MaterialTextView issuedForText;
	private MaterialTextView signatureText;
	private MaterialTextView systemIdText;
	private MaterialTextView checkBookIdText;
	private MaterialTextView containerIdText;

	private AppCompatImageView typeImage;
	private SquareImageView bearerQrImage;
	private DigrassButton shareQrButton;

	SwipeRefreshLayout refreshLayout;

	/**
	 * Day-first pattern with seconds, formatted in the device's default locale; used only by
	 * loadCheck.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());
	/**
	 * Set by loadCheck and read by the refresh listeners and showDeleteDialog; stays null if no
	 * cheque argument was given or if parsing threw before the assignment.
	 */
	private Check check;

	/**
	 * Read from the arguments before loadCheck runs; for issued cheques it gates both
	 * pull-to-refresh and pollMobileStatus.
	 */
	private boolean isMobileCheckCard = false;

	/**
	 * Returns without touching any view when no wallet is selected. Parsing, the status label and
	 * starting the poll all sit inside the try, so a throw there leaves the other fields at their
	 * layout defaults. The detail fields are filled only after the try completes with non-null
	 * cheque data.
	 */
	private void loadCheck(String data, int type) {
		if (app.getCurrentWallet() == null)
			return;

		boolean qr;
		DCheck dCheck;
		try {
			check = new Check(new ParamMap(data));
			dCheck = check.data;
			qr = check.type == Check.CheckType.QR;

			// Colour and visibility are reset first, so only NOT_SUBMITTED turns green and only
			// UNKNOWN hides the label; every other status keeps the light text colour.
			cashedText.setTextColor(ContextCompat.getColor(activity, R.color.colorTextLight));
			cashedText.setVisibility(View.VISIBLE);
			switch (check.status) {
				case UNKNOWN: {
					cashedText.setVisibility(View.INVISIBLE);
					break;
				}
				case NOT_SUBMITTED: {
					cashedText.setText(activity.getString(R.string.checkNotCashed));
					cashedText.setTextColor(ContextCompat.getColor(activity, R.color.colorGreen));
					cashedText.setVisibility(View.VISIBLE);
					break;
				}
				case PROCESSING: {
					cashedText.setText(activity.getString(R.string.checkCashingProcessing));
					break;
				}
				case SUBMITTED: {
					showCashed();
					break;
				}
				case ERROR: {
					cashedText.setText(activity.getString(R.string.checkCashingError));
					break;
				}
			}

			// For a received cheque the delete button is shown, and both pull-to-refresh and the
			// first poll query received statuses.
			if (type == 0){//terminal
				toolbar.setAdditionalButtonVisible(true);

				refreshLayout.setOnRefreshListener(() -> pollTerminalStatus(check));
				pollTerminalStatus(check);

			}
			else{//mobile Qr code
				// Pull-to-refresh is disabled unless the screen was opened for a mobile check
				// card; pollMobileStatus also returns early in that case, so no query runs.
				toolbar.setAdditionalButtonVisible(false);
				if (!isMobileCheckCard)
					refreshLayout.setEnabled(false);

				refreshLayout.setOnRefreshListener(() -> pollMobileStatus(check));
				pollMobileStatus(check);

			}

			// The poll has already started by this point, so a null payload still refreshes the
			// status while the detail fields stay empty.
			if (dCheck == null)
				return;
		}
		catch (Throwable exc){
			// Any parse or view error ends the load silently.
			return;
		}

		amountText.setText(PriceUtils.formatAmount(dCheck.amount));
		dateText.setText(dateFormat.format(new Date (dCheck.timeMs)));
		// Signature and the identifiers below are shown as hex text.
		signatureText.setText(dCheck.signature.toHex());

		systemIdText.setText(dCheck.header.toHex());
		checkBookIdText.setText(dCheck.checkBookId.toHex());
		containerIdText.setText(dCheck.containerId.toHex());
		numberText.setText(String.valueOf(dCheck.checkNumber));

		// A bearer (QR) cheque gets a QR bitmap of the encoded cheque and a share button that
		// hands that same bitmap to CheckManager.shareBitmap; the "issued for" line shows a fixed
		// bearer label.
		if (qr) {
			typeImage.setImageResource(R.drawable.ic_qr);
			final Bitmap qrBitmap = CheckQrCodes.encodeCheck(dCheck);
			bearerQrImage.setImageBitmap(qrBitmap);
			bearerQrImage.setVisibility(View.VISIBLE);
			shareQrButton.setOnClickListener(v -> {
				checkManager.shareBitmap(qrBitmap);
			});
			shareQrButton.setVisibility(View.VISIBLE);

			issuedForText.setText(activity.getString(R.string.bearerCheck));
		}
		else{
			// Other cheques hide the QR views, show the NFC icon and put the cheque's own data
			// field, as hex, in the "issued for" line.
			bearerQrImage.setVisibility(View.GONE);
			shareQrButton.setVisibility(View.GONE);
			typeImage.setImageResource(R.drawable.image_nfc);

			issuedForText.setText(dCheck.data.toHex());
		}
	}

	/**
	 * Does nothing unless the screen was opened for a mobile check card. The result goes to
	 * DetailsRefreshCallback.
	 */
	private void pollMobileStatus(Check check) {
		if (!isMobileCheckCard)
			return;

		refreshLayout.setRefreshing(true);

		DetailsCheckList checks = new DetailsCheckList(this, check);
		checkManager.updateIssuedStatuses(app.getCurrentWallet(), checks, new DetailsRefreshCallback(this));
	}

	/**
	 * Unlike pollMobileStatus, this always queries; it turns the spinner on and passes the outcome
	 * to DetailsRefreshCallback.
	 */
	private void pollTerminalStatus(Check check) {
		refreshLayout.setRefreshing(true);

		DetailsCheckList checks = new DetailsCheckList(this, check);
		checkManager.updateReceivedStatuses(app.getCurrentWallet(), checks, new DetailsRefreshCallback(this));
	}

	/**
	 * On yes, removes the current cheque from the wallet's stored received cheques and leaves the
	 * screen; on no, it only closes the dialog.
	 */
	private void showDeleteDialog() {
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity, R.style.RoundedCornersDialog);
		builder.setMessage(getString(R.string.deleteCheckWarning));
		builder.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
			checkManager.deleteChecks(app.getCurrentWallet(), new DetailsCheckList(this, check));
			navigator.goBack();
			dialog.dismiss();
		});
		builder.setNegativeButton(getString(R.string.no), (dialog, which) -> dialog.dismiss());

		builder.create().show();
	}

	/**
	 * Package-visible, so other classes in this package can call it; loadCheck uses it for
	 * SUBMITTED.
	 */
	final void showCashed() {
		cashedText.setText(activity.getString(R.string.checkCashed));
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_check_details, container, false);

		toolbar = view.findViewById(R.id.toolbar);
		toolbar.setNavigationButtonClickListener(v -> navigator.goBack());
		toolbar.setAdditionalButtonClickListener(v -> showDeleteDialog());

		final MaterialTextView tokenNameText = view.findViewById(R.id.textCoinName);
		tokenNameText.setText(activity.getCoinName());

		amountText = view.findViewById(R.id.textAmount);
		cashedText = view.findViewById(R.id.textCashed);
		dateText = view.findViewById(R.id.textDate);
		issuedForText = view.findViewById(R.id.textCheckIssuedFor);
		signatureText = view.findViewById(R.id.textHolderSignature);
		systemIdText = view.findViewById(R.id.textSystemId);
		checkBookIdText = view.findViewById(R.id.textCheckBookId);
		containerIdText = view.findViewById(R.id.textCheckContainerId);
		numberText = view.findViewById(R.id.textCheckNumber);

		typeImage = view.findViewById(R.id.imageType);
		bearerQrImage = view.findViewById(R.id.imageBearerQr);
		shareQrButton = view.findViewById(R.id.buttonShareQr);

		refreshLayout = view.findViewById(R.id.swipeRefreshLayout);

		// Missing arguments or a missing "CHECK" leave every field at its layout default. "TYPE"
		// defaults to 1, so an absent type is handled as an issued cheque.
		Bundle args = getArguments();
		if (args != null) {
			String checkData = args.getString("CHECK", null);
			int screenType = args.getInt("TYPE", 1);
			isMobileCheckCard = args.getBoolean("IS_MOBILE_CHECK_CARD", false);
			if (checkData != null){
				loadCheck(checkData, screenType);
			}
		}
		return view;
	}

}
