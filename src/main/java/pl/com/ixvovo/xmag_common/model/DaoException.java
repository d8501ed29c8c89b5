/*
 * Wraps data-access failures in one checked exception that carries an error type, a numeric code,
 * an order string and a ready-made message for display. Server-reported errors get a prefixed
 * message, and when the server sent no text the message is looked up in ApiErrors.ERROR_TABLE by
 * code. The static inputOutputError factory maps IOException subclasses, and errno tokens in their
 * text, to connection, timeout or communication errors with localized strings. isIOError lets
 * callers group those three types.
 */
package pl.com.ixvovo.xmag_common.model;

import android.content.Context;

import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.server_api.ApiErrors;

public class DaoException extends Exception {

	/**
	 * isIOError treats CONNECTION_ERROR, IO_TIMEOUT_ERROR and COMMUNICATION_ERROR as I/O failures,
	 * and the other three types are not.
	 */
	public enum ErrorType {SUBIEKT_SGT_ERROR, CONNECTION_ERROR, COMMUNICATION_ERROR, IO_TIMEOUT_ERROR, PARSE_ERROR, DATABASE_ERROR}
	
	private String mErrorMessage;
	private String mOrder = "";
	private ErrorType mErrorType;
	private int mErrorCode;

	/**
	 * Keeps the cause's toString as the message, along with its stack trace. The type stays null
	 * and the code stays 0, so isIOError returns false and getOrder returns the empty string.
	 */
	public DaoException(Exception cause) {
		super(cause);
		mErrorMessage = cause.toString();
		setStackTrace(cause.getStackTrace());
	}
	
	/**
	 * errorMessage must not be null, because it is trimmed before any check. For the
	 * server-reported type, an empty message with a code outside 1 to ERROR_TABLE.length-1 leaves
	 * the message null. order is stored as given, replacing the empty default.
	 */
	public DaoException(ErrorType error, String errorMessage, int errorCode, String order) {
		
		errorMessage = trimServerMessage(errorMessage);
				
		if (error == ErrorType.SUBIEKT_SGT_ERROR) {

			if (!errorMessage.isEmpty()) {
				mErrorMessage = "Komunikat serwera terminali: \"" + errorMessage + "\"";
			} else if (errorCode > 0 && errorCode < ApiErrors.ERROR_TABLE.length) {
				// these error codes get the server message appended
				if (errorCode == 10 || errorCode == 21)
					mErrorMessage = "Komunikat serwera terminali: \"" + ApiErrors.ERROR_TABLE[errorCode] + " " + errorMessage + "\"";	
				else
					mErrorMessage = "Komunikat serwera terminali: \"" + ApiErrors.ERROR_TABLE[errorCode] + "\"";
			} 
		} else { 
			mErrorMessage = errorMessage;
		}
		
		mErrorType = error;
		mErrorCode = errorCode;
		mOrder = order;
	}
		
	public ErrorType getError() {
		return mErrorType;
	}
	
	public String getOrder() {
		return mOrder;
	}
	
	@Override
	public String getMessage() {
		return mErrorMessage;
	}
	
	public int getErrorCode() {
		return mErrorCode;
	}
	
	@Override
	public String toString() {
		return mErrorMessage;
	}

	/**
	 * Fallback for IOExceptions that no other branch recognizes. The text gains the
	 * interrupted-by-server suffix when the exception's toString contains EPIPE.
	 */
	private DaoException(IOException ioException, Context ctx, String order) {
		this(ErrorType.COMMUNICATION_ERROR, 
				(ioException.toString().contains("EPIPE") ? 
						ctx.getString(R.string.server_communication_error) + " " +
							ctx.getString(R.string.communication_interrupted_by_server) :
						ctx.getString(R.string.server_communication_error)), 0, order);		
	}

	public static DaoException inputOutputError(IOException ioException, Context ctx, String order) {

		String errorMsg = ioException.toString();

		// Branch order matters here. ConnectException is a SocketException, so one without
		// ECONNABORTED falls through to the SocketException branch and is classified by its errno
		// token there: ECONNREFUSED, for example, gets the refused message plus a tip.
		if (ioException instanceof UnknownHostException) {
			return new DaoException(ErrorType.CONNECTION_ERROR, 
								ctx.getString(R.string.err_unknown_host, ioException.getMessage()), 0, order);
		} else if (ioException instanceof ConnectException && errorMsg.contains("ECONNABORTED")) {
			return new DaoException(ErrorType.CONNECTION_ERROR, 
					ctx.getString(R.string.err_conn_aborted), 0, order);
		} else if (ioException instanceof InvalidProtocolBufferException && errorMsg.contains("Read timed out")) {
			return new DaoException(ErrorType.IO_TIMEOUT_ERROR,
					ctx.getString(R.string.data_timeout_reached), 0, order);
		} else if (ioException instanceof SocketTimeoutException) {
			return new DaoException(ErrorType.CONNECTION_ERROR, 
					ctx.getString(R.string.err_no_response_from_server), 0, order);
		} else if (ioException instanceof SocketException){
			String errorMessage;
			if (errorMsg.contains("EHOSTUNREACH"))
				errorMessage = ctx.getString(R.string.err_host_unreach);
			else if (errorMsg.contains("ENETUNREACH"))
				errorMessage = ctx.getString(R.string.err_net_unreach);
			else if (errorMsg.contains("ECONNREFUSED"))
				errorMessage = ctx.getString(R.string.err_conn_refused) +  " "
					+ ctx.getString(R.string.err_conn_refused_tip); 
			else if (errorMsg.contains("EACCES"))
				errorMessage = ctx.getString(R.string.err_no_net_access_permission); 
			else
				errorMessage = ctx.getString(R.string.err_conn_aborted);

			return new DaoException(ErrorType.CONNECTION_ERROR, errorMessage, 0, order);
		}
		
		return new DaoException(ioException, ctx, order);
	}
		
	/**
	 * Drops one trailing CRLF only. "OK\r\n" has lastIndexOf 2, equal to length-2, so it gives
	 * "OK". A bare "\r\n" has index 0 and is returned unchanged.
	 */
	private String trimServerMessage(String serverMessage) {
		
		int index = serverMessage.lastIndexOf("\r\n");
		
		if (index > 0 && index == serverMessage.length() - 2)
			return serverMessage.substring(0, index);
		
		return serverMessage;
	}
	
	public boolean isIOError() {
		return (mErrorType == ErrorType.CONNECTION_ERROR
				|| mErrorType == ErrorType.IO_TIMEOUT_ERROR
				|| mErrorType == ErrorType.COMMUNICATION_ERROR);
	}
}
