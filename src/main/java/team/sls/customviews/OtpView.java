/*
 * Shows a row of single-digit input fields for a one-time code and reports the full number once
 * every field holds a digit. A DigitAdapter keeps one entry per field, with -1 meaning empty, and
 * each DigitViewHolder writes its field's value there as the text changes. Focus moves one field
 * right after a digit is entered and one field left after a field is cleared, through the
 * FocusMoveListener that focusDigit implements. showKeyboard focuses the first field after a delay
 * and opens the soft keyboard.
 */
package team.sls.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.navigation.KeyboardShowable;

import java.util.ArrayList;
import java.util.List;

public class OtpView extends ConstraintLayout implements KeyboardShowable {
    private RecyclerView recyclerView;

    private DigitAdapter adapter;
    private InputMethodManager inputMethodManager;


    public OtpView(Context context) {
        this(context, null);
    }

    public OtpView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OtpView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        inflate(context, LayoutIds.otp_view, this);
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.OtpView);
        // Defaults to 4 fields when the attribute is absent.
        int numbersCount = typedArray.getInt(R.styleable.OtpView_otpViewNumbersCount, 4);
        typedArray.recycle();

        recyclerView = findViewById(ViewIds.recyclerView);
        // The spanning layout splits the width evenly, so each field's width depends on the number
        // of fields.
        recyclerView.setLayoutManager(new SpanningLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));

        // The view that focusDigit returns is dropped here; only its focus side effect is used.
        adapter = new DigitAdapter(this::focusDigit);
        recyclerView.setAdapter(adapter);
        adapter.setCount(numbersCount);

    }


    /**
     * Focuses the EditText at the given adapter position and places the cursor after its text.
     * Returns null when that row is not laid out or any step throws, so a move to a missing
     * position does nothing.
     */
    private View focusDigit(int position) {
        try {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
            if (viewHolder == null) {
                return null;
            }
            AppCompatEditText editText = viewHolder.itemView.findViewById(ViewIds.editTextDigit);
            editText.requestFocus();
            // The cursor goes at the end, so the next typed character follows any existing digit.
            editText.setSelection(editText.getText() != null ? editText.getText().length() : 0);
            return editText;
        } catch (Throwable ignored) {
        }
        return null;
    }

    @Override
    public void showKeyboard() {
        // Waits 500 ms so the first field has been laid out; earlier, focusDigit(0) finds no
        // view holder.
        new Handler().postDelayed(() -> {
            View view = focusDigit(0);
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }, 500);

    }

    /**
     * Resets all fields to empty, discarding any digits already entered.
     */
    public void setNumbersCount(int count) {
        adapter.setCount(count);
    }

    public void setOnNumbersFillListener(OnNumbersFillListener onNumbersFillListener) {
        adapter.setOnNumbersFillListener(onNumbersFillListener);
    }

    static class DigitAdapter extends RecyclerView.Adapter<DigitAdapter.DigitViewHolder> {
        /**
         * One entry per field, indexed by adapter position; -1 means empty, and any other value is
         * the parsed digit.
         */
        private List<Integer> digits = new ArrayList<>();
        private FocusMoveListener focusListener;
        private OnNumbersFillListener fillListener;

        DigitAdapter(FocusMoveListener focusListener) {
            this.focusListener = focusListener;
        }

        @Override
        public void onBindViewHolder(@NonNull DigitViewHolder holder, int position) {
            holder.digit = digits.get(position);
            holder.bind();
        }

        void setOnNumbersFillListener(OnNumbersFillListener onNumbersFillListener) {
            this.fillListener = onNumbersFillListener;
        }

        @Override
        public int getItemCount() {
            return digits.size();
        }

        @NonNull
        @Override
        public DigitViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.otp_item_list, parent, false);
            return new DigitViewHolder(view);
        }

        void setCount(int count) {
            // A negative count falls back to 4; zero gives no fields.
            if (count < 0) {
                count = 4;
            }
            digits.clear();
            for (int i = 0; i < count; i++) {
                digits.add(-1);
            }

            notifyDataSetChanged();
        }

        class DigitViewHolder extends RecyclerView.ViewHolder {
            final AppCompatEditText editText;
            final OtpTextWatcher watcher;
            /**
             * Mirrors the entry in digits at this holder's position, and bind reads it.
             */
            Integer digit;


            DigitViewHolder(@NonNull View itemView) {
                super(itemView);
                editText = itemView.findViewById(ViewIds.editTextDigit);
                // Delete (its key down only) clears this field and moves focus back. Returning false
                // still lets the EditText handle the key itself.
                editText.setOnKeyListener((v, keyCode, event) -> {
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                        onDigitChanged(null);
                    }
                    return false;
                });
                // The watcher is kept in a field so that bind can detach it and reattach it.
                editText.addTextChangedListener(watcher = new OtpTextWatcher(this, DigitAdapter.this));
            }


            /**
             * Null or empty text clears the entry; any other text is parsed and stored. Text that
             * does not parse leaves everything unchanged and moves no focus. After a digit, focus
             * moves one field right unless this is the last field; after clearing, it moves one
             * field left unless this is the first. Example with 4 fields: a digit in field 1
             * focuses field 2, and clearing field 1 focuses field 0.
             */
            void onDigitChanged(CharSequence s) {
                if (s != null && !s.toString().isEmpty()) {
                    try {
                        digit = Integer.parseInt(s.toString());
                        digits.set(getAdapterPosition(), digit);
                    } catch (Throwable ignored) {
                        return;
                    }
                    if (getAdapterPosition() == digits.size() - 1) {
                        return;
                    }

                    if (focusListener == null) {
                        return;
                    }
                    focusListener.onFocusMove(getAdapterPosition() + 1);
                } else {
                    digit = -1;
                    digits.set(getAdapterPosition(), digit);

                    if (getAdapterPosition() == 0) {
                        return;
                    }


                    if (focusListener == null) {
                        return;
                    }
                    focusListener.onFocusMove(getAdapterPosition() - 1);
                }

            }

            /**
             * Concatenates the digits in order and parses the result, so leading zeros are lost:
             * the digits 0, 4, 2, 7 give "0427" and then the number 427. Nothing is emitted while
             * any field is empty or no listener is set. Nothing is emitted either when the number
             * overflows an int, as ten nines would, because the parse exception is swallowed.
             */
            final void emitIfComplete() {
                if (fillListener != null) {
                    boolean filled = true;
                    StringBuilder builder = new StringBuilder();
                    for (Integer digit : digits) {
                        if (digit == -1) {
                            filled = false;
                            break;
                        }
                        builder.append(digit);
                    }
                    if (!filled) {
                        return;
                    }
                    try {
                        int number = Integer.parseInt(builder.toString());
                        fillListener.onNumbersFilled(number);
                    } catch (Throwable ignored) {
                    }
                }

            }

            void bind() {
                // -1 shows as an empty field. Binding is no edit, so the watcher is off meanwhile.
                editText.removeTextChangedListener(watcher);
                editText.setText(digit == -1 ? "" : String.valueOf(digit));
                editText.addTextChangedListener(watcher);
            }
        }
    }

    /**
     * Implemented by focusDigit, whose returned view this interface ignores.
     */
    private interface FocusMoveListener {
        /**
         * Called when focus needs to move to another digit.
         *
         * @param positionToFocus position of item that needs to be focused.
         */
        void onFocusMove(int positionToFocus);
    }

    public interface OnNumbersFillListener {
        /**
         * Called when all the numbers are filled.
         *
         * @param number complete number
         */
        void onNumbersFilled(int number);
    }

}
