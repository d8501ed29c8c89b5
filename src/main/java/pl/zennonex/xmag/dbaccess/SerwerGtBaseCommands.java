/*
 * Runs request and reply exchanges with the server over an already open socket wrapper, always in
 * a fixed order. sendOrder writes the login message carrying the order name and reads a status.
 * Most methods then write a parameter message, read a second status, and read the reply as one
 * message, a counted array, or array parts handed to a listener. A status whose kod is neither
 * NO_ERROR nor a warning per SerwerGtCommands.isWarning throws a DaoException, except the final
 * status of sendDataReturningStatus, which is returned unchecked. The byte buffer returned by each
 * ProtobufUtils call is passed into the next read.
 */
package pl.zennonex.xmag.dbaccess;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.protobuf.nano.MessageNano;

import java.io.IOException;
import java.net.SocketTimeoutException;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.SocketSingleton;
import pl.zennonex.xmag.SocketWrapper;
import pl.zennonex.xmag.dataobject.protobuffers.ControlProto;
import pl.zennonex.xmag.exception.DaoException;
import pl.zennonex.xmag.interfejsy.ProtoArrayListener;
import pl.zennonex.xmag.interfejsy.ProtoMessageGenerator;
import pl.zennonex.xmag.util.ProtobufUtils;

public class SerwerGtBaseCommands
{
    /**
     * @param data - message to read the received data into
     */
    public static <T extends MessageNano> T fetchData(@NonNull Context context, @NonNull String order, @NonNull T data, @NonNull SocketWrapper wrapper) throws DaoException
    {
        // Exchange without a parameter: after the order status, the next message on the stream is
        // decoded straight into data, which is also the return value.
        try {
            ControlProto.Status status = new ControlProto.Status();
            byte[] buffer;
            buffer = sendOrder(order, SocketSingleton.getLoginInstanceCopy(context), wrapper, status);

            // Warnings pass, so data is still read after a warning status. Any other nonzero kod
            // throws with the server's opis and kod before anything more is read.
            if(status.kod != SgtErrorCode.NO_ERROR && !SerwerGtCommands.isWarning(status.kod)) {
                throw new DaoException(DaoException.ErrorType.SUBIEKT_SGT_ERROR, status.opis, status.kod);
            }

            //wczytujemy dane
            ProtobufUtils.readMessageWithLength(data, wrapper.mInputStream, wrapper.mSocket.getSoTimeout(), buffer);
            return data;

        } catch (SocketTimeoutException e) {
            // SocketTimeoutException is a subclass of IOException, so its catch must come first.
            // On a timeout the link is not closed here and the error carries code 0.
            e.printStackTrace();
            throw new DaoException(DaoException.ErrorType.IO_TIMEOUT_ERROR, context.getString(R.string.data_timeout_reached), 0);
        } catch (IOException e) {
            e.printStackTrace();
            // For every other I/O failure the wrapper's link is closed through SocketSingleton
            // before the exception is wrapped with the context and rethrown.
            SocketSingleton.closeLink(wrapper);
            throw new DaoException(e, context);
        }
    }

    public static <T extends MessageNano> T fetchDataWithParam(@NonNull Context context, @NonNull String order, @NonNull MessageNano param, @NonNull T data, @NonNull SocketWrapper wrapper) throws DaoException
    {
        // Same as fetchData plus a parameter step: order and status, then param written, then a
        // second status that must also pass, then data.
        try {
            ControlProto.Status status = new ControlProto.Status();
            byte[] buffer;
            buffer = sendOrder(order, SocketSingleton.getLoginInstanceCopy(context), wrapper, status);

            if(status.kod != SgtErrorCode.NO_ERROR && !SerwerGtCommands.isWarning(status.kod)) {
                throw new DaoException(DaoException.ErrorType.SUBIEKT_SGT_ERROR, status.opis, status.kod);
            }

            //wysyłamy paramer
            buffer = ProtobufUtils.writeMessageWithLength(param, wrapper.mOutputStream);

            //wczytujemy status
            status.clear();
            // status was cleared first so this decode starts from default fields rather than from
            // the values of the order reply.
            buffer = ProtobufUtils.readMessageWithLength(status, wrapper.mInputStream, wrapper.mSocket.getSoTimeout(), buffer);
            if(status.kod != SgtErrorCode.NO_ERROR && !SerwerGtCommands.isWarning(status.kod)) {
                throw new DaoException(DaoException.ErrorType.SUBIEKT_SGT_ERROR, status.opis, status.kod);
            }

            //wczytujemy dane
            ProtobufUtils.readMessageWithLength(data, wrapper.mInputStream, wrapper.mSocket.getSoTimeout(), buffer);
            return data;

        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            throw new DaoException(DaoException.ErrorType.IO_TIMEOUT_ERROR, context.getString(R.string.data_timeout_reached), 0);
        } catch (IOException e) {
            e.printStackTrace();
            SocketSingleton.closeLink(wrapper);
            throw new DaoException(e, context);
        }
    }

    public static <T extends MessageNano> T[] fetchArrayWithParam(@NonNull Context context, @NonNull String order, @NonNull MessageNano param, @NonNull SocketWrapper wrapper, @NonNull ProtoMessageGenerator<T> generator) throws DaoException
    {
        // Array variant: the kod of the second status is checked, then its idOrLength is taken as
        // the element count, and that many messages are read one after another.
        try {
            ControlProto.Status status = new ControlProto.Status();
            byte[] buffer;
            buffer = sendOrder(order, SocketSingleton.getLoginInstanceCopy(context), wrapper, status);

            if(status.kod != SgtErrorCode.NO_ERROR && !SerwerGtCommands.isWarning(status.kod)) {
                throw new DaoException(DaoException.ErrorType.SUBIEKT_SGT_ERROR, status.opis, status.kod);
            }

            //wysyłamy paramer
            buffer = ProtobufUtils.writeMessageWithLength(param, wrapper.mOutputStream);

            //wczytujemy status
            status.clear();
            buffer = ProtobufUtils.readMessageWithLength(status, wrapper.mInputStream, wrapper.mSocket.getSoTimeout(), buffer);

            if(status.kod != SgtErrorCode.NO_ERROR && !SerwerGtCommands.isWarning(status.kod)) {
                throw new DaoException(DaoException.ErrorType.SUBIEKT_SGT_ERROR, status.opis, status.kod);
            }

            // The generator supplies the typed array, since a generic T[] cannot be created
            // directly. With idOrLength 3 this gives three slots filled by three reads; with 0 an
            // empty array is returned and nothing more is read.
            T[] data = generator.generateMessageArray(status.idOrLength);

            //wczytujemy dane
            for (int i = 0; i < status.idOrLength; i ++) {
                data[i] = generator.generateMessage();
                buffer = ProtobufUtils.readMessageWithLength(data[i], wrapper.mInputStream, wrapper.mSocket.getSoTimeout(), buffer);
            }
            return data;

        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            throw new DaoException(DaoException.ErrorType.IO_TIMEOUT_ERROR, context.getString(R.string.data_timeout_reached), 0);
        } catch (IOException e) {
            e.printStackTrace();
            SocketSingleton.closeLink(wrapper);
            throw new DaoException(e, context);
        }
    }

    public static <T extends MessageNano> void fetchArrayWithParamAndListener(@NonNull Context context, @NonNull String order, @NonNull MessageNano param, @NonNull SocketWrapper wrapper, @NonNull ProtoMessageGenerator<T> generator, @NonNull ProtoArrayListener<T> listener, int dataPartLength) throws DaoException
    {
        // Streams a possibly large reply in parts of at most dataPartLength messages, handing each
        // part to the listener instead of building one array of idOrLength elements.
        try {
            ControlProto.Status status = new ControlProto.Status();
            byte[] buffer;
            buffer = sendOrder(order, SocketSingleton.getLoginInstanceCopy(context), wrapper, status);

            if(status.kod != SgtErrorCode.NO_ERROR && !SerwerGtCommands.isWarning(status.kod)) {
                throw new DaoException(DaoException.ErrorType.SUBIEKT_SGT_ERROR, status.opis, status.kod);
            }

            //wysyłamy paramer
            buffer = ProtobufUtils.writeMessageWithLength(param, wrapper.mOutputStream);

            //wczytujemy status
            status.clear();
            buffer = ProtobufUtils.readMessageWithLength(status, wrapper.mInputStream, wrapper.mSocket.getSoTimeout(), buffer);

            if(status.kod != SgtErrorCode.NO_ERROR && !SerwerGtCommands.isWarning(status.kod)) {
                throw new DaoException(DaoException.ErrorType.SUBIEKT_SGT_ERROR, status.opis, status.kod);
            }

            // One array of dataPartLength slots is reused for every part, so the listener must use
            // or copy entries before it returns. Slots past the current part length may still hold
            // messages from an earlier part.
            T[] data = generator.generateMessageArray(dataPartLength);

            // lastId is 0 for the first part and afterwards the generator's id of the last element
            // of the previous part.
            int lastId = 0;
            boolean isLastPart = false;

            int currentPartLength;
            // Parts are sized min(remaining, dataPartLength). With idOrLength 250 and
            // dataPartLength 100 the parts are 100, 100 and 50, and isLastPart becomes true only
            // for the 50. With idOrLength 200 the second part of 100 is already marked last. With
            // 0 no part is read and the listener is never called.
            for(int totalRead = 0; totalRead < status.idOrLength; totalRead += currentPartLength) {
                currentPartLength = status.idOrLength - totalRead;
                if(currentPartLength > dataPartLength) {
                    currentPartLength = dataPartLength;
                } else {
                    isLastPart = true;
                }

                for (int i = 0; i < currentPartLength; i++) {
                    // Slots used before are cleared and refilled; a new message is made only the
                    // first time a slot is needed.
                    if(data[i] != null) {
                        generator.clearMessage(data[i]);
                    } else {
                        data[i] = generator.generateMessage();
                    }
                    buffer = ProtobufUtils.readMessageWithLength(data[i], wrapper.mInputStream, wrapper.mSocket.getSoTimeout(), buffer);
                }

                if(currentPartLength > 0) {
                    // A false return from the listener ends the method at once, without reading
                    // the remaining parts.
                    if(!listener.onReceiveArrayPart(data, currentPartLength, isLastPart, lastId)) {
                        return;
                    }
                    lastId = generator.getId(data[currentPartLength-1]);
                }
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            throw new DaoException(DaoException.ErrorType.IO_TIMEOUT_ERROR, context.getString(R.string.data_timeout_reached), 0);
        } catch (IOException e) {
            e.printStackTrace();
            SocketSingleton.closeLink(wrapper);
            throw new DaoException(e, context);
        }
    }


    /**
     * Writes the order name into the given login message, which stays changed after the call,
     * sends it, and decodes the reply into the caller's status without checking it. Callers do the
     * kod check themselves.
     */
    public static byte[] sendOrder(@NonNull String order, @NonNull ControlProto.Login login, @NonNull SocketWrapper wrapper, @NonNull ControlProto.Status status) throws IOException
    {
        login.order = order;
        byte[] buffer;
        //wysyłamy zlecenie i wczytujemy status
        buffer = ProtobufUtils.writeMessageWithLength(login, wrapper.mOutputStream);
        ProtobufUtils.readMessageWithLength(status, wrapper.mInputStream, wrapper.mSocket.getSoTimeout(), buffer);
        return buffer;
    }

    @NonNull
    public static ControlProto.Status[] sendDataReturningStatuses(Context context, @NonNull String order, @NonNull MessageNano parameter, @NonNull SocketWrapper wrapper) throws DaoException
    {
        // Sends the order and parameter, then reads a global status followed by a Statusy message,
        // and returns that message's statusy array.
        try {
            ControlProto.Status status = new ControlProto.Status();
            ControlProto.Statusy statuses = new ControlProto.Statusy();

            byte[] buffer;

            //wysyłamy zlecenie
            sendOrder(order, SocketSingleton.getLoginInstanceCopy(context), wrapper, status);
            if(status.kod != SgtErrorCode.NO_ERROR && !SerwerGtCommands.isWarning(status.kod)) {
                throw new DaoException(DaoException.ErrorType.SUBIEKT_SGT_ERROR, status.opis, status.kod);
            }

            //wysyłamy parametry
            buffer = ProtobufUtils.writeMessageWithLength(parameter, wrapper.mOutputStream);

            //odbieramy status o globalnym sukcesie lub błędzie
            status.clear();
            // The global status is read but only judged after the Statusy message behind it has
            // also been read, so both replies are taken off the stream before any error is thrown.
            buffer = ProtobufUtils.readMessageWithLength(status, wrapper.mInputStream, wrapper.mSocket.getSoTimeout(), buffer);

            //odbieramy statusy
            ProtobufUtils.readMessageWithLength(statuses, wrapper.mInputStream, wrapper.mSocket.getSoTimeout(), buffer);

            //status globalny sprawdzamy dopiero po odebraniu statusów
            if(status.kod != SgtErrorCode.NO_ERROR && !SerwerGtCommands.isWarning(status.kod)) {
                throw new DaoException(DaoException.ErrorType.SUBIEKT_SGT_ERROR, status.opis, status.kod);
            } else {
                return statuses.statusy;
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            // Unlike the fetch methods, a timeout here is reported as CONNECTION_ERROR.
            throw new DaoException(DaoException.ErrorType.CONNECTION_ERROR, context.getString(R.string.data_timeout_reached), 0);
        } catch (IOException e) {
            e.printStackTrace();
            SocketSingleton.closeLink(wrapper);
            throw new DaoException(e, context);
        }
    }

    @NonNull
    public static ControlProto.Status sendDataReturningStatus(Context context, @NonNull String order, @NonNull MessageNano parameter, @NonNull SocketWrapper wrapper) throws DaoException
    {
        // Only the order status is checked. The status read after the parameter is returned as is,
        // whatever its kod, so the caller must inspect it.
        try {
            ControlProto.Status status = new ControlProto.Status();

            byte[] buffer;

            //wysyłamy zlecenie
            sendOrder(order, SocketSingleton.getLoginInstanceCopy(context), wrapper, status);
            if(status.kod != SgtErrorCode.NO_ERROR && !SerwerGtCommands.isWarning(status.kod)) {
                throw new DaoException(DaoException.ErrorType.SUBIEKT_SGT_ERROR, status.opis, status.kod);
            }

            //wysyłamy parametry
            buffer = ProtobufUtils.writeMessageWithLength(parameter, wrapper.mOutputStream);

            //odbieramy status o globalnym sukcesie lub błędzie
            status.clear();
            ProtobufUtils.readMessageWithLength(status, wrapper.mInputStream, wrapper.mSocket.getSoTimeout(), buffer);


            return status;

        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            throw new DaoException(DaoException.ErrorType.CONNECTION_ERROR, context.getString(R.string.data_timeout_reached), 0);
        } catch (IOException e) {
            e.printStackTrace();
            SocketSingleton.closeLink(wrapper);
            throw new DaoException(e, context);
        }
    }
}
