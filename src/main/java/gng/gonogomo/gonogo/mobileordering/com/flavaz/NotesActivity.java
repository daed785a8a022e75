package gng.gonogomo.gonogo.mobileordering.com.flavaz;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

// *******************************************************************************
// notes
// *******************************************************************************
public class NotesActivity extends AppCompatActivity {

    // *******************************************************************************
    // Assets

    // position index variables
    private Integer posIdx = 0;

    // layout objects
    private CustomObjects.MenuItem currMenuItem = new CustomObjects.MenuItem();
    private EditText editText_notes;
    private ProgressDialog mDialog;

    // *******************************************************************************
    // on create activity...
    // *******************************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get passed menu item
        currMenuItem = SelectOptionsActivity.currMenuItem;

        // currMenuItem now refers to the same object as SelectOptionsActivity.currMenuItem, not a
        // copy, so setComment below edits that object.
        setContentView(R.layout.activity_notes);

        // if we made it here, set dialog
        mDialog = new ProgressDialog(NotesActivity.this);
        mDialog.setMessage("Loading...");
        mDialog.setCancelable(false);
        mDialog.setIndeterminate(true);
        mDialog.show();

        // labels
        editText_notes = findViewById(R.id.editText_notes);

        // buttons
        Button button_addNote = findViewById(R.id.button_addNote);
        button_addNote.getBackground().setColorFilter(Helpers.localButtonBackgroundColor, PorterDuff.Mode.SRC_IN);

        // init comments string
        String currComments = "";

        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                // 999 marks a new item whose note goes on currMenuItem. Any other value is an
                // index into AppApplication.finalOrderArray, whose first entry holds the comment.
                posIdx = 999;
                currComments = currMenuItem.getComment();

            } else {
                posIdx = extras.getInt("selPosition");
                currComments = AppApplication.finalOrderArray.get(posIdx).get(0).getComment();
            }
        } else {
            // On recreation the index comes back from the saved bundle under the same key.
            posIdx = (Integer) savedInstanceState.getSerializable("selPosition");
            currComments = posIdx == 999 ? currMenuItem.getComment() : AppApplication.finalOrderArray.get(posIdx).get(0).getComment();
        }

        // set limit on notes input to length avail on POS DB
        InputFilter[] filterArray = new InputFilter[1];
        // Filters also apply to setText, so an existing comment longer than the limit is shown cut
        // to Helpers.localNotesCharLength.
        filterArray[0] = new InputFilter.LengthFilter(Helpers.localNotesCharLength);
        editText_notes.setFilters(filterArray);

        // show the current comments
        editText_notes.setText(currComments);

        // The button and the save menu item run the same save logic. Change both together.
        button_addNote.setOnClickListener(view -> {

            // remove any quote characters from the note
            String note = editText_notes.getText().toString();
            // Only double quotes are removed, e.g. Say "hi" becomes Say hi. Single quotes are
            // kept.
            note = note.replaceAll("\"", "");

            // store note to item on adapter
            if (posIdx == 999) {
                // new product
                currMenuItem.setComment(note);
            } else {
                // else, existing product
                AppApplication.finalOrderArray.get(posIdx).get(0).setComment(note);
            }

            /* alert dialog */
            AlertDialog alertDialog;
            AlertDialog.Builder alert = new AlertDialog.Builder(NotesActivity.this);
            alert.setTitle("Success");
            alert.setMessage("Note updated!");
            alert.setCancelable(true);

            // if it's done set button to ok
            alert.setPositiveButton("Ok", (dialog, whichButton) -> {

                // cancel
                dialog.cancel();

                // finish activity
                finish();
            });
            alertDialog = alert.create();
            // The alert can be cancelled, which leaves the screen open. The note is already saved
            // by then.
            alertDialog.show();

        });

        // hide loading
        mDialog.hide();
    }

    // *******************************************************************************
    // save the position index that onCreate reads back on recreation
    // *******************************************************************************
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("selPosition", posIdx);
    }

    // *******************************************************************************
    // on destroy activity...
    // *******************************************************************************
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDialog.dismiss();
    }

    // *******************************************************************************
    // action bar button...
    // *******************************************************************************
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_save, menu);
        return true;
    }

    // *******************************************************************************
    // hardware back button...
    // *******************************************************************************
    @Override
    public void onBackPressed() {

        // Back leaves without saving any unsaved text.
        finish();
    }

    // *******************************************************************************
    // action bar item selected...
    // *******************************************************************************
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Same save as the button handler above.
        if (item.getItemId() == R.id.save) {
            String note = editText_notes.getText().toString();
            note = note.replaceAll("\"", "");

            // store note to item on adapter
            if (posIdx == 999) {
                // new product
                currMenuItem.setComment(note);
            } else {
                // else, existing product
                AppApplication.finalOrderArray.get(posIdx).get(0).setComment(note);
            }

            /* alert dialog */
            AlertDialog alertDialog;
            AlertDialog.Builder alert = new AlertDialog.Builder(NotesActivity.this);
            alert.setTitle("Success");
            alert.setMessage("Note updated!");
            alert.setCancelable(true);

            // if it's done set button to ok
            alert.setPositiveButton("Ok", (dialog, whichButton) -> {

                // cancel
                dialog.cancel();

                // finish activity
                finish();
            });
            alertDialog = alert.create();
            alertDialog.show();
        }
        return super.onOptionsItemSelected(item);
    }

}
