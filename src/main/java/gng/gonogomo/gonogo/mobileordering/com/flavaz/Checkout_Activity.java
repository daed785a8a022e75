package gng.gonogomo.gonogo.mobileordering.com.flavaz;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Checkout screen. The checkout and payment flow belongs to the larger program; here it opens
 * with its title and holds the checkout state the other screens and Helpers read.
 */
public class Checkout_Activity extends AppCompatActivity {

    public static String trackingURL = "";
    public static CustomObjects.CustomerInfo savedCustomerInfo = new CustomObjects.CustomerInfo();
    public static CustomObjects.CustomTender selectedTender = new CustomObjects.CustomTender();
    public static CustomObjects.CreditCard giftCard = new CustomObjects.CreditCard();
    public static CustomObjects.CreditCard selectedCard = new CustomObjects.CreditCard();
    public static String giftCardBalance = "";
    public static ArrayList<CustomObjects.UserOffer> userOffers = new ArrayList<>();
    public static String lastDiscountName = "";
    public static CustomObjects.Reward activeReward = new CustomObjects.Reward();
    public static CustomObjects.Tip selectedTip = new CustomObjects.Tip();
    public static String promoCodeInput = "";
    public static Boolean ticketLocked = false;
    public static Boolean futureTimeConfirmed = false;
    public static Boolean waitingOnSquare = false;

    /**
     * A cash order is paid at the register.
     */
    public static boolean isCashOrder() {
        return selectedTender.getType().equals("cash");
    }
}
