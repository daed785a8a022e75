/*
 * Shows the saved payment cards held in the shared Helpers.paymentArray and removes one when its
 * row's button is tapped. Each time the screen comes to the front, onResume reloads the list. Each
 * fetch or removal shows the progress dialog, and its callback moves to the main thread to run
 * refreshList, which redraws the adapter, shows or hides the empty-list text and hides the dialog.
 * The adapter keeps no list of its own: its count, items and rows all read paymentArray, so the
 * screen shows whatever the last fetch or removal left there.
 */
package gng.gonogomo.gonogo.mobileordering.com.flavaz;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The settings panel's Payment Info: lists the user's saved payment methods (Helpers.paymentArray,
 * filled by HznCalls.fetchPaymentMethods) with a button on each row that removes it.
 */
public class PaymentsActivity extends AppCompatActivity {

    /**
     * One adapter for the life of the screen; calling notifyDataSetChanged on it is how new
     * contents reach the list.
     */
    private final CustomAdapter customAdapter = new CustomAdapter();
    private TextView mTvnoData;
    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payments);

        // Built once and reused: refreshList only hides it, so later calls can show it again, and
        // onDestroy dismisses it so its window goes with the screen.
        mDialog = new ProgressDialog(PaymentsActivity.this);
        mDialog.setMessage("Loading...");
        mDialog.setCancelable(false);
        mDialog.setIndeterminate(true);

        mTvnoData = findViewById(R.id.textView_no_payments);
        ListView listview = findViewById(R.id.lv_payments);
        listview.setAdapter(customAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        mDialog.show();
        // The success flag is ignored, so the list is redrawn and the dialog hidden after a failed
        // fetch too.
        HznCalls.fetchPaymentMethods(success -> runOnUiThread(this::refreshList));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDialog.dismiss();
    }

    private void removePaymentMethod(int position) {
        mDialog.setMessage("Removing...");
        mDialog.show();
        HznCalls.removePaymentMethodFromList(position, success -> runOnUiThread(this::refreshList));
    }

    private void refreshList() {
        customAdapter.notifyDataSetChanged();
        // With 0 cards the no-payments text shows; with 1 or more it is hidden.
        mTvnoData.setVisibility(Helpers.paymentArray.size() > 0 ? View.GONE : View.VISIBLE);
        mDialog.hide();
    }

    class CustomAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return Helpers.paymentArray.size();
        }

        @Override
        public Object getItem(int position) {
            return Helpers.paymentArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = getLayoutInflater().inflate(R.layout.layout_listview_payments, parent, false);
            TextView textView_desc = rowView.findViewById(R.id.textView_payment_desc);
            Button button_remove = rowView.findViewById(R.id.button_payment_remove);

            CustomObjects.CreditCard card = Helpers.paymentArray.get(position);
            textView_desc.setText(card.getCardType() + " ending in " + card.getLastFour() + "\nExp " + card.getExpDate());
            // Each row keeps its own position, which removePaymentMethod uses as the index into
            // paymentArray.
            button_remove.setOnClickListener(v -> removePaymentMethod(position));
            return rowView;
        }
    }
}
