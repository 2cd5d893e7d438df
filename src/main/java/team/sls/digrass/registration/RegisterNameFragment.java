/*
 * Collects a first name and a surname and keeps the next button enabled only while both are
 * non-empty. Two watchers call updateNextButton after each edit to keep that state current. A
 * click stores the names on the wallet controller's registration object and opens
 * RegisterPhoneFragment.
 */
package team.sls.digrass.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatEditText;

import team.sls.customviews.ProgressButton;
import team.sls.customviews.Toolbar;
import team.sls.digrass.BaseFragment;
import team.sls.digrass.R;

public class RegisterNameFragment extends BaseFragment {

    private AppCompatEditText firstNameField;
    private AppCompatEditText surnameField;
    private ProgressButton    nextButton;

    /**
     * This is package-private so the watchers can call it. A field counts as filled when its text
     * is non-null with length above zero, so a single space passes.
     */
    final void updateNextButton() {
        boolean enableButton = this.firstNameField.getText() != null &&
                this.firstNameField.getText().toString().isEmpty() != true
                &&
                this.surnameField.getText() != null &&
                this.surnameField.getText().toString().isEmpty() != true;

        this.nextButton.setEnabled(enableButton);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View    view    = inflater.inflate(R.layout.fragment_register_name, container, false);
        final Toolbar toolbar = view.findViewById(R.id.toolbar);

        toolbar.setNavigationButtonClickListener(v -> this.navigator.goBack());

        // the first name field
        this.firstNameField = view.findViewById(R.id.editTextFirstName);
        // Each watcher holds this fragment and calls back into it, so the button and both fields
        // must already be assigned before typing can begin.
        this.firstNameField.addTextChangedListener(new FirstNameWatcher(this));
        // the surname field
        this.surnameField = view.findViewById(R.id.editTextSurname);
        this.surnameField.addTextChangedListener(new SurnameWatcher(this));
        // the next button
        this.nextButton  = view.findViewById(R.id.buttonNext);
        // the button starts in a disabled state
        this.nextButton.setEnabled(false);
        this.nextButton.setOnClickListener(v -> {
            // The same check is repeated here, so a click while either field is empty does
            // nothing.
            if (
                this.firstNameField.getText() != null &&
                this.firstNameField.getText().toString().isEmpty() != true &&
                this.surnameField.getText() != null &&
                this.surnameField.getText().toString().isEmpty() != true
            ) {
                // retrieve the registration object and initialize the name
                this.walletController.getRegistration().setName(
                        firstNameField.getText().toString(),
                        surnameField.getText().toString()
                );
                // now we can proceed to the next fragment
                this.navigator.addScreen(RegisterPhoneFragment.class);
            }
        });

        return view;

    }
}
