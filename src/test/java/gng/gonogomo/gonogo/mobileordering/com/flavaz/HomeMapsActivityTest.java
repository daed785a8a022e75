package gng.gonogomo.gonogo.mobileordering.com.flavaz;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeMapsActivityTest extends ServerTestBase {

    @Test
    public void listsTheMerchantsLocations() {
        HomeMaps_Activity activity = Robolectric.buildActivity(HomeMaps_Activity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.home_map_list_rV);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
