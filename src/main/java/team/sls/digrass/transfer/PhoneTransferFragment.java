/*
 * Builds the screen where the user types a receiver phone or picks a saved counterparty. Typing
 * enables the next button through PhoneTextWatcher. The button, or the keyboard's Enter or Done,
 * submits: this locks the button and starts walletController.findAccountByPhone. Its
 * PhoneLookupCallback either unlocks the button or stores the receiver and opens the amount
 * screen. A tap on a counterparty skips the lookup and uses its stored account.
 */
package team.sls.digrass.transfer;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import team.sls.customviews.ProgressButton;
import team.sls.customviews.Toolbar;
import team.sls.customviews.util.PhoneUtils;
import team.sls.digrass.BaseFragment;
import team.sls.digrass.R;

public class PhoneTransferFragment extends BaseFragment {

    /**
     * Package-visible so PhoneLookupCallback and PhoneTextWatcher can toggle it.
     */
    ProgressButton nextButton;

    private AppCompatEditText phoneInput;

    private void submitPhone() {
        // Disabled and set to loading before the lookup starts, so a second tap cannot send
        // another request while one is running; PhoneLookupCallback.onError undoes both.
        nextButton.setEnabled(false);
        nextButton.setLoading(true);

        if (phoneInput.getText() != null) {
            // The input goes through PhoneUtils.digitsOnly before the lookup, so the layout of the
            // input field does not reach findAccountByPhone.
            String phone = PhoneUtils.digitsOnly(phoneInput.getText().toString());
            walletController.findAccountByPhone(app.getCurrentWallet(), phone, new PhoneLookupCallback(this));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transfer_phone, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationButtonClickListener(view1 -> navigator.goBack());

        nextButton = view.findViewById(R.id.buttonNext);
        nextButton.setOnClickListener(view1 -> submitPhone());
        // Starts disabled until PhoneTextWatcher sees text.
        nextButton.setEnabled(false);

        phoneInput = view.findViewById(R.id.editTextPhone);
        PhoneUtils.setupPhoneInput(phoneInput);
        phoneInput.addTextChangedListener(new PhoneTextWatcher(this));
        phoneInput.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if ((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                submitPhone();
            }
            // Returning false leaves the editor action unconsumed, so the system's default
            // handling for it still runs.
            return false;
        });

        TextView textSelectCounterparty = view.findViewById(R.id.textSelectCounterparty);

        RecyclerView recyclerCounterparties = view.findViewById(R.id.recyclerCounterparties);

        CounterpartyAdapter adapter = new CounterpartyAdapter(counterparty -> {
            walletController.receiverAccount = counterparty.account;
            navigator.addScreen(TransferAmountFragment.class);
        });
        recyclerCounterparties.setAdapter(adapter);
        List<Counterparty> counterparties = walletController.getCounterparties(app.getCurrentWallet().address);
        // With no counterparties, the adapter stays empty and the title and list keep their layout
        // visibility.
        if (!counterparties.isEmpty()) {
            adapter.setCounterparties(counterparties);
            textSelectCounterparty.setVisibility(View.VISIBLE);
            recyclerCounterparties.setVisibility(View.VISIBLE);
        }

        return view;
    }
}
