/*
 * Feeds a RecyclerView with Counterparty rows from an internal list that setCounterparties
 * replaces as a whole. Each holder keeps the Counterparty last bound to it. The click listener is
 * set once in the constructor, so it reports whatever row the holder shows now, not the row it was
 * created for. Binding shows the account's userPam, and hides the phone line when the phone is
 * null.
 */
package team.sls.digrass.transfer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;
import java.util.List;

import team.sls.customviews.util.PhoneUtils;
import team.sls.customviews.util.ShapeBuilder;
import team.sls.digrass.R;

public class CounterpartyAdapter extends RecyclerView.Adapter<CounterpartyAdapter.CounterpartyViewHolder> {

    /**
     * The adapter owns this list. setCounterparties copies the elements in, so later changes to
     * the passed list do not show until it is called again.
     */
    private List<Counterparty> counterparties = new ArrayList<>();

    private OnCounterpartySelectedListener listener;

    public CounterpartyAdapter(OnCounterpartySelectedListener listener) {
        this.listener = listener;
    }

    class CounterpartyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Reassigned on every onBindViewHolder before bind(); the click handler reads it at click
         * time.
         */
        Counterparty counterparty;
        final MaterialTextView pamText;
        final MaterialTextView phoneText;
        final MaterialTextView balanceText;
        final MaterialTextView coinText;
        final View notificationDot;

        CounterpartyViewHolder(View itemView) {
            super(itemView);
            pamText = itemView.findViewById(R.id.textPam);
            phoneText = itemView.findViewById(R.id.textPhone);
            balanceText = itemView.findViewById(R.id.textBalance);
            coinText = itemView.findViewById(R.id.textCoin);
            notificationDot = itemView.findViewById(R.id.viewNotificationDot);

            itemView.setOnClickListener(v -> {
                // With a null listener, row taps do nothing.
                if (listener != null) {
                    listener.onCounterpartySelected(counterparty);
                }
            });

            ShapeBuilder background = new ShapeBuilder(itemView);
            background.setRippleColorRes(R.color.colorRipple);
            background.build();
        }

        void bind() {
            pamText.setText(counterparty.account.userInfo.userPam);

            String phone = counterparty.phone;
            if (phone == null) {
                // GONE rather than INVISIBLE, so a row without a phone collapses that line.
                phoneText.setVisibility(View.GONE);
            } else {
                // Reset to VISIBLE because a recycled holder may have been hidden for an earlier
                // row with no phone.
                phoneText.setVisibility(View.VISIBLE);
                // four-character values are shown as they are
                if (phone.length() != 4) {
                    phone = PhoneUtils.formatPhone(phone);
                }
                phoneText.setText(phone);
            }
        }
    }

    public void setCounterparties(List<Counterparty> counterparties) {
        this.counterparties.clear();
        this.counterparties.addAll(counterparties);
        // The whole list is redrawn, since no per-item change is computed.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull CounterpartyViewHolder holder, int position) {
        holder.counterparty = counterparties.get(position);
        holder.bind();
    }

    @Override
    public int getItemCount() {
        return counterparties.size();
    }

    @NonNull
    @Override
    public CounterpartyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_counterparty, parent, false);
        return new CounterpartyViewHolder(view);
    }

    public interface OnCounterpartySelectedListener {
        void onCounterpartySelected(Counterparty counterparty);
    }
}
