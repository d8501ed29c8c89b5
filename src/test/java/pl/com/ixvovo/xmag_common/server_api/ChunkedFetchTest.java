/*
 * Runs BaseServerApi.getAllArticlesNotNestedV2 against a ServerSocket on the loopback address that
 * plays the server for one order. serve answers on a background future in the order the client
 * speaks. It reads a delimited Login and replies with a success Status, then reads the
 * ParamTowary. It then sends the test's Status carrying the article count, followed by that many
 * Towar messages, and returns the order name. api gives the client one lazily opened socket kept
 * in mClient, and tearDown closes both ends.
 */
package pl.com.ixvovo.xmag_common.server_api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import pl.com.ixvovo.xmag_common.model.DaoException;
import pl.com.ixvovo.xmag_common.protobuf.ControlProto;
import pl.com.ixvovo.xmag_common.protobuf.TowaryProto;

/** The protocol of the chunked fetch, against a socket on 127.0.0.1 that plays the server. */
@RunWith(RobolectricTestRunner.class)
public class ChunkedFetchTest {
    /**
     * Bound in the constructor to port 0 with a backlog of 1, so each test gets a free port and
     * room for one pending connection.
     */
    private final ServerSocket mServer;
    private Socket mClient;

    public ChunkedFetchTest() throws Exception {
        mServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    }

    @After
    public void tearDown() throws Exception {
        mServer.close();
        if (mClient != null) {
            mClient.close();
        }
    }

    /** The server's side of one order: the header, the parameter, then a Status and the articles. */
    private CompletableFuture<String> serve(ControlProto.Status status, int articles) {
        return CompletableFuture.supplyAsync(() -> {
            try (Socket socket = mServer.accept()) {
                InputStream in = socket.getInputStream();
                OutputStream out = socket.getOutputStream();
                String order = ControlProto.Login.parseDelimitedFrom(in).getOrder();
                // Kod 0 accepts the login header; only after this reply does the client send the
                // fetch parameter read next.
                ControlProto.Status.newBuilder().setKod(0).build().writeDelimitedTo(out);
                TowaryProto.ParamTowary.parseDelimitedFrom(in);
                // The test's Status with idOrLength set to the number of Towar messages that
                // follow.
                status.toBuilder().setIdOrLength(articles).build().writeDelimitedTo(out);
                for (int id = 1; id <= articles; id++) {
                    TowaryProto.Towary.Towar.newBuilder().setId(id).setNazwa("Towar " + id).build().writeDelimitedTo(out);
                }
                out.flush();
                // Blocks until the client closes, so the server does not close the socket while
                // the client is still reading; the articles test closes mClient before waiting on
                // the future.
                in.read(); // until the client closes
                return order;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    private BaseServerApi api() {
        return BaseServerApi.getInstance(RuntimeEnvironment.getApplication(),
                ControlProto.Login.newBuilder().setUzytkownik("admin").setUzytkownikHaslo("admin").build(),
                new SerwerGtBaseCommands.ServerApiListener() {
                    @Override public void notifyIOError(DaoException ex) { }

                    @Override public Socket getSocket() {
                        try {
                            // One socket for the whole test, opened at first use, so every
                            // getSocket call returns the connection the server accepted.
                            if (mClient == null) {
                                mClient = new Socket(InetAddress.getLoopbackAddress(), mServer.getLocalPort());
                            }
                            return mClient;
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }

                    // Reports the connection as up on every call.
                    @Override public boolean isConnected() {
                        return true;
                    }
                });
    }

    /** 25 articles read in chunks of 10 reach the listener whole and in order, with the ids between chunks. */
    @Test
    public void articlesArriveInChunksWholeAndInOrder() throws Exception {
        CompletableFuture<String> server = serve(ControlProto.Status.newBuilder().setKod(0).build(), 25);
        List<Integer> ids = new ArrayList<>();
        List<String> chunks = new ArrayList<>();

        // Chunk size 10 over 25 articles gives 10, 10 and 5, and lastId is the id of the last
        // article before each chunk: 0, 10, 20. The listener returns true for every chunk.
        boolean whole = api().getAllArticlesNotNestedV2(10, (items, count, isLast, lastId) -> {
            for (int i = 0; i < count; i++) {
                ids.add(items.get(i).getId());
            }
            chunks.add(count + (isLast ? " last" : "") + " after " + lastId);
            return true;
        });

        assertTrue(whole);
        assertEquals(List.of("10 after 0", "10 after 10", "5 last after 20"), chunks);
        for (int i = 0; i < 25; i++) {
            // Ids 1 to 25 in order, with none lost or repeated across chunk borders.
            assertEquals(i + 1, (int) ids.get(i));
        }
        // Closing the client ends the server's blocking read, so the future completes and yields
        // the order name.
        mClient.close();
        assertEquals("WyslijTowary2", server.get());
    }

    /** An error Status from the server becomes the DaoException that the callers handle. */
    @Test
    public void errorStatusRaisesDaoException() {
        // The error Status is followed by no articles; its kod and opis must come back in the
        // exception.
        serve(ControlProto.Status.newBuilder().setKod(1).setOpis("Brak uprawnień").build(), 0);
        try {
            api().getAllArticlesNotNestedV2(10, (items, count, isLast, lastId) -> true);
            // Reached only when no exception was thrown.
            fail("no exception");
        } catch (DaoException e) {
            assertEquals(1, e.getErrorCode());
            assertTrue(e.getMessage(), e.getMessage().contains("Brak uprawnień"));
        }
    }
}
