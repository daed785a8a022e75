/*
 * Turns lists of parsed server maps into card and offer objects, one per map and in the same
 * order, and makes random strings for request ids.
 */
package gng.gonogomo.gonogo.mobileordering.com.flavaz;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds app objects from the HashMaps Helpers.breakJsonArray makes of server answers, and random
 * request ids.
 */
public class CreateObjects {

    private static final String RANDOM_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();

    /**
     * Each character is drawn on its own from 62 letters and digits by one shared SecureRandom.
     * Length 8 gives 62^8, about 2.2e14, possible strings; length 0 gives ""; a negative length
     * throws.
     */
    public static String createRandomStr(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }

    public static ArrayList<CustomObjects.CreditCard> createCreditCards(ArrayList<HashMap<String, Object>> pays) {
        ArrayList<CustomObjects.CreditCard> cards = new ArrayList<>();
        // An empty list gives an empty result, and a null list throws NullPointerException.
        for (HashMap<String, Object> pay : pays) {
            cards.add(new CustomObjects.CreditCard(pay));
        }
        return cards;
    }

    public static ArrayList<CustomObjects.UserOffer> createUserOffers(ArrayList<HashMap<String, Object>> offers) {
        ArrayList<CustomObjects.UserOffer> userOffers = new ArrayList<>();
        for (HashMap<String, Object> offer : offers) {
            userOffers.add(new CustomObjects.UserOffer(offer));
        }
        return userOffers;
    }
}
