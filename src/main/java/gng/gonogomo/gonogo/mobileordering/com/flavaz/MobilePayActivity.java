package gng.gonogomo.gonogo.mobileordering.com.flavaz;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Mobile pay screen, started from the home screen's action bar. Its own flow belongs to the larger program; here it opens with its title
 * (the manifest label).
 */
public class MobilePayActivity extends AppCompatActivity {
}
