package gng.gonogomo.gonogo.mobileordering.com.flavaz;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// *******************************************************************************
public class NotificationsActivity extends AppCompatActivity {

    // *******************************************************************************
    // Variables

    // hold JSON response
    private static JSONObject jObject = new JSONObject();

    // custom objects
    private CustomAdapter customAdapter = new CustomAdapter();

    // JSONArray initialized
    private final ArrayList<String> notificationsArray = new ArrayList<>();
    /**
     * datesArray runs parallel to notificationsArray. Entries at the same index belong together.
     */
    private final ArrayList<String> datesArray = new ArrayList<>();

    // layout objects
    private ListView listview;
    private ProgressDialog mDialog;
    private ImageView mIvnoData;
    private TextView mTvnoData;

    // *******************************************************************************
    // on destroy activity...
    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Dismissing here releases the dialog's window along with the activity.
        mDialog.dismiss();

    }

    // init on create
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notifications);

        // if we made it here, set dialog
        mDialog = new ProgressDialog(NotificationsActivity.this);
        mDialog.setMessage("Loading...");
        mDialog.setCancelable(false);
        mDialog.setIndeterminate(true);

        // show dialog
        showDialog();

        // get label to show no data available
        mTvnoData = findViewById(R.id.textView_no_data);
        mIvnoData = findViewById(R.id.imageView_no_data);

        // set list view
        listview = findViewById(R.id.lv_notifications);

        // set custom adapter
        customAdapter = new CustomAdapter();

        // start fetching json data to list view
        getNotificationData();

    }

    // *******************************************************************************
    // method to set up listview
    public void setupList() {

        // set adapter
        listview.setAdapter(customAdapter);

        // capture touch and set accordingly
        listview.setOnItemLongClickListener(
                (listView, view, position, id) -> {

                    // Handle long click
                    // refresh data
                    customAdapter.notifyDataSetChanged();

                    // Returning true consumes the long press. It only refreshes the rows.
                    return true;

                });

        // close modal
        hideDialog();

    }


    // *******************************************************************************
    // get notification data
    private void getNotificationData() {

        // clear arrays
        notificationsArray.clear();
        // Both lists are cleared together before the request so they stay the same length and
        // earlier rows do not pile up.
        datesArray.clear();

        // create params
        Map<String, String> params = new HashMap<String, String>();

        // get user id
        params.put("userID", (String) LoginActivity.userDetailDict.get("userid"));

        // get partner id
        params.put("partnerID", Constants.partnerID.toString());

        // make call
        String url = "https://www.orderingsupport.example/orderApi1909Secure/index.php/api/pullUserNotifications";
        // "userid" must be stored as a String for the cast above. An empty response or an empty
        // "desc" array shows the no-data views instead of the list.
        WebServiceCalls.callToAPI(url, params, response -> {

            // make sure we have valid response
            if (!response.equals("")) {

                try {

                    // json object
                    jObject = new JSONObject(response);

                    // pass the arrays
                    ArrayList<HashMap<String, Object>> jsonArray = Helpers.breakJsonArray(jObject.getJSONArray("desc"));

                    // make sure we have data
                    if (jsonArray.size() > 0) {

                        // update arrays
                        for (int i = 0; i < jsonArray.size(); i++) {

                            // put hashmap with data
                            HashMap<String, Object> entry = jsonArray.get(i);
                            // Missing message or sentOn values are added as null and show as empty
                            // text.
                            String message = (String) entry.get("message");
                            String sentOn = (String) entry.get("sentOn");

                            // populate notifications array
                            notificationsArray.add(message);
                            datesArray.add(sentOn);

                        }

                        // set up the list view
                        setupList();

                    } else {
                        // An empty "desc" array hides the list and shows the no-data image and
                        // label.
                        listview.setVisibility(View.GONE);
                        mTvnoData.setVisibility(View.VISIBLE);
                        mIvnoData.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException ex) {
                    // A parse error shows the no-data views, as an empty response does.
                    Log.e("Exception", ex.toString());
                    listview.setVisibility(View.GONE);
                    mTvnoData.setVisibility(View.VISIBLE);
                    mIvnoData.setVisibility(View.VISIBLE);
                }

            } else {
                // An empty response hides the list and shows the no-data views.
                listview.setVisibility(View.GONE);
                mTvnoData.setVisibility(View.VISIBLE);
                mIvnoData.setVisibility(View.VISIBLE);
            }

            // close modal
            hideDialog();

        });
    }

    // *******************************************************************************
    // show the modal when loading
    // *******************************************************************************
    private void showDialog() {
        // Routed through runOnUiThread so the network callback can call it. On the UI thread it
        // runs at once.
        runOnUiThread(() -> {
            mDialog.show();
        });
    }

    // *******************************************************************************
    // hide modal when loading has finished
    // *******************************************************************************
    private void hideDialog() {
        runOnUiThread(() -> {
            // hide() keeps the dialog for reuse. It is dismissed only in onDestroy.
            mDialog.hide();
        });
    }

    // *******************************************************************************
    // custom adapter object
    // *******************************************************************************
    @SuppressWarnings("deprecation")
    class CustomAdapter extends BaseAdapter {

        // get count of elements in array list
        @Override
        public int getCount() {
            // The count comes from notificationsArray. datesArray must be at least as long, or
            // getView fails on the date lookup.
            return notificationsArray.size();
        }

        // get item
        @Override
        public Object getItem(int position) {
            // Rows are read from the two lists by position, so getItem and getItemId are not used.
            return null;
        }

        // get item id
        @Override
        public long getItemId(int position) {
            return 0;
        }

        // get view
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // inflate
            View rowView = getLayoutInflater().inflate(R.layout.layout_listview_notifications, parent, false);

            // init objects
            TextView textView_notification = rowView.findViewById(R.id.textView_notification);
            // Every row is inflated fresh. The row layout supplies all default styling.
            TextView textView_date = rowView.findViewById(R.id.textView_date);

            // set values
            textView_notification.setText(notificationsArray.get(position));
            textView_date.setText(datesArray.get(position));

            return rowView;
        }

    }

}
