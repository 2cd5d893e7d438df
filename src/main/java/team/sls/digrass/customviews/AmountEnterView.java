/*
 * Compound view for typing an amount and moving on with a next button. The edit text is filtered
 * by PriceUtils.PriceInputFilter, and each text change is parsed into amount before refreshState
 * recomputes the button state and the available-amount row. setAvailableAmount supplies an upper
 * limit and a currency label; until it is called, no limit is checked and the row stays hidden.
 * setNextAction sends both the button and, optionally, the keyboard's done action to one listener.
 */
package team.sls.digrass.customviews;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.google.android.material.textview.MaterialTextView;

import team.sls.customviews.ProgressButton;
import team.sls.customviews.util.PriceUtils;
import team.sls.digrass.TextChangeWatcher;
import team.sls.digrass.R;

public class AmountEnterView extends ConstraintLayout {
    /**
     * -1 means no limit is known: refreshState then hides the available row and skips the
     * upper-bound check, and setAvailableAmount(-1, ...) brings that state back.
     */
    private long availableAmount = -1;
    /**
     * Package-private, and written by both the text watcher and setAmount, so it always holds the
     * last parsed or set value.
     */
    long amount;

    private AppCompatEditText amountEditText;
    private ProgressButton nextButton;
    private Group availableAmountGroup;
    private MaterialTextView availableAmountText;
    private MaterialTextView coinText;
    private String currencyText;

    public AmountEnterView(Context context) {
        this(context, null);
    }

    public AmountEnterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AmountEnterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.amount_enter_view, this);

        amountEditText = findViewById(R.id.editTextAmount);
        nextButton = findViewById(R.id.buttonNext);
        // Starts disabled because refreshState is not run here; the first text change that parses
        // to a non-zero amount enables it.
        nextButton.setEnabled(false);

        availableAmountGroup = findViewById(R.id.groupAvailableAmount);
        availableAmountGroup.setVisibility(GONE);

        availableAmountText = findViewById(R.id.textAvailableAmount);

        coinText = findViewById(R.id.textCoin);

        amountEditText.setFilters(new InputFilter[] {
                new PriceUtils.PriceInputFilter()
        });
        amountEditText.addTextChangedListener(new TextChangeWatcher() {
            @Override
            public void onTextChanged(String s) {
                // Every edit is reparsed, so amount and button state follow the text without a
                // separate submit step.
                amount = PriceUtils.parseAmount(s);
                refreshState();
            }
        });

    }

    // Enables the next button only for a non-zero amount that does not exceed the available amount (when known).
    final void refreshState() {
        boolean enabled = amount != 0;
        if (availableAmount == -1) {
            availableAmountGroup.setVisibility(GONE);
        } else {
            availableAmountText.setText(PriceUtils.formatAmount(availableAmount));
            coinText.setText(currencyText);
            availableAmountGroup.setVisibility(VISIBLE);

            // Equal amounts pass: with availableAmount 500, an amount of 500 keeps the button
            // enabled while 600 disables it.
            if (amount > availableAmount) enabled = false;
        }
        nextButton.setEnabled(enabled);
    }

    public void setAvailableAmount(long availableAmount, String currencyText) {
        this.availableAmount = availableAmount;
        this.currencyText = currencyText;
        refreshState();
    }

    public void setNextAction(boolean done, OnClickListener listener) {
        nextButton.setOnClickListener(listener);
        if (done) {
            // The Enter key or the IME done action fires the listener only while the button is
            // enabled, so the keyboard cannot skip the amount checks; returning false lets the
            // editor's default handling run as well.
            amountEditText.setOnEditorActionListener((v, actionId, event) -> {
                boolean consumed = false;
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) ||
                        actionId == EditorInfo.IME_ACTION_DONE) {
                    if (nextButton.isEnabled()) listener.onClick(nextButton);
                }
                return consumed;
            });
            amountEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        } else {
            // With done false, the keyboard offers next and focus moves on instead of submitting.
            amountEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        }
    }

    public long getAmount() {
        return amount;
    }

    public String getAmountText() {
        return PriceUtils.formatAmount(amount);
    }

    public void setAmount(long amount) {
        this.amount = amount;
        // setText runs the text watcher, which reparses the formatted text into amount and calls
        // refreshState, so the button state follows too.
        amountEditText.setText(PriceUtils.formatAmount(amount));
    }

    public void setButtonNextListener(OnClickListener listener) {
        // Always uses the next action, never done.
        setNextAction(false, listener);
    }
}
