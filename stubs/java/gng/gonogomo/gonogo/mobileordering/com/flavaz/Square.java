package gng.gonogomo.gonogo.mobileordering.com.flavaz;

import android.os.Handler;
import android.os.Looper;

// Stand-in for the Square card-on-file lookup, a billing service that can't be reached here: it
// answers on the main thread, like a network reply, with no saved cards (Helpers.paymentArray stays empty).
public class Square {

    public static void fetchSquareCards(final Helpers.BoolCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Helpers.paymentArray.clear();
            callback.onReturn(true);
        });
    }
}
