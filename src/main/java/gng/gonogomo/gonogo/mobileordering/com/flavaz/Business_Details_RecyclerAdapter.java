/*
 * Lists the merchant's locations on the home screen, one row per entry of the static
 * businessDetailsModelArrayList. Each row shows the name, street and city, today's hours from
 * Helpers.getOpenCloseForToday and the available order types. A tap hands the row's location to
 * HomeMaps_Activity.startOrderTypesSegue. filterList swaps in another list and redraws the rows.
 */
package gng.gonogomo.gonogo.mobileordering.com.flavaz;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The home list of the merchant's locations. It always shows the static businessDetailsModelArrayList,
 * which HomeMaps_Activity reassigns when the search is cleared; tapping a row starts an order there.
 */
public class Business_Details_RecyclerAdapter extends RecyclerView.Adapter<Business_Details_RecyclerAdapter.ViewHolder> {

    /**
     * Static, so all instances share it; the constructor and filterList replace the reference, not
     * the contents.
     */
    public static ArrayList<Business_Details_Model> businessDetailsModelArrayList = new ArrayList<>();

    private final HomeMaps_Activity activity;

    public Business_Details_RecyclerAdapter(ArrayList<Business_Details_Model> list, HomeMaps_Activity activity) {
        businessDetailsModelArrayList = list;
        this.activity = activity;
    }

    public void filterList(ArrayList<Business_Details_Model> filteredList) {
        businessDetailsModelArrayList = filteredList;
        // Any part of the list may have changed, so every row is rebound.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_business_details_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Business_Details_Model location = businessDetailsModelArrayList.get(position);
        holder.name_tV.setText(location.getName());
        // Example: "12 Main St" and "Springfield" show as "12 Main St, Springfield".
        holder.address_tV.setText(location.getAddress() + ", " + location.getCity());
        holder.hours_tV.setText(Helpers.getOpenCloseForToday(location.getHourSets(), 1));
        holder.orderTypes_tV.setText(location.getAvailOtStr());
        // The listener is set again on every bind, so a recycled row always opens the location it
        // currently shows.
        holder.itemView.setOnClickListener(v -> activity.startOrderTypesSegue(location, false));
    }

    @Override
    public int getItemCount() {
        // Reads the static list at call time, so the count follows whichever list was assigned
        // last.
        return businessDetailsModelArrayList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name_tV;
        final TextView address_tV;
        final TextView hours_tV;
        final TextView orderTypes_tV;

        ViewHolder(View itemView) {
            super(itemView);
            name_tV = itemView.findViewById(R.id.business_row_name_tV);
            address_tV = itemView.findViewById(R.id.business_row_address_tV);
            hours_tV = itemView.findViewById(R.id.business_row_hours_tV);
            orderTypes_tV = itemView.findViewById(R.id.business_row_ordertypes_tV);
        }
    }
}
