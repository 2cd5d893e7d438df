/*
 * Helpers for phone numbers in the +7 format: stripping input to digits, limiting an EditText to
 * phone characters, and formatting digits for display.
 */
package team.sls.customviews.util;

import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.widget.EditText;

public class PhoneUtils {
    public static String digitsOnly(String input){
        // Removes every non-digit character. Input must not be null.
        return input.replaceAll("\\D+","");
    }

    public static void setupPhoneInput(EditText editText){
        // Only digits, space, parentheses and hyphen can be typed, and at most 25 characters are
        // kept.
        editText.setKeyListener(DigitsKeyListener.getInstance("0123456789 (-)"));
        editText.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(25) });
    }

    /**
     * Formats as +7 (XXX) XXX-XX-XX with non-breaking spaces. Returns an empty string when the
     * first digit is not 7, 8 or 9, including for empty input.
     */
    public static String formatPhone(String phone){
        phone = digitsOnly(phone);
        String firstDigit = "";
        if (!phone.isEmpty()) firstDigit = phone.substring(0, 1);
        switch (firstDigit){
            case "7":
            case "8":
                // A leading 7 or 8 is a prefix and is dropped, and control falls through to the
                // break. A leading 9 is kept as the first digit of the ten-digit number.
                phone = phone.substring(1);
            case "9":
                break;
            default:
                return "";
        }
        // Digits beyond ten are cut off, so the length switch below sees 0 to 10.
        if (phone.length() > 10)
            phone = phone.substring(0, 10);
        StringBuilder number = new StringBuilder(phone);
        // The cases fall through on purpose, so each length gets every separator at or before its
        // position. Inserting from the right first keeps the earlier offsets valid. Example:
        // 89161234567 becomes 9161234567, then 91612345-67, 916123-45-67, 916) 123-45-67, and
        // finally (916) 123-45-67.
        switch (phone.length()) {
            case 10:
            case 9:
                number.insert(8, "-");
            case 8:
            case 7:
                number.insert(6, "-");
            case 6:
            case 5:
            case 4:
                number.insert(3, ")\u00A0");
            case 3:
            case 2:
            case 1:
                number.insert(0, "(");
            case 0:
                break;
            default:
                return "";
        }
        // The prefix is added even at length 0, so an input of just 7 gives the prefix alone.
        number.insert(0, "+7\u00A0");
        return number.toString();
    }
}
