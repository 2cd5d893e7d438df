/*
 * A RecyclerView adapter that shows each check as a row with its date, amount, a fixed currency
 * label, a cashing status and a type icon. Tapping a row passes that row's Check to the listener.
 * setChecks replaces the adapter's own list and rebinds every row, and holders are reused, so
 * bindCheck resets every per-row view state it changes.
 */
package team.sls.digrass.checks;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import team.sls.customviews.util.PriceUtils;
import team.sls.customviews.util.ShapeBuilder;
import team.sls.digrass.R;

public class CheckListAdapter extends RecyclerView.Adapter<CheckListAdapter.CheckViewHolder> {
    /**
     * getChecks hands out this live list, so outside edits are not shown until the adapter is
     * notified.
     */
    private List<Check> checks = new ArrayList<>();
    /**
     * A single formatter serves all rows. In the shown code it is used only while binding.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());
    /**
     * The same label text is shown in the coin view of every row.
     */
    private String label;
    private OnCheckClickListener listener;

    public interface OnCheckClickListener {
        void onCheckClick(Check check);
    }

    public CheckListAdapter(String label, OnCheckClickListener onCheckClickListener) {
        this.label = label;
        this.listener = onCheckClickListener;
    }

    /**
     * Copies the given list, so later changes to the caller's list do not alter the rows.
     */
    public void setChecks(List<Check> list) {
        this.checks.clear();
        this.checks.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(CheckViewHolder holder, int position) {
        // The check is stored on the holder before binding. The click listener reads this field at
        // tap time, so a recycled holder reports the check it currently shows.
        holder.check = this.checks.get(position);
        holder.bindCheck();
    }

    @Override
    public int getItemCount() {
        return this.checks.size();
    }

    @Override
    public CheckViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CheckViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_check, parent, false));
    }

    public List<Check> getChecks() {
        return this.checks;
    }

    class CheckViewHolder extends RecyclerView.ViewHolder {
        Check check;
        private final MaterialTextView dateView;
        private final MaterialTextView amountView;
        private final MaterialTextView coinView;
        private final MaterialTextView statusView;
        private final AppCompatImageView typeView;

        CheckViewHolder(View view) {
            super(view);
            this.dateView = view.findViewById(R.id.textDate);
            this.amountView = view.findViewById(R.id.textAmount);
            this.coinView = view.findViewById(R.id.textCoin);
            this.statusView = view.findViewById(R.id.textCashedStatus);
            this.typeView = view.findViewById(R.id.imageType);
            view.setOnClickListener(clicked -> {
                // The listener may be null, in which case taps do nothing.
                if (listener != null) {
                    listener.onCheckClick(this.check);
                }
            });
            ShapeBuilder shapeBuilder = new ShapeBuilder(view);
            shapeBuilder.setRippleColorRes(R.color.colorRipple);
            shapeBuilder.build();
        }

        void bindCheck() {
            // The check's timeMs is used as epoch milliseconds, e.g. 0 shows 01.01.1970 in
            // UTC-based zones.
            this.dateView.setText(dateFormat.format(new Date(this.check.data.timeMs)));
            this.amountView.setText(PriceUtils.formatAmount(this.check.data.amount));
            this.coinView.setText(label);
            // Color and visibility are reset first because a reused holder may still carry green
            // text or hidden status from its previous row.
            this.statusView.setTextColor(ContextCompat.getColor(this.itemView.getContext(), R.color.colorTextLight));
            this.statusView.setVisibility(View.VISIBLE);

            // PROCESSING, SUBMITTED and ERROR keep the light color set above, and only
            // NOT_SUBMITTED turns green. UNKNOWN hides the view but leaves its old text unchanged.
            switch (this.check.status) {
                case UNKNOWN:
                    // The status keeps its space, so rows with and without status line up.
                    this.statusView.setVisibility(View.INVISIBLE);
                    break;
                case NOT_SUBMITTED:
                    this.statusView.setText(itemView.getContext().getString(R.string.checkNotCashed));
                    this.statusView.setTextColor(ContextCompat.getColor(this.itemView.getContext(), R.color.colorGreen));
                    break;
                case PROCESSING:
                    this.statusView.setText(itemView.getContext().getString(R.string.checkCashingProcessing));
                    break;
                case SUBMITTED:
                    this.statusView.setText(itemView.getContext().getString(R.string.checkCashed));
                    break;
                case ERROR:
                    this.statusView.setText(itemView.getContext().getString(R.string.checkCashingError));
                    break;
            }
            // Any type other than QR, including null, gets the NFC image.
            if (this.check.type == Check.CheckType.QR) {
                this.typeView.setImageResource(R.drawable.ic_qr);
            } else {
                this.typeView.setImageResource(R.drawable.image_nfc);
            }
        }
    }
}
