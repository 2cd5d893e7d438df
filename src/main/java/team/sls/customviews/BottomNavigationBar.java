/*
 * Shows a row of menu entries, read from a menu XML resource, in a horizontal RecyclerView and
 * reports taps by menu id. The constructor reads two styled attributes, picks a spanning or plain
 * layout manager, and feeds the list from parseMenu into an ItemAdapter. The adapter owns the
 * MenuItem objects. selectItem and taps both go through setSelected, which flags matching ids and
 * rebinds every row. Each ItemViewHolder's bind derives colors, click handling and visibility from
 * its item's flags. The layout must be inflated first, because the RecyclerView is looked up from
 * it.
 */
package team.sls.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

import team.sls.customviews.util.ShapeBuilder;

public class BottomNavigationBar extends ConstraintLayout {
    /**
     * Created once in the constructor; every public method delegates to it.
     */
    private ItemAdapter adapter;

    public BottomNavigationBar(Context context) {
        this(context, null);
    }

    public BottomNavigationBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomNavigationBar(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        inflate(context, LayoutIds.bottom_navigation_bar, this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BottomNavigationBar);
        // -1 marks a missing menu attribute; parseMenu then fails to load it, and the bar starts
        // with no items.
        int resourceId = typedArray.getResourceId(R.styleable.BottomNavigationBar_bottomNavigationBarMenuResource, -1);
        // Defaults to true, so items share the width evenly unless the attribute turns this off.
        boolean fitWidth = typedArray.getBoolean(R.styleable.BottomNavigationBar_bottomNavigationBarFitWidth, true);
        typedArray.recycle();


        RecyclerView recyclerView = findViewById(ViewIds.recyclerView);

        // The spanning manager gives each item an equal share of the bar and does not scroll; the
        // fixed manager lets items keep their own width.
        recyclerView.setLayoutManager(fitWidth ? new SpanningLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false) : new FixedLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        adapter = new ItemAdapter();
        // Stable ids come from getItemId, which returns each item's menu id.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);


        adapter.setItems(parseMenu(resourceId));

    }

    /**
     * Reads every item element of the menu resource into a MenuItem, in document order. A missing
     * id or icon becomes 0, a missing title becomes an empty string, and missing colors become
     * black. Any exception, including one for an unknown resource id, makes it return an empty
     * list instead of a partial one.
     */
    private List<MenuItem> parseMenu(int menuResourceId) {
        List<MenuItem> menuItems = new ArrayList<>();
        try (XmlResourceParser xmlResourceParser = getContext().getResources().getLayout(menuResourceId)) {
            AttributeSet attrs = Xml.asAttributeSet(xmlResourceParser);
            // Starts at -1, which matches no branch, so the first pass only advances the parser to
            // its first event.
            int eventType = -1;

            // Walk the menu XML until its closing tag or the end of the document
            boolean isEndTag = false;
            while (!isEndTag) {

                // This is the name of the current event, and it is null for events without a tag.
                // That is why each equals check runs only after the event type has been confirmed
                // as START_TAG or END_TAG.
                String tagName = xmlResourceParser.getName();

                if (eventType == XmlPullParser.START_TAG && tagName.equals("item")) {
                    // attrs is a live view of the parser, so at this point it yields the
                    // attributes of the current item tag.
                    TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.BottomNavigationBarItem);
                    int id = typedArray.getResourceId(R.styleable.BottomNavigationBarItem_android_id, 0);
                    CharSequence title = typedArray.getText(R.styleable.BottomNavigationBarItem_android_title);
                    // An item without a title gets an empty one, which the bar hides.
                    if (title == null) title = "";
                    int iconRes = typedArray.getResourceId(R.styleable.BottomNavigationBarItem_android_icon, 0);
                    int itemIconColor = typedArray.getColor(R.styleable.BottomNavigationBarItem_bottomNavigationBarItemIconColor, ContextCompat.getColor(getContext(), ColorIds.colorBlack));
                    int itemTextColor = typedArray.getColor(R.styleable.BottomNavigationBarItem_bottomNavigationBarItemTextColor, ContextCompat.getColor(getContext(), ColorIds.colorBlack));
                    menuItems.add(new MenuItem(id, title, iconRes, itemIconColor, itemTextColor));
                    typedArray.recycle();
                } else if (eventType == XmlPullParser.END_TAG && tagName.equals("menu")) {
                    // Done parsing
                    isEndTag = true;
                } else if (eventType == XmlPullParser.END_DOCUMENT) {
                    // A document without a closing menu tag still returns the items collected so
                    // far.
                    return menuItems;
                }

                // Get the next event
                eventType = xmlResourceParser.next();
            }
        } catch (Throwable ignored) {
            return new ArrayList<>();
        }
        return menuItems;
    }

    /**
     * Marks every item whose id equals the given id as selected and all others as not, then
     * rebinds. An unknown id leaves nothing selected.
     */
    public void selectItem(int id) {
        adapter.setSelected(id);
    }

    /**
     * The listener also gates selection on tap: without one, a tap neither selects the item nor
     * reports it.
     */
    public void setMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        adapter.setOnItemClickListener(onMenuItemClickListener);
    }


    /**
     * The plain horizontal layout used when fitWidth is false.
     */
    private static class FixedLinearLayoutManager extends LinearLayoutManager {
        /**
         * Creates a LinearLayoutManager whose items keep their own size.
         *
         * @param context      Current context, will be used to access resources.
         * @param orientation  Layout orientation. Should be {@link #HORIZONTAL} or {@link
         *                     #VERTICAL}.
         * @param reverseLayout When set to true, layouts from end to start.
         */
        public FixedLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }
    }

    private static class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {
        /**
         * The adapter's own list; setItems copies into it rather than keeping the caller's list.
         */
        private List<MenuItem> items = new ArrayList<>();

        private OnMenuItemClickListener clickListener;

        /**
         * Uses the menu item id as the stable id.
         *
         * @param position Adapter position to query
         * @return the id of the menu item at position
         */
        @Override
        public long getItemId(int position) {
            return items.get(position).id;
        }

        /**
         * Replaces all items and rebinds every row. No item is selected until selectItem is called
         * or an item is tapped.
         */
        void setItems(List<MenuItem> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            // The holder keeps the MenuItem itself, so the click lambda in bind reads whichever
            // item is bound at the moment of the tap.
            holder.item = items.get(position);
            holder.bind();
        }

        void setOnItemClickListener(OnMenuItemClickListener onItemClickListener) {
            this.clickListener = onItemClickListener;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.bottom_navigation_bar_item, parent, false);
            return new ItemViewHolder(view);
        }

        /**
         * If several items share the id, all of them become selected. A full rebind is needed
         * because the previously selected row must also lose its selected colors.
         */
        void setSelected(int id) {
            for (MenuItem item : items) {
                item.selected = item.id == id;
            }
            notifyDataSetChanged();
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            final View background;
            final ImageView icon;
            final TextView title;
            final ProgressBar progress;

            MenuItem item;


            ItemViewHolder(@NonNull View itemView) {
                super(itemView);
                background = itemView.findViewById(ViewIds.viewBackground);
                icon = itemView.findViewById(ViewIds.image);
                title = itemView.findViewById(ViewIds.textTitle);
                progress = itemView.findViewById(ViewIds.progressBar);
            }


            /**
             * mutate keeps the tint on this row's drawable rather than on drawable state shared
             * with other rows that use the same icon resource.
             */
            private void tintIcon(int color) {
                if (icon.getDrawable() != null) {
                    icon.getDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                }
            }

            private void tintProgress(int color) {
                if (progress.getIndeterminateDrawable() != null) {
                    progress.getIndeterminateDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                }
            }

            /**
             * Sets the content first, then the colors, then the enabled override, then visibility.
             * The disabled branch runs after the selection branch, so its colors replace both the
             * selected and the unselected ones.
             */
            void bind() {
                icon.setImageResource(item.iconRes);
                title.setText(item.title);


                // The color the spinner gets, matching the icon tint for the current selection
                // state.
                int iconColor;
                if (item.selected) {
                    title.setTextColor(item.textColor);
                    tintIcon(item.iconColor);
                    iconColor = item.iconColor;
                } else {
                    title.setTextColor(ContextCompat.getColor(itemView.getContext(), ColorIds.colorBottomBarItemNotSelected));
                    tintIcon(ContextCompat.getColor(itemView.getContext(), ColorIds.colorBottomBarItemNotSelected));
                    iconColor = ContextCompat.getColor(itemView.getContext(), ColorIds.colorBottomBarItemNotSelected);
                }
                tintProgress(iconColor);


                // A disabled item gets no click handler and no background, so taps do nothing and
                // show no ripple.
                if (!item.enabled) {
                    title.setTextColor(ContextCompat.getColor(itemView.getContext(), ColorIds.colorBottomBarItemDisabled));
                    tintIcon(ContextCompat.getColor(itemView.getContext(), ColorIds.colorBottomBarItemDisabled));
                    tintProgress(ContextCompat.getColor(itemView.getContext(), ColorIds.colorBottomBarItemDisabled));
                    background.setOnClickListener(null);
                    background.setBackground(null);
                } else {
                    // Selects the tapped item before reporting it, so the flags are already
                    // updated when the listener runs; setSelected here is the adapter's method.
                    background.setOnClickListener(v -> {
                        if (clickListener != null) {
                            setSelected(item.id);
                            clickListener.onMenuItemClick(item.id);
                        }
                    });
                    // Rebuilds the ripple background on every bind, because the disabled branch
                    // may have cleared it on this recycled view.
                    ShapeBuilder shapeBuilder = new ShapeBuilder(background);
                    shapeBuilder.setRippleColorRes(ColorIds.colorRipple);
                    shapeBuilder.build();
                }

                // While loading, the spinner takes the icon's place. In both states the title is
                // visible only when it is non-empty.
                if (item.loading) {
                    progress.setVisibility(View.VISIBLE);
                    title.setVisibility(item.title.toString().isEmpty() ? View.GONE : View.VISIBLE);
                    icon.setVisibility(View.GONE);
                } else {
                    progress.setVisibility(View.GONE);
                    title.setVisibility(item.title.toString().isEmpty() ? View.GONE : View.VISIBLE);
                    icon.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    public interface OnMenuItemClickListener {
        void onMenuItemClick(int id);
    }


    /**
     * Mutable per-item state owned by the adapter. The selected, loading and enabled flags drive
     * bind, and they start as not selected, not loading and enabled.
     */
    private static class MenuItem {
        public int id;
        public boolean selected = false;
        public CharSequence title;
        public int iconRes;
        public int iconColor;
        public int textColor;
        public boolean loading = false;
        public boolean enabled = true;

        MenuItem(int id, CharSequence title, int iconRes, int iconColor, int textColor) {
            this.id = id;
            this.title = title;
            this.iconRes = iconRes;
            this.iconColor = iconColor;
            this.textColor = textColor;
        }
    }
}
