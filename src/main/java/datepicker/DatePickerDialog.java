/*
 * showPicker builds a new AlertDialog around three NumberPicker wheels on each call, using the
 * flags set beforehand. The setters only store fields, so they must be called before showPicker to
 * take effect. The year and month wheels share one listener that recomputes the day wheel's upper
 * bound. The buttons hand the result to the single listener given at construction.
 */
package datepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * A dialog of three wheels, year, month and day, starting at today. 确定 reports the date as
 * yyyy-MM-dd with longTerm = false; with long-term enabled, 长期 reports longTerm = true.
 */
public class DatePickerDialog {

    public interface OnDateSelectedListener {
        void onDateSelected(String dateChooseString, boolean longTerm);
    }

    private final Context context;
    private final OnDateSelectedListener listener;
    /**
     * Read when each wheel is built and again whenever the day wheel's range is reset.
     */
    private boolean scrollLoop;
    private boolean longTermEnabled;
    private String titleText;

    public DatePickerDialog(Context context, OnDateSelectedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Whether each wheel wraps from its last value to its first. */
    public void setScrollLoop(boolean scrollLoop) {
        this.scrollLoop = scrollLoop;
    }

    public void setLongTermEnabled(boolean longTermEnabled) {
        this.longTermEnabled = longTermEnabled;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    /**
     * The wheels open at today's date, and the day wheel starts capped at the current month's
     * length, for example 30 in a 30-day month.
     */
    public void showPicker() {
        Calendar today = Calendar.getInstance();
        final NumberPicker year = wheel(1900, 2100, today.get(Calendar.YEAR));
        final NumberPicker month = wheel(1, 12, today.get(Calendar.MONTH) + 1);
        final NumberPicker day = wheel(1, today.getActualMaximum(Calendar.DAY_OF_MONTH), today.get(Calendar.DAY_OF_MONTH));
        // The day wheel ends at the last day of the chosen month.
        NumberPicker.OnValueChangeListener fitDays = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Calendar c = Calendar.getInstance();
                // clear drops the time of day and any leftover fields, so only year, month and day
                // 1 are set. Calendar months are zero-based, hence the minus one.
                c.clear();
                c.set(year.getValue(), month.getValue() - 1, 1);
                // Choosing February gives 29 in 2024 and 28 in 2023. NumberPicker moves a selected
                // day above the new maximum down to that maximum.
                day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
                // Set again because setMaxValue recomputes the wrap flag on its own.
                day.setWrapSelectorWheel(scrollLoop);
            }
        };
        year.setOnValueChangedListener(fitDays);
        month.setOnValueChangedListener(fitDays);

        LinearLayout wheels = new LinearLayout(context);
        for (NumberPicker p : new NumberPicker[]{year, month, day}) {
            wheels.addView(p, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(titleText)
                .setView(wheels)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Zero-padded, so year 2024, month 3 and day 7 give 2024-03-07.
                        listener.onDateSelected(String.format(Locale.US, "%04d-%02d-%02d",
                                year.getValue(), month.getValue(), day.getValue()), false);
                    }
                })
                .setNegativeButton("取消", null);
        if (longTermEnabled) {
            builder.setNeutralButton("长期", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onDateSelected("长期", true);
                }
            });
        }
        builder.show();
    }

    private NumberPicker wheel(int min, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setWrapSelectorWheel(scrollLoop);
        // Keeps the wheel's inner text field from taking focus, so no soft keyboard opens and
        // values change only by scrolling.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }
}
