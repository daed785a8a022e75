/*
 * Wraps a DatePicker, looked up by id once the layout is inflated, and keeps two calendars.
 * setTime seeds the picker from a millisecond time, and every later change in the picker copies
 * its year, month and day into the second calendar, which getDateSelected returns. Call setTime
 * and getDateSelected only after onFinishInflate, because the picker and calendars are null until
 * then.
 */
package gng.gonogomo.gonogo.mobileordering.com.flavaz;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import java.util.Calendar;

public class DialogDatePickerView extends LinearLayout implements DatePicker.OnDateChangedListener {

    private Calendar mInputCalendar;
    private Calendar mCurrentCalendar;

    private DatePicker mDatePicker;

    public DialogDatePickerView(Context context) {
        super(context);
    }

    public DialogDatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialogDatePickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mDatePicker = findViewById(R.id.date_picker);
        // Both calendars start at the inflation moment, so any field the picker never sets keeps
        // that value. This covers hour, minute and second.
        mInputCalendar = Calendar.getInstance();
        mCurrentCalendar = Calendar.getInstance();
    }

    /**
     * Prefills the picker with the given time in milliseconds.
     */
    public void setTime(long time) {
        mInputCalendar.setTimeInMillis(time);
        updateUI();
    }

    private void updateUI() {
        int year = mInputCalendar.get(Calendar.YEAR);
        int month = mInputCalendar.get(Calendar.MONTH);
        int day = mInputCalendar.get(Calendar.DAY_OF_MONTH);
        // Passing this as the listener routes every later user change through onDateChanged.
        mDatePicker.init(year, month, day, this);
        // Copies the seeded date at once, so getDateSelected matches setTime even if the user
        // never touches the picker.
        verifyInputDateTime();
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        verifyInputDateTime();
    }

    /**
     * Copies the picker's date into the current calendar.
     */
    private void verifyInputDateTime() {
        // Only year, month and day are copied, so the returned millis carry the time of day from
        // when the view was inflated, not from setTime.
        mCurrentCalendar.set(Calendar.YEAR, mDatePicker.getYear());
        mCurrentCalendar.set(Calendar.MONTH, mDatePicker.getMonth());
        mCurrentCalendar.set(Calendar.DAY_OF_MONTH, mDatePicker.getDayOfMonth());
    }

    /**
     * The date the picker shows, preset by setTime or picked.
     */
    public long getDateSelected() {
        // Without setTime or any change, this is the inflation time, which is today's date.
        return mCurrentCalendar.getTimeInMillis();
    }
}
