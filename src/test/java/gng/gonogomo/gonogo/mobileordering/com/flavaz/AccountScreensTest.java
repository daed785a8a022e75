/*
 * Robolectric tests for the account screens reached from the loyalty screen and the settings
 * panel: forgot-to-scan claims, notifications, order history, notes on items, and saved payment
 * cards. Each test starts with signIn(), builds a screen, waits for the server's answer to reach
 * the views, and reads their text back. For the failure cases the server is put out of reach, so
 * each request gets an empty answer and the screen's error or no-data path runs.
 */
package gng.gonogomo.gonogo.mobileordering.com.flavaz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AccountScreensTest extends ServerTestBase {

    @Before
    public void signedIn() {
        signIn();
    }

    @Test
    public void forgotToScanClaimsReceiptPoints() {
        home();
        ActivityController<LoyaltyActivity> loyalty = Robolectric.buildActivity(LoyaltyActivity.class).setup();
        // 240 is the starting total; the claim below must raise it.
        waitFor(() -> text(loyalty.get(), R.id.textView_points_total).equals("240"));
        shadowOf(loyalty.get()).clickMenuItem(R.id.forgot_to_scan);
        Intent next = shadowOf(loyalty.get()).getNextStartedActivity();
        ForgotToScanActivity claim = Robolectric.buildActivity(ForgotToScanActivity.class, next).setup().get();

        Spinner spinner = claim.findViewById(R.id.spinner_location);
        // Four entries, with the first location at position 1; position 0 stays selected until a
        // pick, which is why the first submit shows "No Selection!".
        assertEquals(4, spinner.getCount());
        assertEquals("Downtown - 12 Main St", spinner.getItemAtPosition(1));
        claim.findViewById(R.id.btn_submit).performClick();
        assertEquals("No Selection!", latestDialogTitle());

        spinner.setSelection(1);
        ((EditText) claim.findViewById(R.id.eT_receiptID)).setText("R-2450");
        claim.findViewById(R.id.btn_submit).performClick();
        // latestDialogTitle gives null while the latest dialog has no title view, so the literal
        // is the one whose equals is called.
        waitFor(() -> "Success!".equals(latestDialogTitle()));
        assertEquals("24 points added successfully.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // Pausing and resuming makes the loyalty screen read the total again: 240 + 24 = 264.
        loyalty.pause().resume();
        waitFor(() -> text(loyalty.get(), R.id.textView_points_total).equals("264"));
    }

    @Test
    public void notificationsListTheUsersMessages() {
        NotificationsActivity screen = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.lv_notifications);
        // The adapter is checked for null before the three messages are counted, since the list
        // may not have one yet.
        waitFor(() -> list.getAdapter() != null && list.getCount() == 3);
        // Calling getView with no recycled view builds the first row on its own, which is enough
        // to read its texts without laying out the list.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Your Free Fries offer expires Sunday.", ((TextView) first.findViewById(R.id.textView_notification)).getText().toString());
        assertEquals("2024-05-10 12:00:00", ((TextView) first.findViewById(R.id.textView_date)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.textView_no_data).getVisibility());
    }

    // with no answer there is nothing to list: the no-data views show instead
    @Test
    public void notificationsWithoutAnswerShowNoData() {
        String server = System.getProperty("ordering.server");
        // Nothing answers on port 1 of the loopback address, and serverUrl sends every request
        // there, so each callback gets "".
        System.setProperty("ordering.server", "http://127.0.0.1:1");
        try {
            NotificationsActivity screen = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
            waitFor(() -> screen.findViewById(R.id.textView_no_data).getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.imageView_no_data).getVisibility());
            assertEquals(View.GONE, screen.findViewById(R.id.lv_notifications).getVisibility());
        } finally {
            // Puts the former address back so the tests that follow reach the server again.
            System.setProperty("ordering.server", server);
        }
    }

    // flat rows are grouped per order, newest first, with each item's modifiers nested and indented
    @Test
    public void orderHistoryGroupsOrdersNewestFirst() {
        OrderHistoryActivity screen = Robolectric.buildActivity(OrderHistoryActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Five rows: two order headers and three item rows, two of which belong to the older
        // order.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 5; i++) rows.add(rowText(list, i));

        assertEquals("Ordered: 05/10/2024 | Harbor", rows.get(0));
        // A modifier sits under its item on a new line, indented by four spaces.
        assertEquals("Poke Bowl | Protein\n    Salmon | Sauce on the side", rows.get(1));
        assertEquals("Ordered: 05/03/2024 | Downtown", rows.get(2));
        // The older order's two item rows are compared after sorting, so the test doesn't depend
        // on their order; the trailing empty field means the fries row shows no comment.
        assertEquals(List.of("Classic Burger | Cheddar\n2 Add Bacon | No onions", "Fries | Large Fries | "),
                rows.subList(3, 5).stream().sorted().collect(java.util.stream.Collectors.toList()));
        assertEquals(View.GONE, screen.findViewById(R.id.textView_no_data).getVisibility());
    }

    // a failed pull hides the loading dialog and says so; a sub-order sent without its item row adds no row
    @Test
    public void orderHistoryFailedPullAndSubOrderWithoutItem() throws Exception {
        // Builds the screen while the server is out of reach, then waits until the first shown
        // dialog, the loading one, is no longer showing.
        OrderHistoryActivity screen = unreachable(() -> Robolectric.buildActivity(OrderHistoryActivity.class).setup().get(),
                () -> !ShadowDialog.getShownDialogs().get(0).isShowing());
        assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // The private handler is called by reflection so a hand-made answer can be fed in without
        // the server.
        Method answer = OrderHistoryActivity.class.getDeclaredMethod("queryResponseHandler", String.class);
        answer.setAccessible(true);
        String row = "{\"orderID\":\"7\",\"orderDateTime\":\"2024-05-01 12:00:00\",\"loc_shortName\":\"Harbor\",";
        // Both rows belong to order 7: sub-order 7-1 is an item row (isModifier 0), and 7-2 is a
        // modifier row whose sub-order has no item row.
        answer.invoke(screen, "{\"msg\":\"success\",\"desc\":[" + row + "\"subOrderID\":\"7-1\",\"isModifier\":\"0\",\"item\":\"Taco\"},"
                + row + "\"subOrderID\":\"7-2\",\"isModifier\":\"1\",\"item\":\"Salsa\"}]}");
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // One header plus the Taco row makes 2.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Taco |  | ", rowText(list, 1));
    }

    @Test
    public void noteOnCartItemSurvivesRecreation() {
        CustomObjects.MenuItem item = new CustomObjects.MenuItem();
        item.setComment("Extra napkins");
        ArrayList<CustomObjects.MenuItem> line = new ArrayList<>();
        line.add(item);
        // The empty list at index 0 makes selPosition 1 point at the line holding the item; the
        // note is read from and written to that line.
        AppApplication.finalOrderArray.add(new ArrayList<>());
        AppApplication.finalOrderArray.add(line);

        ActivityController<NotesActivity> notes = Robolectric.buildActivity(NotesActivity.class,
                new Intent().putExtra("selPosition", 1)).setup();
        assertEquals("Extra napkins", ((EditText) notes.get().findViewById(R.id.editText_notes)).getText().toString());
        ((EditText) notes.get().findViewById(R.id.editText_notes)).setText("Extra napkins, no straw");
        // recreate destroys and rebuilds the screen, so this checks that the edited text comes
        // back rather than the item's stored comment.
        notes.recreate();

        EditText note = notes.get().findViewById(R.id.editText_notes);
        assertEquals("Extra napkins, no straw", note.getText().toString());
        notes.get().findViewById(R.id.button_addNote).performClick();
        // The button writes to the very item object placed in the order array, so the new note
        // shows on item itself.
        assertEquals("Extra napkins, no straw", item.getComment());
        assertEquals("Note updated!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    // without a cart position the item being built gets the note; double quotes go, the length is capped
    @Test
    public void noteRules() {
        SelectOptionsActivity.currMenuItem = new CustomObjects.MenuItem();
        // No selPosition extra here, so the note goes to SelectOptionsActivity.currMenuItem; the
        // screen is also recreated once before use.
        NotesActivity notes = Robolectric.buildActivity(NotesActivity.class).setup().recreate().get();
        EditText note = notes.findViewById(R.id.editText_notes);

        note.setText("Say \"hi\" to Jo's team");
        notes.findViewById(R.id.button_addNote).performClick();
        // The double quotes are dropped and the apostrophe is kept.
        assertEquals("Say hi to Jo's team", SelectOptionsActivity.currMenuItem.getComment());

        // 50 characters are typed, and the field keeps at most localNotesCharLength of them.
        note.setText("0123456789012345678901234567890123456789abcdefghij");
        assertEquals(Helpers.localNotesCharLength, note.getText().length());
        shadowOf(notes).clickMenuItem(R.id.save);
        // Saving from the menu's save item stores the first 44 characters: 0 to 9 four times, then
        // abcd.
        assertEquals("0123456789012345678901234567890123456789abcd", SelectOptionsActivity.currMenuItem.getComment());
    }

    @Test
    public void paymentsListAndRemoveSavedCards() {
        PaymentsActivity screen = Robolectric.buildActivity(PaymentsActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.lv_payments);
        // The signed-in user starts with two saved cards.
        waitFor(() -> list.getCount() == 2);
        assertEquals("VISA ending in 4242\nExp 12/30", paymentRow(list, 0));

        // Removing row 0 drops the VISA card, which moves the MasterCard up to position 0.
        list.getAdapter().getView(0, null, list).findViewById(R.id.button_payment_remove).performClick();
        waitFor(() -> list.getCount() == 1);
        assertEquals("MASTERCARD ending in 5454\nExp 08/29", paymentRow(list, 0));

        // A newly built screen fetches again and still sees one card, so the removal holds after a
        // fresh fetch.
        ListView again = Robolectric.buildActivity(PaymentsActivity.class).setup().get().findViewById(R.id.lv_payments);
        waitFor(() -> again.getCount() == 1);
    }

    private static String paymentRow(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.textView_payment_desc)).getText().toString();
    }

    // a header row as "title | subtitle", an item row as "item | modifiers | comment"
    private static String rowText(RecyclerView list, int position) {
        // The cast lets the test create and bind a holder itself for any position, without the
        // RecyclerView laying out rows.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        View v = holder.itemView;
        // A row that has the section title view is read as a header; any other row is read as an
        // item row.
        if (v.findViewById(R.id.textView_section_title) != null) {
            return texts(v, R.id.textView_section_title, R.id.textView_section_subtitle);
        }
        return texts(v, R.id.textView_child_item, R.id.textView_child_modifiers, R.id.textView_child_comment);
    }

    private static String texts(View row, int... ids) {
        List<String> out = new ArrayList<>();
        for (int id : ids) {
            TextView t = row.findViewById(id);
            // A hidden view counts as an empty field, so every row of a kind has the same number
            // of separators.
            out.add(t.getVisibility() == View.VISIBLE ? t.getText().toString() : "");
        }
        return String.join(" | ", out);
    }

    private static String latestDialogTitle() {
        Dialog d = ShadowDialog.getLatestDialog();
        // This is appcompat's alert title view; a dialog without it, such as a progress dialog,
        // gives null.
        TextView title = d.findViewById(androidx.appcompat.R.id.alertTitle);
        return title == null ? null : title.getText().toString();
    }
}
