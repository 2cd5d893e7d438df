/*
 * Uses one input both for a phone number and for a 4-character code. PhoneCodeLengthWatcher
 * enables the next button only at exactly 4 characters or at 10 or more. A click disables the
 * controls and branches on length: 4 characters are stored through setPhone and sent to register
 * with RegisterCallback, and anything else requests an OTP with CodeSentCallback, which opens
 * RegisterOtpFragment. On error, both callbacks restore the loading state and the controls.
 */
package team.sls.digrass.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatEditText;

import team.sls.customviews.ProgressButton;
import team.sls.customviews.Toolbar;
import team.sls.customviews.util.PhoneUtils;
import team.sls.digrass.BaseFragment;
import team.sls.digrass.R;

public class RegisterPhoneFragment extends BaseFragment {

    /**
     * These are package-private so the callbacks and the watcher can change their state.
     */
    AppCompatEditText phoneNumberField;
    ProgressButton    nextButton;

    private void submitCode(String code) {
        // store the code on the registration object
        this.walletController.getRegistration().setPhone(code);
        // register with backend
        this.walletController.register(
                "",
                new RegisterCallback(this)
        );
    }

    private void requestCode(String phoneNumber) {
        this.walletController.requestOtp(
                phoneNumber,
                new CodeSentCallback(this)
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View    view        = inflater.inflate(R.layout.fragment_register_phone, container, false);
        final Toolbar toolbar     = view.findViewById(R.id.toolbar);

        toolbar.setNavigationButtonClickListener(v -> this.navigator.goBack());
        // the next button
        this.nextButton = view.findViewById(R.id.buttonNext);
        // the button will be initialized in a disabled state
        this.nextButton.setEnabled(false);
        // phoneNumberField is assigned further down, but a click can only happen after this method
        // returns, so it is set by then.
        this.nextButton.setOnClickListener(v -> {
            //start loading animation
            this.nextButton.setLoading(true);
            // hide keyboard
            this.activity.hideKeyboard();
            // disable neighboring views
            this.phoneNumberField.setEnabled(false);
            // The controls stay disabled until a callback's onError re-enables them, which blocks
            // a second submission while a request is running.
            this.nextButton.setEnabled(false);

            if (
                this.phoneNumberField.getText() != null &&
                this.phoneNumberField.getText().toString().isEmpty() != true
            ) {
                String phoneNumber = this.phoneNumberField.getText().toString();
                // check if it's a code
                if (phoneNumber.length() == 4) {
                    // The length counts the field text as it stands: "1234" is sent as a code,
                    // while ten or more characters request an OTP.
                    this.submitCode(phoneNumber);
                } else {
                    this.requestCode(phoneNumber);
                }
            }
        });

        // PhoneUtils configures the input before the watcher is attached, so the watcher sees text
        // only after that setup.
        this.phoneNumberField = view.findViewById(R.id.editTextPhoneNumber);
        // set up the phone input
        PhoneUtils.setupPhoneInput(this.phoneNumberField);
        // start the watcher
        this.phoneNumberField.addTextChangedListener(
                new PhoneCodeLengthWatcher(this));


        return view;
    }
}
