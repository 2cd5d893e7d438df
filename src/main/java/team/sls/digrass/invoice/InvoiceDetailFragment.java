/*
 * Renders the invoice held in walletController.pendingInvoice. It shows the formatted amount, the
 * coin name, the issuer as the wallet memo and label, the description and a QR bitmap built by the
 * request itself. If either the pending request or the current wallet is null, the view is
 * returned with only the back button wired and every field keeps its layout default.
 */
package team.sls.digrass.invoice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.ledger.LedgerClient;
import team.sls.customviews.Toolbar;
import team.sls.customviews.util.PriceUtils;
import team.sls.digrass.BaseFragment;
import team.sls.digrass.R;
import team.sls.digrass.transfer.TransferRequest;

public class InvoiceDetailFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View     view          = inflater.inflate(R.layout.fragment_invoice, container, false);
        final Toolbar  toolbar       = view.findViewById(R.id.toolbar);
        final TextView amountText    = view.findViewById(R.id.textAmount);
        final TextView coinText      = view.findViewById(R.id.textCoin);
        final TextView invoiceText   = view.findViewById(R.id.textWhoIssuedTheInvoice);
        final TextView descTitleText = view.findViewById(R.id.textDescriptionTitle);
        final TextView descText      = view.findViewById(R.id.textDescription);
        final AppCompatImageView qrImage = view.findViewById(R.id.imageInvoiceQr);
        final LedgerClient       wallet  = app.getCurrentWallet();
        // InvoiceCreateFragment stores this request on the wallet controller before it navigates
        // here.
        final TransferRequest    request = this.walletController.pendingInvoice;

        // apply handlers
        toolbar.setNavigationButtonClickListener(v -> this.navigator.goBack());

        // Both the request and the wallet must be present. Without either one, nothing below is
        // filled in and no QR code is generated.
        if (request != null && wallet != null) {
            amountText.setText(PriceUtils.formatAmount(request.amount));
            coinText.setText(activity.getCoinName());
            // The memo goes on the first line and the label on the second, joined by a newline.
            invoiceText.setText(wallet.memo + "\n" + wallet.label);
            descText.setText(request.description);
            // hide the description title when there is no description
            if (request.description.isEmpty()) {
                // GONE, unlike INVISIBLE, also removes the title's space from the layout.
                descTitleText.setVisibility(View.GONE);
            }
            // generate QR code
            qrImage.setImageBitmap(request.toQrBitmap());
        }

        return view;

    }

}
