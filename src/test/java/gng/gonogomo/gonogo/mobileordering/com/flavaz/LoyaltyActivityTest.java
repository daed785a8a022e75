/*
 * Drives LoyaltyActivity under Robolectric after signIn. It checks the points balance and badge,
 * the rewards list, what a tap on a reward does, the buttons and menu that open other screens, and
 * the reload when the network returns. The @Before step waits until the list holds 3 rewards and
 * the balance reads 240, so each test starts from that loaded state. Some tests edit the static
 * LoyaltyActivity.redeemArray or LoginActivity.userDetailDict and then read rows back through the
 * adapter. Started screens are found through the shadow's next started intent and built from it.
 */
package gng.gonogomo.gonogo.mobileordering.com.flavaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class LoyaltyActivityTest extends ServerTestBase {

    /**
     * The screen and its rewards list, built again before each test.
     */
    private LoyaltyActivity loyalty;
    private ListView list;

    @Before
    public void openLoyalty() {
        signIn();
        loyalty = Robolectric.buildActivity(LoyaltyActivity.class).setup().get();
        list = loyalty.findViewById(R.id.lv_market_rewards);
        // The rewards and balance arrive after setup, so both are waited for rather than read at
        // once.
        waitFor(() -> list.getAdapter() != null && list.getCount() == 3
                && text(loyalty, R.id.textView_points_total).equals("240"));
    }

    @Test
    public void showsBalanceBadgeAndRewardsAndRedeems() {
        assertEquals(View.VISIBLE, loyalty.findViewById(R.id.badge_lbl).getVisibility());
        assertEquals("2", text(loyalty, R.id.badge_lbl));
        assertEquals("Free Entree", rowText(2, R.id.textView_loyalty_name));

        // Position 1 costs 150 points, within the 240 balance, so the tap starts VoucherActivity;
        // that intent is used to build the voucher screen and read its item and cost.
        list.performItemClick(null, 1, 0);
        Intent voucher = shadowOf(loyalty).getNextStartedActivity();
        Activity shown = Robolectric.buildActivity(VoucherActivity.class, voucher).setup().get();
        assertEquals("Free Side of Fries", text(shown, R.id.textView_voucher_item));
        assertEquals("150 POINTS", text(shown, R.id.textView_voucher_points));

        // Position 2 costs more than the balance, so no screen starts and an alert explains why.
        list.performItemClick(null, 2, 0);
        assertNull(shadowOf(loyalty).getNextStartedActivity());
        assertEquals("You need more POINTS to redeem this reward.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void buttonsAndMenuOpenTheirScreens() {
        assertOpens(() -> loyalty.findViewById(R.id.button_earn).performClick(), ScanViewActivity.class, "Earn");
        assertOpens(() -> loyalty.findViewById(R.id.button_rewards).performClick(), RewardsActivity.class, "Rewards");
        assertOpens(() -> loyalty.findViewById(R.id.btn_balance_transfer).performClick(), BalanceTransferActivity.class, "Balance Transfer");
        assertOpens(() -> shadowOf(loyalty).clickMenuItem(R.id.forgot_to_scan), ForgotToScanActivity.class, "Forgot to Scan");
    }

    // a cost equal to the balance is affordable, one point more is not (coloured, and refused on tap)
    @Test
    public void affordabilityRule() {
        // 240 equals the balance and 241 is one more, so row 0 keeps its normal colour while row 1
        // takes the insufficient colour, as row 2 does with its own cost.
        LoyaltyActivity.redeemArray.get(0).put("ptCost", 240);
        LoyaltyActivity.redeemArray.get(1).put("ptCost", 241);
        int insufficient = loyalty.getColor(R.color.loyaltyInsufficientPointsColor);
        assertTrue(rowColor(0) != insufficient);
        assertEquals(insufficient, rowColor(1));
        assertEquals(insufficient, rowColor(2));

        list.performItemClick(null, 0, 0);
        assertEquals(VoucherActivity.class.getName(), shadowOf(loyalty).getNextStartedActivity().getComponent().getClassName());
        list.performItemClick(null, 1, 0);
        assertNull(shadowOf(loyalty).getNextStartedActivity());
        // The refused tap still records position 1 as the selected index.
        assertEquals(Integer.valueOf(1), LoyaltyActivity.selectedIdx);
    }

    // a reward without a point cost is listed with no cost
    @Test
    public void rewardWithoutCostIsListed() {
        LoyaltyActivity.redeemArray.get(0).remove("ptCost");
        assertEquals("Free Soft Drink", rowText(0, R.id.textView_loyalty_name));
        // With ptCost removed, the row still shows its name and leaves the points text empty.
        assertEquals("", rowText(0, R.id.textView_loyalty_points));
    }

    // a user detail without a wallet counts as 0 points
    @Test
    public void missingWalletIsZeroPoints() {
        LoginActivity.userDetailDict.remove("wallet");
        // After the wallet entry is removed, the screen is built and the test waits until the
        // latest dialog has closed before reading a balance of 0.
        LoyaltyActivity screen = unreachable(() -> Robolectric.buildActivity(LoyaltyActivity.class).setup().get(),
                () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("0", text(screen, R.id.textView_points_total));
    }

    // started once offline, the screen lists the rewards when started again online
    @Test
    public void rewardsShowWhenConnectionReturns() {
        ConnectivityManager cm = loyalty.getSystemService(ConnectivityManager.class);
        // The current network info is saved before being cleared, so it can be restored once the
        // offline start has hidden the list.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<LoyaltyActivity> offline = Robolectric.buildActivity(LoyaltyActivity.class).setup();
        ListView rewards = offline.get().findViewById(R.id.lv_market_rewards);
        assertEquals(View.GONE, rewards.getVisibility());

        shadowOf(cm).setActiveNetworkInfo(network);
        // Cycling through pause, stop, restart and resume runs the screen's return-to-foreground
        // path, which has to load the rewards now that a network is present again.
        offline.pause().stop().restart().resume();
        waitFor(() -> rewards.getAdapter() != null && rewards.getCount() == 3);
        assertEquals(View.VISIBLE, rewards.getVisibility());
    }

    /**
     * Runs the action, checks that the next started intent targets the expected screen, then
     * builds that screen from the intent to compare its title.
     */
    private void assertOpens(Runnable action, Class<? extends Activity> screen, String title) {
        action.run();
        Intent next = shadowOf(loyalty).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(title, Robolectric.buildActivity(screen, next).setup().get().getTitle().toString());
    }

    private String rowText(int position, int id) {
        // Asks the adapter for a fresh row (null convertView), so the text comes from the data as
        // it stands after a test's edits.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private int rowColor(int position) {
        // Reads the colour of the points text on a freshly built row, which tells an affordable
        // reward from an unaffordable one.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.textView_loyalty_points)).getCurrentTextColor();
    }
}
