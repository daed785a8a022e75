package gng.gonogomo.gonogo.mobileordering.com.flavaz;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The item options screen of the larger program. Here it only opens with its title and holds the
 * menu item being built, whose note NotesActivity edits.
 */
public class SelectOptionsActivity extends AppCompatActivity {

    public static CustomObjects.MenuItem currMenuItem = new CustomObjects.MenuItem();
}
