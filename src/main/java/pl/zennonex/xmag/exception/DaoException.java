/*
 * Wraps data-access failures in one checked exception that carries an error category, a display
 * message and a numeric code. The three-argument constructor builds the message, looking up server
 * error codes in SerwerGtCommands.SGT_ERRORS. The IOException constructor maps socket failures to
 * COMMUNICATION_ERROR through it, while the plain Exception constructor only copies the cause's
 * message and stack trace.
 */
package pl.zennonex.xmag.exception;

import android.content.Context;

import java.io.IOException;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.dbaccess.SerwerGtCommands;
import pl.zennonex.xmag.util.LogUtils;

public class DaoException extends Exception {

    private ErrorType mErrorType;
    private String mErrorMessage;
    private int mErrorCode;

    public ErrorType getError() {
        return mErrorType;
    }

    @Override public String getMessage() {
        return mErrorMessage;
    }

    public int getErrorCode() {return mErrorCode;}

    @Override public String toString() {
        return mErrorMessage;
    }

    public enum ErrorType {
        SUBIEKT_SGT_ERROR, CONNECTION_ERROR, COMMUNICATION_ERROR, IO_TIMEOUT_ERROR, PARSE_ERROR, DATABASE_ERROR
    }

    /**
     * The error type stays null and the code stays 0 here, so getError returns null for exceptions
     * built this way.
     */
    public DaoException(Exception e) {
        super(e);
        mErrorMessage = e.getMessage();
        this.setStackTrace(e.getStackTrace());
    }

    public DaoException(IOException e, Context context) {
        // A broken pipe ("EPIPE" in the exception text) gets a localized interrupted-by-server
        // note instead of the raw exception text; the code is always 0.
        this(ErrorType.COMMUNICATION_ERROR, e.toString().contains("EPIPE") ?
                context.getString(R.string.server_communication_error) + " " + context.getString(R.string.communication_interrupted_by_server) :
                context.getString(R.string.server_communication_error) + " " + e.toString(), 0);
    }

    public DaoException(ErrorType errorType, String errorMessage, int errorCode) {
        if (errorType == ErrorType.SUBIEKT_SGT_ERROR) {
            // Codes 0, negative codes and codes at or past the table length are unknown: they are
            // logged, and the raw message is appended to the prefix with no space or quotes. Known
            // codes use their table text, and codes 10 and 21 also append the caller's message:
            // code 10 with "X" gives the prefix, a quote, the table text, a space, X and a closing
            // quote.
            if (errorCode > 0 && errorCode < SerwerGtCommands.SGT_ERRORS.length) {
                if (errorCode == 10 || errorCode == 21)
                    mErrorMessage = "Komunikat serwera terminali: \"" + SerwerGtCommands.SGT_ERRORS[errorCode] + " " + errorMessage + "\"";
                else
                    mErrorMessage = "Komunikat serwera terminali: \"" + SerwerGtCommands.SGT_ERRORS[errorCode] + "\"";
            }
            else {
                LogUtils.LOGD("XMAG", "Uwaga! Nieznany kod błędu [" + errorCode + "] dla błędu o treści [" + errorMessage + "].");
                mErrorMessage = "Komunikat serwera terminali:" + errorMessage;
            }
        }
        else
            mErrorMessage = errorMessage;

        mErrorType = errorType;
        mErrorCode = errorCode;
    }
}
