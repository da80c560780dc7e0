package sfm.android.widgets;

import android.content.DialogInterface;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

/**
 * A date picker whose second button clears the date: the OnDateClearedListener is told, and no
 * date is set.
 */
public class ClearableDatePickerDialog extends DatePickerDialog {

    private OnDateClearedListener onDateClearedListener;

    /**
     * Told when the user clears the date.
     */
    public interface OnDateClearedListener {
        void onDateCleared(ClearableDatePickerDialog datePickerDialog);
    }

    public ClearableDatePickerDialog() {
        setCancelText("Καθαρισμός");
    }

    public void setOnDateClearedListener(OnDateClearedListener onDateClearedListener) {
        this.onDateClearedListener = onDateClearedListener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (onDateClearedListener != null) {
            onDateClearedListener.onDateCleared(this);
        }
    }
}
