/*
 * Shows order history as one flat RecyclerView list. The constructor flattens each SectionHeader
 * into its own row followed by its child rows, so each position maps straight to one object in
 * rows. The class of that object then picks the view type, the layout that is inflated and how the
 * row is bound. Header rows show the section text and subtext. Child rows show the item name and
 * hide the modifier and comment lines when they are empty.
 */
package gng.gonogomo.gonogo.mobileordering.com.flavaz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Order history list: each SectionHeader is flattened into a header row followed by its child rows.
 */
public class AdapterSectionRecycler extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CHILD = 1;

    // location (subtitle) of each section shown, in list order
    public static ArrayList<String> locationDataArray = new ArrayList<>();

    private final Context context;
    /**
     * Mixed SectionHeader and Child objects in display order; its size is the item count.
     */
    private final ArrayList<Object> rows = new ArrayList<>();

    public AdapterSectionRecycler(Context context, List<SectionHeader> sectionHeaders) {
        this.context = context;
        // Example: section A with two children and section B with one give rows [A, a1, a2, B,
        // b1], with headers at positions 0 and 3 and a count of 5.
        for (SectionHeader header : sectionHeaders) {
            rows.add(header);
            rows.addAll(header.getChildItems());
            // locationDataArray is static, so every instance shares it, and each construction
            // appends one entry per section.
            locationDataArray.add(header.getSubText());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a SectionHeader is treated as a child row and is later cast to
        // Child.
        return rows.get(position) instanceof SectionHeader ? TYPE_HEADER : TYPE_CHILD;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(inflater.inflate(R.layout.layout_order_history_header, parent, false));
        }
        return new ChildViewHolder(inflater.inflate(R.layout.layout_order_history_child, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder's class follows the view type chosen in onCreateViewHolder for this position,
        // so the cast of the row matches it.
        if (holder instanceof HeaderViewHolder) {
            SectionHeader header = (SectionHeader) rows.get(position);
            HeaderViewHolder h = (HeaderViewHolder) holder;
            h.title.setText(header.getSectionText());
            h.subtitle.setText(header.getSubText());
        } else {
            Child child = (Child) rows.get(position);
            ChildViewHolder c = (ChildViewHolder) holder;
            c.name.setText(child.getName());
            setOptionalText(c.modifiers, child.getModifiers());
            setOptionalText(c.comment, child.getComment());
        }
    }

    /**
     * GONE is used for null or empty text so the line takes no space. VISIBLE is set again in the
     * other branch because a recycled holder may still be hidden from an earlier row.
     */
    private void setOptionalText(TextView textView, String text) {
        if (text == null || text.equals("")) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;

        /**
         * Views are looked up once, when the holder is created, so binding only sets text.
         */
        HeaderViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.textView_section_title);
            subtitle = itemView.findViewById(R.id.textView_section_subtitle);
        }
    }

    static class ChildViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView modifiers;
        final TextView comment;

        /**
         * The three views are found once per created row; modifiers and comment may later be
         * hidden by setOptionalText.
         */
        ChildViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.textView_child_item);
            modifiers = itemView.findViewById(R.id.textView_child_modifiers);
            comment = itemView.findViewById(R.id.textView_child_comment);
        }
    }
}
