package it.datamove.differenziatigenova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import it.datamove.differenziatigenova.RealmObjects.Cliente;
import it.datamove.differenziatigenova.objects.DettagliSegnalazione;
import it.knack.network.RunnableResponse;

/**
 * The rules the screens rest on: DataManager's case-insensitive search and its import of a
 * repeated key, and ServiceInterface's failure paths.
 */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final DataManager data = DataManager.getInstance();

    @Before
    public void setUp() {
        // Each test starts from the server's initial state.
        AppHost.server().reset();
    }

    /** searchCliente matches the whole place name, ignoring case. */
    @Test
    public void searchClienteIgnoresCase() {
        // Loads the datasets first, so searchCliente has clients to match.
        AppHost.home();
        assertEquals(1443, data.searchCliente(app, "GENOVA").getIDCliente());
        // "Genov" is only a prefix, so no client comes back.
        assertNull(data.searchCliente(app, "Genov"));
    }

    /** A primary key repeated in one payload keeps a single object, the later one. */
    @Test
    public void repeatedKeyKeepsLaterObject() {
        // Both objects share IDCliente 7 in the same payload.
        data.add(app, "[{\"IDCliente\":7,\"RagioneSociale\":\"Primo\"},{\"IDCliente\":7,\"RagioneSociale\":\"Secondo\"}]",
                Cliente.class, Arrays.asList(Cliente.class));
        List<Cliente> clienti = data.readAllClienti(app);
        assertEquals(1, clienti.size());
        assertEquals("Secondo", clienti.get(0).getRagioneSociale());
    }

    /** A refused request reaches the caller's failure; a non-numeric PIN fails at once, locally. */
    @Test
    public void failuresReachTheCaller() {
        // Slot 0 marks success and slot 1 holds the failure message; the wait ends on either.
        String[] outcome = new String[2];
        ServiceInterface.getDettagliSegnalazione(app, 999, new RunnableResponse<DettagliSegnalazione>() {
            @Override
            public void success(DettagliSegnalazione result) {
                outcome[0] = "success";
            }

            @Override
            public void failure(String message) {
                outcome[1] = message;
            }
        });
        AppHost.waitUntil(() -> outcome[0] != null || outcome[1] != null);
        assertNull(outcome[0]);
        // The failure carries text the caller can show.
        assertFalse(outcome[1].isEmpty());

        String[] pin = new String[1];
        ServiceInterface.getToken(app, "90", "3331234567", "12a4", new RunnableResponse<String>() {
            @Override
            public void failure(String message) {
                pin[0] = message;
            }
        });
        // No wait: the failure is delivered before getToken returns.
        assertEquals("Pin errato", pin[0]);
    }
}
