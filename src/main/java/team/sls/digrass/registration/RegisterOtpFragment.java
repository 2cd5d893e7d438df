/*
 * Shows an OtpView and, once every digit is entered, swaps it for a progress bar and submits the
 * code. The code goes to walletController.register with an OtpVerifyCallback. On error that
 * callback restores the OTP view, and on success it switches to the returned wallet. otpView and
 * progressBar are package-private so the callback can toggle them.
 */
package team.sls.digrass.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import team.sls.customviews.OtpView;
import team.sls.customviews.Toolbar;
import team.sls.digrass.BaseFragment;
import team.sls.digrass.R;

public class RegisterOtpFragment extends BaseFragment {

    OtpView otpView;
    View    progressBar;

    private void verifyOtp(int otpCode) {
        // hide the otp view and show progress bar
        this.otpView.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.VISIBLE);
        // hide soft keyboard through activity
        this.activity.hideKeyboard();

        // The numeric code is sent as its decimal string, for example 4821 becomes "4821".
        this.walletController.register(
                String.valueOf(otpCode),
                new OtpVerifyCallback(this)
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View    view    = inflater.inflate(R.layout.fragment_register_otp, container, false);
        final Toolbar toolbar = view.findViewById(R.id.toolbar);

        toolbar.setNavigationButtonClickListener(v -> this.navigator.goBack());
        // the progress bar which will be shown while checking the otp
        this.progressBar = view.findViewById(R.id.progressBar);
        // set up the otp view
        this.otpView = view.findViewById(R.id.otpView);
        // Verification starts automatically when the last digit is filled, with no button press.
        otpView.setOnNumbersFillListener(this::verifyOtp);

        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onViewCreated runs after onCreateView, so otpView is already assigned when the keyboard
        // is requested.
        this.otpView.showKeyboard();
    }
}
