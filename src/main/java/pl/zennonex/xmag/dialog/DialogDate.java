/*
 * Shows a date picker and passes the chosen day to the listener as a GregorianCalendar. The Date
 * overload wraps the date in a calendar and delegates to the Calendar overload, which builds and
 * shows the dialog.
 */
package pl.zennonex.xmag.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import pl.zennonex.xmag.R;

public class DialogDate
{
    public interface DialogDateListener
    {
        void OnGetDate(GregorianCalendar date);
    }

    private Context mContext;
    private DialogDateListener mListener;

    public DialogDate(Context context, DialogDateListener listener)
    {
        mContext = context;
        mListener = listener;
    }

    public void Show(String title, Date date)
    {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date);

        Show(title, calendar);
    }

    public void Show(String title, Calendar calendar)
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);

        final DatePicker dateView = new DatePicker(mContext);
        // Only year, month and day are copied, and both APIs count months from 0; the time of day
        // is dropped.
        dateView.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        // Hides the calendar view part of the picker.
        dateView.setCalendarViewShown(false);

        // The result is a new calendar at midnight of the picked day, e.g. picking 5 March gives
        // year, month index 2, day 5, 00:00.
        alertDialog.setTitle(title).setView(dateView).setPositiveButton(R.string.ok, (dialog, which) -> mListener.OnGetDate(new GregorianCalendar(dateView.getYear(), dateView.getMonth(), dateView.getDayOfMonth())));
        // The empty handler makes cancel simply close the dialog without calling the listener.
        alertDialog.setNegativeButton(R.string.cancel, (dialog, which) -> {
        });

        final AlertDialog dialog = alertDialog.show();
        // Enter on key-down presses OK, so the picked date reaches the listener as it would on a
        // tap.
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                if (b != null){
                    return b.performClick();
                }else{
                    return false;
                }
            }else{
                return false;
            }
        });
    }
}
