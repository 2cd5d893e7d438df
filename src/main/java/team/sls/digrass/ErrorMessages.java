/*
 * Turns a Check error into user-facing text by its code, using localized strings. Codes 1 to 9 and
 * 11 to 13 have their own text, with 11 and 12 sharing one. Any other code, such as 10, shows
 * err.toString().
 */
package team.sls.digrass;

import android.content.Context;

import app.crypto.Check;

public class ErrorMessages {
    private Context context;

    public ErrorMessages(Context context) {
        this.context = context;
    }

    public String getErrorMessage(Check err) {
        // Default for codes that are not listed below.
        String message = err.toString();
        // Codes 8, 11 and 12 are also the ones ActivityMain treats as critical. For those it shows
        // its banner instead of this text.
        switch (err.code) {
            case 1:
                message = context.getString(R.string.errorNoSuchUser);
                break;
            case 2:
                message = context.getString(R.string.accountAlreadyExists);
                break;
            case 3:
                message = context.getString(R.string.wrongOtp);
                break;
            case 4:
                message = context.getString(R.string.cantSendOtp);
                break;
            case 5:
                message = context.getString(R.string.otpTimeout);
                break;
            case 6:
                message = context.getString(R.string.otpOften);
                break;
            case 7:
                message = context.getString(R.string.wrongUserSignature);
                break;
            case 8:
                message = context.getString(R.string.serverBusy);
                break;
            case 9:
                message = context.getString(R.string.wrongAmount);
                break;
            case 13:
                message = context.getString(R.string.tooLargeRequest);
                break;
            case 11:
            case 12:
                message = context.getString(R.string.synchronizationError);
                break;
        }
        return message;
    }
}
