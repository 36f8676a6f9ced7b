/*
 * Static helpers for dd/MM/yyyy dates. Two methods turn a date string into a weekday, either as a
 * Vietnamese label or as a Calendar number. Two others open Android date and time pickers that
 * write the chosen value back into a TextView, using the same date format.
 */
package vn.garritia.sdk.helpers;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

import vn.garritia.sdk.R;

public class DateTimeHelper {

    /***
     * Return day of week in Vietnamese for a date in format dd/MM/yyyy
     */
    public static String getWeekday(String date) {
        try {
            DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            Calendar calendar = Calendar.getInstance();
            // SimpleDateFormat is lenient by default, so a day of 32 rolls into the next month
            // instead of failing.
            calendar.setTime(Objects.requireNonNull(formatter.parse(date)));
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            String[] weekdays = {"Chủ nhật", "Thứ 2", "Thứ 3", "Thứ 4", "Thứ 5", "Thứ 6", "Thứ 7"};
            // DAY_OF_WEEK runs from 1 for Sunday to 7; for example, 2 (Monday) gives index 1, "Thứ
            // 2".
            return weekdays[dayOfWeek - 1];
        } catch (Exception e) {
            // A null or unparseable input returns this fixed fallback label.
            return "Lỗi";
        }
    }

    /***
     * Return day of week as a number for a date in format dd/MM/yyyy
     */
    public static int getWeekdayInt(String date) {
        try {
            DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(Objects.requireNonNull(formatter.parse(date)));
            return calendar.get(Calendar.DAY_OF_WEEK); // Calendar.SUNDAY = 1
        } catch (Exception e) {
            // On failure this returns 1, the same value as Sunday, so callers cannot tell a
            // failure from a Sunday.
            return 1;
        }
    }

    /***
     * Show DatePickerDialog and set the selected value to the activity textView.
     */
    public static void showDatePicker(Activity activity, TextView textView) {
        Calendar calendar = Calendar.getInstance();
        String fieldValue = textView.getText().toString();

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Text containing a slash is read as day/month/year; a value that does not have three
        // numeric parts throws out of this method, because there is no try block here.
        if (fieldValue.contains("/")) {
            String[] dateParts = fieldValue.split("/");
            day = Integer.parseInt(dateParts[0]);
            // Calendar months are zero-based, so "05" becomes 4.
            month = Integer.parseInt(dateParts[1]) - 1;
            year = Integer.parseInt(dateParts[2]);
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, R.style.CustomDatePickerDialog,
                (view, year1, month1, dayOfMonth) -> {
                    // Single digits are zero-padded: day 7 in month index 2 gives "07/03/"
                    // followed by the year.
                    String dayStr = dayOfMonth < 10 ? "0" + dayOfMonth : Integer.toString(dayOfMonth);
                    int currentMonth = month1 + 1;
                    String monthStr = currentMonth < 10 ? "0" + currentMonth : Integer.toString(currentMonth);
                    // Gán giá trị vào textView
                    String selectedDate = dayStr + "/" + monthStr + "/" + year1;
                    textView.setText(selectedDate);
                }, year, month, day);
        // Đặt ngày tối thiểu là hôm nay
        datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());

        // The minimum date set above comes from the unchanged current-time calendar, so a
        // prefilled date in the past lies below it.
        datePickerDialog.show();
    }

    /***
     * TimePickerDialog, set the selected value to the activity textView.
     */
    public static void showTimePicker(Activity activity, TextView textView) {
        Calendar calendar = Calendar.getInstance();
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        final int minute = calendar.get(Calendar.MINUTE);

        // The dialog opens at the current time in 24-hour mode and ignores the field's text;
        // Locale.ROOT keeps the digits ASCII, so 9 and 5 become "09:05".
        TimePickerDialog timePickerDialog = new TimePickerDialog(activity, (view, hourOfDay, minute1) ->
                // Gán giá trị vào textView
                textView.setText(String.format(Locale.ROOT, "%02d:%02d", hourOfDay, minute1)), hour, minute, true);

        timePickerDialog.show();
    }
}
