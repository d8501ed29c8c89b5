/*
 * Shows a date-only picker seeded from a Date or a Calendar and, on OK, passes the chosen day to
 * the listener as a new GregorianCalendar. Each Show call builds and displays a new dialog and
 * returns it. Pressing Enter acts like tapping OK.
 */
package pl.com.ixvovo.xmag_common.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.DatePicker;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import pl.com.ixvovo.xmag_common.R;

public class DialogDate {
	//Interfejsy
	public interface DialogDateListener{
		void OnGetDate(GregorianCalendar calendar);
	}
	
	//Members
	private Activity           mContext;
	private DialogDateListener mListener;
	
	//CONSTRUCTORS
	public DialogDate(Activity c, DialogDateListener listener){
		mContext  = c;
		mListener = listener;
	}
	
	//METHODS
	public Dialog Show(String dialogTitle, Date date){
		// The Date overload turns the instant into a calendar in the default time zone and
		// delegates to the Calendar overload.
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		return Show(dialogTitle, calendar);
	}
	
	public Dialog Show(String dialogTitle, Calendar calendar){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		final DatePicker datePicker = new DatePicker(mContext);
		// Calendar.MONTH is zero-based, as DatePicker expects, so the month is passed through
		// without any shift.
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		datePicker.setCalendarViewShown(false);
		
		builder.setTitle(dialogTitle)
				.setView(datePicker)
				.setPositiveButton(R.string.ok, (dialog, which) -> mListener.OnGetDate(new GregorianCalendar(datePicker.getYear(),
                        datePicker.getMonth(), datePicker.getDayOfMonth())));

		// The handler is empty; pressing Cancel just dismisses the dialog and does not call the
		// listener.
		builder.setNegativeButton(R.string.cancel, (dialog, which) -> {

        });

		AlertDialog dialog = builder.show();

		// On Enter key-down this clicks the positive button and returns its result; every other
		// key returns false so normal key handling goes on.
		dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                Button okButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
                if (okButton != null) {
                    return okButton.performClick();
                }
            }
            return false;
        });

		return dialog;
	}
}
