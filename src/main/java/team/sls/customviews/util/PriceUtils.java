/*
 * Converts between decimal price strings and whole amounts in hundredths. It also filters EditText
 * input so the text stays a valid price with at most two decimals. For well-formed values,
 * parseAmount and formatAmount undo each other, as with 12.34 and 1234.
 */
package team.sls.customviews.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PriceUtils {
    /**
     * Null, empty or digitless input gives 0, and so does a number too large for a long.
     */
    public static long parseAmount(String value){
        if (value == null) return 0;
        if (value.isEmpty()) return 0;
        try {
            int decimals = 0;
            // decimals counts the dot plus the digits after it, so "12.5" gives 2 and "12." gives
            // 1.
            int idx = value.indexOf(".");
            if (idx!=-1){
                decimals = value.substring(idx).length();
            }
            // All non-digits are stripped, including the dot and any sign. Zeros are then padded
            // so the result is in hundredths: "12" becomes 1200, "12.5" becomes 1250 and "12.34"
            // stays 1234.
            value = value.replaceAll("\\D+", "");
            switch (decimals){
                case 0:
                case 1:
                    value = value+"00";
                    break;
                case 2:
                    value = value+"0";
                    break;
            }
            return Long.parseLong(value);
        } catch (Throwable e){
            return 0;
        }
    }
    /**
     * Puts a dot before the last two digits: 5 gives 0.05, 42 gives 0.42 and 12345 gives 123.45.
     */
    public static String formatAmount(long value){
        try {
            if (value < 10)
                return "0.0"+value;
            if (value < 100)
                return "0."+value;
            String amount = Long.toString(value);
            return new StringBuilder(amount).insert(amount.length() - 2, ".").toString();
        } catch (Throwable e){
            return "0.00";
        }

    }
    public static class PriceInputFilter implements InputFilter {
        /**
         * Accepts an optional integer part with no leading zero, then an optional dot with at most
         * two digits. "", "0", "12.3" and ".5" match, while "012" and "1.234" do not.
         */
        private Pattern pattern = Pattern.compile("(0|[1-9]+[0-9]*)?(\\.[0-9]{0,2})?");

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            // Builds the text the field would hold after the edit, by replacing dest between
            // dstart and dend with the inserted text.
            String result = dest.subSequence(0, dstart) + source.toString() + dest.subSequence(dend, dest.length());
            Matcher matcher = pattern.matcher(result);
            // Returning the replaced slice of dest keeps the old text, which rejects the edit.
            // Returning null lets the edit through unchanged.
            if (!matcher.matches()) return dest.subSequence(dstart, dend);
            return null;
        }
    }
}
