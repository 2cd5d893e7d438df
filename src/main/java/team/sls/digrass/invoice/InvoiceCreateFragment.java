/*
 * Builds a TransferRequest addressed to the current wallet from the entered amount and
 * description. It stores that request in walletController.pendingInvoice, which
 * InvoiceDetailFragment reads when it builds its view, and then opens that screen. onCreateView
 * must run before submitInvoice, because submitInvoice reads the views that onCreateView looks up.
 */
package team.sls.digrass.invoice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatEditText;

import team.sls.customviews.Toolbar;
import team.sls.digrass.BaseFragment;
import team.sls.digrass.R;
import team.sls.digrass.customviews.AmountEnterView;
import team.sls.digrass.transfer.TransferRequest;

/**
 * Collects an amount and an optional description, then passes the request to InvoiceDetailFragment
 * through the wallet controller.
 */
public class InvoiceCreateFragment extends BaseFragment {

    private AmountEnterView   amountView;
    private AppCompatEditText descriptionField;

    private void submitInvoice() {
        // A null or empty field both give "", so the check below needs only one emptiness test.
        String invoiceDescription = descriptionField.getText() != null &&
                !descriptionField.getText().toString().isEmpty() ?
                descriptionField.getText().toString() :
                "";
        TransferRequest transferRequest = new TransferRequest(
                this.app.getCurrentWallet().address
        );

        transferRequest.amount = this.amountView.getAmount();
        // When there is no description, the field is left as the TransferRequest constructor set
        // it.
        if (!invoiceDescription.isEmpty()) {
            transferRequest.description = invoiceDescription;
        }

        // This must be set before addScreen, because the detail screen reads this shared field
        // rather than taking arguments.
        this.walletController.pendingInvoice = transferRequest;

        // navigate to invoice
        this.navigator.addScreen(InvoiceDetailFragment.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate the layout and find the toolbar
        final View    view        = inflater.inflate(R.layout.fragment_invoice_create, container, false);
        final Toolbar toolbar     = view.findViewById(R.id.toolbar);

        toolbar.setNavigationButtonClickListener(v -> this.navigator.goBack());

        // setup the amount field
        this.amountView = view.findViewById(R.id.amountEnterView);
        // The amount view's next button is the only trigger for submitInvoice, so the description
        // must be typed before pressing it.
        this.amountView.setButtonNextListener((v_) -> this.submitInvoice());

        // setup the description field
        this.descriptionField = view.findViewById(R.id.editTextDescription);

        return view;

    }
}
