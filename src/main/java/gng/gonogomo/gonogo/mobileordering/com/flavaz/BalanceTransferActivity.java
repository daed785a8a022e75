package gng.gonogomo.gonogo.mobileordering.com.flavaz;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Balance transfer screen, started from the loyalty screen. Its own flow belongs to the larger program; here it opens with its title
 * (the manifest label).
 */
public class BalanceTransferActivity extends AppCompatActivity {
}
