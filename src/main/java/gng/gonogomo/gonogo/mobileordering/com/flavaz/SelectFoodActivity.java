package gng.gonogomo.gonogo.mobileordering.com.flavaz;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Menu screen, opened once the order time is confirmed. The menu flow belongs to the larger
 * program; here it opens with its title and holds the state the ordering screens share.
 */
public class SelectFoodActivity extends AppCompatActivity {

    public static Boolean confirmLocationShown = false;
    // Set when the user is sent back from the menu or checkout to choose the order time again;
    // OrderTimeActivity then confirms straight to checkout.
    public static Boolean sendBackToTime = false;
    public static Integer catIdx = 0;
}
