package gng.gonogomo.gonogo.mobileordering.com.flavaz;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Terms screen, started from registration. Its own flow belongs to the larger program; here it opens with its title
 * (the manifest label).
 */
public class TermsActivity extends AppCompatActivity {
}
