package pl.com.ixvovo.xmag_common.server_api;

import android.content.Context;

import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.model.DaoException;
import pl.com.ixvovo.xmag_common.protobuf.ControlProto;
import pl.com.ixvovo.xmag_common.protobuf.ProtoArrayListener;
import pl.com.ixvovo.xmag_common.protobuf.ProtoMessageGenerator;

/**
 * Lista rozkazów. Klasa umożliwia komunikację z serwerem korzystając z Protocol Buffers.
 */

public class SerwerGtBaseCommands {

    /**
     * Used only to build DaoException on I/O errors.
     */
    protected Context mContext;
    protected ControlProto.Login mLogin;
    protected ServerApiListener mListener;

    /**
     * Stays 0 until the first order is sent. Only outgoing Login headers update it, never replies.
     */
    private long mLastCommunicationTimestamp;

    public SerwerGtBaseCommands(Context context, ControlProto.Login login,
                                ServerApiListener listener) {
        this.mContext = context;
        this.mLogin = login;
        this.mListener = listener;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public void setListener(ServerApiListener listener) {
        this.mListener = listener;
    }

    /**
     * Zapisuje aktualny czas
     */
    private void updateLastOrderTimestamp() {
        mLastCommunicationTimestamp = System.currentTimeMillis();
    }

    /**
     * Zwraca czas ostatniego zapytania do serwera MAG
     * @see #updateLastOrderTimestamp()
     * @return czas w milisekundach lub 0, jeśli nigdy nie wysłano żadnego zapytania
     */
    public long getLastOrderTimestamp() {
        return mLastCommunicationTimestamp;
    }

    /**
     * Zwraca obiekt ze wskazanymi danymi
     *
     * @param order  rozkaz
     * @param parser parser danych zwrotnych
     * @param <T>    typ ProtoBuf MessageLite
     * @return obiekt
     * @throws DaoException błąd aplikacji lub połączenia
     */
    protected <T extends MessageLite> T fetchData(String order, Parser<T> parser) throws DaoException {
        // Exchange: Login header with the order, then a Status, then one delimited reply message.
        // A warning status counts as success.
        try {
            // Both streams must belong to the same socket. getSocket() is called twice and relies
            // on getting the same one back.
            final InputStream input = mListener.getSocket().getInputStream();
            final OutputStream os = mListener.getSocket().getOutputStream();

            ControlProto.Status s = sendOrder(input, os, getLogin(order));

            // parseDelimitedFrom returns null at end of stream, so a null is treated as a lost
            // connection.
            if (s == null) throw new SocketException();
            // A server-side error is thrown as DaoException directly, not as IOException. It skips
            // notifyIOError and leaves the socket open.
            if (s.getKod() != 0 && !ApiErrors.isWarning(s.getKod()))
                throw new DaoException(DaoException.ErrorType.SUBIEKT_SGT_ERROR, s.getOpis(), s.getKod(), order);

            T message = parser.parseDelimitedFrom(input);

            if (message == null) throw new SocketException();

            return message;
        } catch (IOException e) {
            e.printStackTrace();
            DaoException exception = DaoException.inputOutputError(e, mContext, order);
            mListener.notifyIOError(exception);
            throw exception;
        }
    }

    /**
     * Wysyła przekształcony parametr do serwera i zwraca obiekt ze wskazanymi danymi
     *
     * @param order  rozkaz
     * @param parser parser danych zwrotnych
     * @param param  parametr do przesłania
     * @param <T>    typ ProtoBuf MessageLite'a danych zwrotnych
     * @return obiekt
     * @throws DaoException błąd aplikacji lub połączenia
     */
    protected <T extends MessageLite> T fetchDataWithParam(String order, Parser<T> parser, MessageLite param) throws DaoException {
        try {
            final InputStream input = mListener.getSocket().getInputStream();
            final OutputStream os = mListener.getSocket().getOutputStream();

            // Exchange: header, Status, parameter, second Status, reply message. Every step must
            // complete in order, or the stream falls out of step.
            ControlProto.Status s = sendOrder(input, os, getLogin(order));

            if (s == null) throw new SocketException();
            if (s.getKod() != 0 && !ApiErrors.isWarning(s.getKod()))
                throw new DaoException(DaoException.ErrorType.SUBIEKT_SGT_ERROR, s.getOpis(), s.getKod(), order);

            // send param
            param.writeDelimitedTo(os);

            // get status
            s = ControlProto.Status.parseDelimitedFrom(input);
            if (s == null) throw new SocketException();
            if (s.getKod() != 0 && !ApiErrors.isWarning(s.getKod()))
                throw new DaoException(DaoException.ErrorType.SUBIEKT_SGT_ERROR, s.getOpis(), s.getKod(), order);

            // get message
            T message = parser.parseDelimitedFrom(input);

            if (message == null) throw new SocketException();

            return message;
        } catch (IOException e) {
            e.printStackTrace();
            DaoException exception = DaoException.inputOutputError(e, mContext, order);
            mListener.notifyIOError(exception);
            throw exception;
        }
    }

    /**
     * Wysyła przekształcony parametr do serwera i zwraca tablicę obiektów ze wskazanymi danymi
     *
     * @param order  rozkaz
     * @param parser parser danych zwrotnych
     * @param param  parametr do przesłania
     * @param <T>    typ ProtoBuf MessageLite'a danych zwrotnych
     * @return tablica obiektów
     * @throws DaoException błąd aplikacji lub połączenia
     */
    protected <T extends MessageLite> ArrayList<T> fetchArrayWithParam(String order, Parser<T> parser,
                                                                       MessageLite param) throws DaoException {
        try {
            final InputStream input = mListener.getSocket().getInputStream();
            final OutputStream os = mListener.getSocket().getOutputStream();

            ControlProto.Status s = sendOrder(input, os, getLogin(order));

            if (s == null) throw new SocketException();
            if (s.getKod() != 0 && !ApiErrors.isWarning(s.getKod()))
                throw new DaoException(DaoException.ErrorType.SUBIEKT_SGT_ERROR, s.getOpis(), s.getKod(), order);

            // send param
            param.writeDelimitedTo(os);

            // get status
            s = ControlProto.Status.parseDelimitedFrom(input);
            if (s == null) throw new SocketException();
            if (s.getKod() != 0 && !ApiErrors.isWarning(s.getKod()))
                throw new DaoException(DaoException.ErrorType.SUBIEKT_SGT_ERROR, s.getOpis(), s.getKod(), order);

            // idOrLength in the second Status is the number of delimited messages that follow. A
            // value of 0 gives an empty list.
            ArrayList<T> messages = new ArrayList<>(s.getIdOrLength());
            for (int i = 0; i < s.getIdOrLength(); i++) {
                T message = parser.parseDelimitedFrom(input);
                if (message == null) throw new SocketException();

                messages.add(message);
            }

            return messages;
        } catch (IOException e) {
            e.printStackTrace();
            DaoException exception = DaoException.inputOutputError(e, mContext, order);
            mListener.notifyIOError(exception);
            throw exception;
        }
    }

    /**
     * Wysyła przekształcony parametr do serwera i przekazuje odebrane obiekty porcjami do listenera
     *
     * @param order       rozkaz
     * @param rawParser   parser danych zwrotnych
     * @param param       parametr do przesłania
     * @param idGenerator generator dostarczający id obiektu nadrzędnego, z którym połączone są wysyłane
     *                    linijki dokumentu
     * @param listener    listener danych zwrotnych
     * @param rawBuffer   bufor kolejki
     * @param <T>         typ ProtoBuf MessageLite'a danych zwrotnych
     * @return false, jeśli listener przerwał odbiór, w przeciwnym razie true
     * @throws DaoException błąd aplikacji lub połączenia
     */
    protected <T extends MessageLite> boolean fetchArrayWithParamAndListener(String order,
                                                                             Parser<T> rawParser,
                                                                             MessageLite param,
                                                                             ProtoMessageGenerator<T> idGenerator,
                                                                             ProtoArrayListener<T> listener, int rawBuffer)
            throws DaoException {
        try {
            final InputStream input = mListener.getSocket().getInputStream();
            final OutputStream os = mListener.getSocket().getOutputStream();

            // wyślij nagłówek
            ControlProto.Status status = sendOrder(input, os, getLogin(order));
            if (status == null) throw new SocketException();
            if (status.getKod() != 0 && !ApiErrors.isWarning(status.getKod()))
                throw new DaoException(DaoException.ErrorType.SUBIEKT_SGT_ERROR, status.getOpis(), status.getKod(), order);

            // wyślij parametr
            param.writeDelimitedTo(os);

            // odbierz status
            status = ControlProto.Status.parseDelimitedFrom(input);
            if (status == null) throw new SocketException();
            if (status.getKod() != 0 && !ApiErrors.isWarning(status.getKod()))
                throw new DaoException(DaoException.ErrorType.SUBIEKT_SGT_ERROR, status.getOpis(), status.getKod(), order);

            // utwórz listę na odebrane dane
            ArrayList<T> messages = new ArrayList<>(status.getIdOrLength() < rawBuffer ?
                    status.getIdOrLength() : rawBuffer);

            int readItems = 0;
            int lastGenId = 0;  // zaczynamy od zera
            boolean doneReading = false;
            // Items are read in chunks of rawBuffer. For example, a length of 25 with rawBuffer 10
            // gives chunks of 10, 10 and 5, and doneReading is true only for the last one.
            while (readItems < status.getIdOrLength()) {
                int totalBuffRest = status.getIdOrLength() - readItems;     // część, która została do końca
                int buffRest = totalBuffRest > rawBuffer ? rawBuffer : totalBuffRest;

                // przy okazji można dać bufer, do ktorego zapisaliby jednocześnie
                // i mozna by bylo z buforu wywolywac asynctask zapisu
                for (int i = 0; i < buffRest; i++) {
                    T message = rawParser.parseDelimitedFrom(input);
                    if (message == null) throw new SocketException();

                    messages.add(message);
                }
                doneReading = readItems + buffRest == status.getIdOrLength();
                readItems += buffRest;

                // The listener receives the chunk and the id of the last item of the previous
                // chunk, which is 0 for the first chunk.
                if (buffRest > 0) {
                    // odwołaj listenera zapisu
                    if (!listener.onReceiveArrayPart(messages, buffRest, doneReading, lastGenId)) {
                        // Returns without reading the remaining items from the stream.
                        return false;
                    }

                    // The id is taken before clear(), from the last item of this chunk.
                    lastGenId = idGenerator.getId(messages.get(buffRest - 1));
                    messages.clear();   // kasuj teraz, gdy jest pewność, że zapis odbył się
                }
            }

            return true;
        } catch (IOException e) {
            e.printStackTrace();
            DaoException exception = DaoException.inputOutputError(e, mContext, order);
            mListener.notifyIOError(exception);
            throw exception;
        }
    }

    /**
     * Wysyła rozkaz
     *
     * @param input  strumień wejściowy
     * @param output strumień wyjściowy
     * @param login  dane logowania
     * @return status wykonania rozkazu
     * @throws IOException błąd połączenia
     */
    protected ControlProto.Status sendOrder(
            InputStream input, OutputStream output, ControlProto.Login login)
            throws IOException {

        // The header is written before the status is read, and the timestamp is updated after a
        // successful write.
        sendOrderWithoutStatus(output, login);

        return ControlProto.Status.parseDelimitedFrom(input);
    }

    /**
     * Wysyła rozkaz bez zwracania statusu
     *
     * @param output strumień wyjściowy
     * @param login  dane logowania
     * @throws IOException błąd połączenia
     */
    protected void sendOrderWithoutStatus(OutputStream output, ControlProto.Login login)
            throws IOException {
        login.writeDelimitedTo(output);
        updateLastOrderTimestamp();
    }

    /**
     * Wysyła rozkaz zwracając wiadomość ProtoBuf
     *
     * @param order rozkaz
     * @param param parametr
     * @return lista statusów
     */
    protected List<ControlProto.Status> sendDataReturningStatuses(String order, MessageLite param)
            throws DaoException {
        try {
            final InputStream input = mListener.getSocket().getInputStream();
            final OutputStream os = mListener.getSocket().getOutputStream();

            // sprawdź status serwera
            ControlProto.Status status = sendOrder(input, os, getLogin(order));

            if (status == null) throw new SocketException();
            if (status.getKod() != 0 && !ApiErrors.isWarning(status.getKod()))
                throw new DaoException(DaoException.ErrorType.SUBIEKT_SGT_ERROR, status.getOpis(), status.getKod(), order);

            // wyślij dane
            param.writeDelimitedTo(os);

            // odbierz status
            status = ControlProto.Status.parseDelimitedFrom(input);
            // The list of statuses is read before the error check below, so that message is
            // consumed from the stream even when the status reports an error.
            if (status == null) throw new SocketException();

            // odbierz listę statusów
            ControlProto.Statusy statusy = ControlProto.Statusy.parseDelimitedFrom(input);
            if (statusy == null) throw new SocketException();

            // sprawdź, czy akcja się powiodła
            if (status.getKod() != 0 && !ApiErrors.isWarning(status.getKod()))
                throw new DaoException(DaoException.ErrorType.SUBIEKT_SGT_ERROR, status.getOpis(), status.getKod(), order);

            return statusy.getStatusyList();
        } catch (IOException e) {
            e.printStackTrace();
            DaoException exception = DaoException.inputOutputError(e, mContext, order);
            mListener.notifyIOError(exception);
            throw exception;
        }
    }

    /**
     * Wysyła rozkaz zwracając wiadomość ProtoBuf
     *
     * @param order rozkaz
     * @param param parametr
     * @return status
     */
    protected ControlProto.Status sendDataReturningStatus(String order, MessageLite param) throws DaoException {
        try {
            final InputStream input = mListener.getSocket().getInputStream();
            final OutputStream os = mListener.getSocket().getOutputStream();

            // sprawdź status serwera
            ControlProto.Status status = sendOrder(input, os, getLogin(order));

            if (status == null) throw new SocketException();
            if (status.getKod() != 0 && !ApiErrors.isWarning(status.getKod()))
                throw new DaoException(DaoException.ErrorType.SUBIEKT_SGT_ERROR, status.getOpis(), status.getKod(), order);

            // wyślij dane
            param.writeDelimitedTo(os);

            // odbierz status
            status = ControlProto.Status.parseDelimitedFrom(input);
            // This second status is returned without checking its code, so callers must inspect
            // getKod() themselves.
            if (status == null) throw new SocketException();

            return status;
        } catch (IOException e) {
            e.printStackTrace();
            DaoException exception = DaoException.inputOutputError(e, mContext, order);
            mListener.notifyIOError(exception);
            throw exception;
        }
    }

    /**
     * Kasuje dane z wejściówki
     *
     * @param input strumień wejściowy
     */
    protected void clearInputStream(InputStream input) throws IOException {
        // available() is only an estimate. The 200 ms pause lets late bytes arrive before checking
        // again, and the loop ends when nothing is pending.
        long is_data = input.available();
        while (is_data > 0) {
            input.skip(is_data);

            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                // pomiń pozostałe bajty i zakończ
                input.skip(input.available());
                return;
            }
            is_data = input.available();
        }
    }

    /**
     * Returns a copy with the order set. mLogin itself is not changed.
     */
    private ControlProto.Login getLogin(String order) {
        return mLogin.toBuilder()
                .setOrder(order)
                .build();
    }

    public synchronized void setLogin(ControlProto.Login login) {
        mLogin = login;
    }

    /**
     * notifyIOError is called for every IOException before it is rethrown. getSocket must return
     * the same socket for consecutive calls.
     */
    public interface ServerApiListener {
        void notifyIOError(DaoException ex);

        Socket getSocket() throws DaoException;

        boolean isConnected();
    }
}
