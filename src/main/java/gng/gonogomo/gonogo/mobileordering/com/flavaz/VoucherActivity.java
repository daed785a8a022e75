/*
 * Fills two labels from the reward map chosen on the loyalty screen, so redeemArray and a valid
 * selectedIdx must be set before this screen starts. A missing "item" or "ptCost" key shows up as
 * the text "null", for example "null POINTS".
 */
package gng.gonogomo.gonogo.mobileordering.com.flavaz;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

/**
 * Shows the reward being redeemed: LoyaltyActivity.redeemArray at LoyaltyActivity.selectedIdx.
 */
public class VoucherActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher);

        TextView textView_item = findViewById(R.id.textView_voucher_item);
        TextView textView_points = findViewById(R.id.textView_voucher_points);

        HashMap<String, Object> reward = LoyaltyActivity.redeemArray.get(LoyaltyActivity.selectedIdx);
        textView_item.setText(String.valueOf(reward.get("item")));
        textView_points.setText(reward.get("ptCost") + " POINTS");
    }
}
