package gng.gonogomo.gonogo.mobileordering.com.flavaz;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Rewards screen, started from the loyalty screen (or the home panel without loyalty). Its flow
 * belongs to the larger program; here it opens with its title (the manifest label).
 */
public class RewardsActivity extends AppCompatActivity {
}
