/*
 * Exercises the HznCalls network calls against the ServerTestBase server, one flow per test after
 * signIn. The flows cover order totals, promo checks, order creation and payment; the user's
 * offers and the messages Helpers builds for the invalid ones; contact data and JWT refresh; and a
 * refused card removal. Each asynchronous call is wrapped in await with its callback, and data is
 * applied where the result is read as a map of fields.
 */
package gng.gonogomo.gonogo.mobileordering.com.flavaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HznCallsTest extends ServerTestBase {

    /**
     * Builds one cart line with the keys the order maps carry: name, price_per_unit as a decimal
     * price, and quantity.
     */
    private static HashMap<String, Object> item(String name, double price, int quantity) {
        HashMap<String, Object> item = new HashMap<>();
        item.put("name", name);
        item.put("price_per_unit", price);
        item.put("quantity", quantity);
        return item;
    }

    @Test
    public void checkoutTotalsPromoOrderAndPayment() {
        signIn();
        HashMap<String, Object> order = new HashMap<>();
        order.put("locationId", "101");
        order.put("orderTypeId", "1");
        order.put("lineItems", new ArrayList<>(List.of(item("Taco", 8.5, 2))));
        HashMap<String, Object> totals = data(await(cb -> HznCalls.fetchOrderTotals(order, cb::accept)));
        // 8.5 × 2 = 17.00 comes back as 1700, so amounts are compared in cents.
        assertEquals(1700, totals.get("subtotal"));
        assertEquals(1828, totals.get("total"));

        order.put("promoCode", "HARBOR2");
        // HARBOR2 is refused with _success false, and Helpers.getInvalidPromoMessage turns the raw
        // _error into the message the user sees.
        HashMap<String, Object> refused = await(cb -> HznCalls.checkPromoCode(order, cb::accept));
        assertEquals(false, refused.get("_success"));
        assertEquals("The promo code could not be applied to your order because it is not valid at this location.",
                Helpers.getInvalidPromoMessage((String) refused.get("_error")));
        order.put("promoCode", "SAVE10");
        // The accepted code gives a discount of 170, a tenth of the 1700 subtotal.
        assertEquals(170, data(await(cb -> HznCalls.checkPromoCode(order, cb::accept))).get("discount"));

        // Noon on tomorrow's UTC date, formatted as yyyy-MM-dd HH:mm:ss, keeps the scheduled time
        // in the future whenever the test runs.
        order.put("scheduledTime", java.time.LocalDate.now(java.time.ZoneOffset.UTC).plusDays(1) + " 12:00:00");
        HashMap<String, Object> created = data(await(cb -> HznCalls.createOrder(order, cb::accept)));
        assertEquals(1645, created.get("balanceDue"));

        HashMap<String, Object> pay = new HashMap<>();
        pay.put("methodID", "502");
        // The created order's id ties the payment to it; paying with method 502 leaves the status
        // paid and a balance due of 0.
        HashMap<String, Object> paid = data(await(cb -> HznCalls.sendPayment(pay, (String) created.get("id"), cb::accept)));
        assertEquals("paid", paid.get("status"));
        assertEquals(0, paid.get("balanceDue"));
    }

    @Test
    public void userOffersComeValidFirstWithTheReasonTheOthersFail() {
        signIn();
        ArrayList<HashMap<String, Object>> items = new ArrayList<>(List.of(item("Fries", 2.99, 1)));
        // The three offers come back with the valid one first. The two invalid ones carry reasons
        // that getInvalidRewardMessage turns into text: a minimum total that a 2.99 cart does not
        // meet, and a location restriction.
        ArrayList<CustomObjects.UserOffer> offers = await(cb -> HznCalls.fetchUserOffers("1", "101", items, cb::accept));
        assertEquals(3, offers.size());
        assertEquals("Free Fries", offers.get(0).getDescription());
        assertTrue(offers.get(0).isValid());
        assertEquals("The $3 Off $20 reward cannot be applied because your order does not meet the minimum required total of $20.00.",
                Helpers.getInvalidRewardMessage(offers.get(1)));
        assertEquals("The Harbor 15% Off reward cannot be applied because it is not valid at this location.",
                Helpers.getInvalidRewardMessage(offers.get(2)));
    }

    @Test
    public void contactDataAndTokenRefresh() {
        signIn();
        HashMap<String, Object> contact = await(cb -> HznCalls.fetchUserContactData(cb::accept));
        assertEquals("Jamie Rivera", contact.get("orderName"));
        assertEquals("8135550123", contact.get("callBackNum"));

        // Both tokens are kept so the old refresh token can be put back after a successful
        // refresh. The server then refuses it as used, and an empty refresh token also makes
        // refreshJWT report false.
        String oldToken = Helpers.jwt.getToken();
        String oldRefresh = Helpers.jwt.getRefreshToken();
        assertTrue(await(cb -> HznCalls.refreshJWT(cb::accept)));
        assertNotEquals(oldToken, Helpers.jwt.getToken());
        Helpers.jwt.setRefreshToken(oldRefresh);
        assertFalse("a used refresh token is refused", await(cb -> HznCalls.refreshJWT(cb::accept)));
        Helpers.jwt.setRefreshToken("");
        assertFalse(await(cb -> HznCalls.refreshJWT(cb::accept)));
    }

    // listing and removing cards goes through the payments screen (AccountScreensTest); here the index past the list
    @Test
    public void removingACardPastTheListIsRefused() {
        signIn();
        assertTrue(await(cb -> HznCalls.fetchPaymentMethods(cb::accept)));
        // With two saved cards loaded, index 2 is one past the last, so the call reports false and
        // the list keeps both entries.
        assertFalse(await(cb -> HznCalls.removePaymentMethodFromList(2, cb::accept)));
        assertEquals(2, Helpers.paymentArray.size());
    }
}
