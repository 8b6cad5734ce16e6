package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the waste-collection backend that ServiceInterface calls, with the paths, body keys
 * and reply shapes of shared/docs/SERVER-CONTRACT.md. It runs in-process on a free loopback port and
 * serves the data of stubs/backend-data.json (read from the working directory); the PIN that the real
 * backend sends by SMS is printed on System.out and kept for {@link #pinFor(String)}. An unknown path
 * answers 404, a malformed body 400.
 */
public class BackendServer {

    private static final String DATI = "stubs/backend-data.json";
    private static final DateTimeFormatter DATA_ORA = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final String[] STATI = {"In attesa di accettazione", "Accettata in lavorazione", "Scartata", "Chiusa"};
    /** How many days from today the EcoCar/EcoVan calendar covers. */
    private static final int GIORNI_ECOCAR = 28;
    /** Served for every /img/ URL of the data. */
    private static final byte[] IMMAGINE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mOwmWVDEmIY1TCqYfhqAACrnRIQjMiZZAAAAABJRU5ErkJggg==");

    private static BackendServer shared;

    /** The server's base address, e.g. http://127.0.0.1:40123. */
    public final String endpoint;
    /** Reports as sent to addSegnalazioneGenerica, plus IDTicketCittadini, TicketNumber, Data and Stato (int). */
    public final List<JsonObject> segnalazioni = new CopyOnWriteArrayList<>();
    /** Bookings as sent to prenotazioniingombranti/add. */
    public final List<JsonObject> prenotazioni = new CopyOnWriteArrayList<>();
    /** Profiles as sent to profile/save, by session token. */
    public final Map<String, JsonObject> profili = new ConcurrentHashMap<>();
    /** News subscriptions (NewsSubscription), by device token. */
    public final Map<String, List<JsonObject>> iscrizioniNews = new ConcurrentHashMap<>();
    /** Service execution subscriptions (ServizioExecutionSubscription plus IDVia and IDServizio), by device token. */
    public final Map<String, List<JsonObject>> iscrizioniEsecuzione = new ConcurrentHashMap<>();
    /** Service changes subscriptions (ServizioChangesSubscription plus IDVia and IDServizio), by device token. */
    public final Map<String, List<JsonObject>> iscrizioniVariazioni = new ConcurrentHashMap<>();
    /** App version sent to device/changeVersion, by device token. */
    public final Map<String, String> versioni = new ConcurrentHashMap<>();
    /** Reply of app/lastversion; a test may change it until the next reset(). */
    public JsonObject lastVersion;
    /** While true every request answers 503, as a server out of reach; reset() clears it. */
    public volatile boolean fuoriServizio;

    private final JsonObject dati;
    /** Dataset bodies by their path segment, serialized once so that their MD5 stays the same. */
    private final Map<String, String> dataset = new HashMap<>();
    private final Map<Integer, JsonObject> clienti = new HashMap<>();
    private final Map<Integer, JsonObject> vie = new HashMap<>();
    private final Map<Integer, String> zone = new HashMap<>();
    private final Map<Integer, JsonObject> servizi = new LinkedHashMap<>();
    private final Map<String, Integer> pin = new HashMap<>();
    /** Phone number by session token. */
    private final Map<String, String> token = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int ultimaSegnalazione;
    private int ultimaIscrizione;

    private BackendServer() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        endpoint = "http://127.0.0.1:" + server.getAddress().getPort();

        String testo = new String(Files.readAllBytes(Paths.get(DATI)), StandardCharsets.UTF_8);
        dati = JsonParser.parseString(testo.replace("{server}", endpoint)).getAsJsonObject();
        dataset.put("clienti", dati.get("clienti").toString());
        dataset.put("aree", dati.get("aree").toString());
        dataset.put("tipologiesegnalazioni", dati.get("tipologieSegnalazioni").toString());
        dataset.put("conferimenti", dati.get("conferimenti").toString());
        for (JsonElement c : dati.getAsJsonArray("clienti")) {
            clienti.put(c.getAsJsonObject().get("IDCliente").getAsInt(), c.getAsJsonObject());
            for (JsonElement v : c.getAsJsonObject().getAsJsonArray("Vie")) {
                vie.put(v.getAsJsonObject().get("IDVia").getAsInt(), v.getAsJsonObject());
                for (JsonElement z : v.getAsJsonObject().getAsJsonArray("Zone"))
                    zone.put(z.getAsJsonObject().get("IDZona").getAsInt(), z.getAsJsonObject().get("Descrizione").getAsString());
            }
        }
        for (JsonElement s : dati.getAsJsonArray("servizi"))
            servizi.put(s.getAsJsonObject().get("IDServizio").getAsInt(), s.getAsJsonObject());
        reset();

        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts the server once per JVM and points ServiceInterface at it (system property
     * service.endpoint), so call it before ServiceInterface is first used.
     */
    public static synchronized BackendServer shared() {
        if (shared == null) {
            try {
                shared = new BackendServer();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty("service.endpoint", shared.endpoint);
        }
        return shared;
    }

    /**
     * Forgets what requests created (profiles, PINs, tokens, reports, bookings, subscriptions, device
     * versions) and restores lastVersion from the data file.
     */
    public synchronized void reset() {
        segnalazioni.clear();
        prenotazioni.clear();
        profili.clear();
        iscrizioniNews.clear();
        iscrizioniEsecuzione.clear();
        iscrizioniVariazioni.clear();
        versioni.clear();
        pin.clear();
        token.clear();
        ultimaSegnalazione = 0;
        ultimaIscrizione = 0;
        lastVersion = dati.getAsJsonObject("lastVersion").deepCopy();
        fuoriServizio = false;
    }

    /**
     * The last PIN made by profile/validate for that number, as it travels in the path ("+39..."), or
     * null.
     */
    public synchronized String pinFor(String numCell) {
        Integer p = pin.get(numCell);
        return p == null ? null : String.valueOf(p);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (fuoriServizio)
                errore(ex, 503, "Servizio non disponibile");
            else if (path.startsWith("/img/"))
                invia(ex, 200, "image/png", IMMAGINE);
            else if (ex.getRequestMethod().equals("POST"))
                post(ex, path, JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject());
            else
                get(ex, path.split("/", -1));
        } catch (RuntimeException e) {
            errore(ex, 400, "Richiesta non valida");
        }
    }

    private void get(HttpExchange ex, String[] p) throws IOException {
        String risorsa = p.length > 3 ? p[1] + "/" + p[2] + "/" + p[3] : "";
        if (p.length == 6 && risorsa.startsWith("api/json/") && dataset.containsKey(p[3]))
            dataset(ex, dataset.get(p[3]), p[5]);
        else if (p.length == 6 && risorsa.equals("api/json/banner"))
            json(ex, dati.get("banner"));
        else if (p.length == 6 && risorsa.equals("api/profile/validate"))
            json(ex, validate(p[5]));
        else if (p.length == 6 && risorsa.equals("api/segnalazioni/avanzamenti"))
            json(ex, avanzamenti(p[5]));
        else if (p.length == 5 && risorsa.equals("api/segnalazioni/details") && segnalazione(Integer.parseInt(p[4])) != null)
            json(ex, dettagli(segnalazione(Integer.parseInt(p[4]))));
        else if (p.length == 6 && risorsa.equals("api/segnalazioni/foto") && segnalazione(Integer.parseInt(p[4])) != null)
            invia(ex, 200, "image/jpeg", Base64.getMimeDecoder().decode(segnalazione(Integer.parseInt(p[4]))
                    .getAsJsonArray("Images").get(Integer.parseInt(p[5].replace(".jpg", ""))).getAsString()));
        else if (p.length == 5 && risorsa.equals("api/news/categorie"))
            json(ex, dati.get("categorieNews"));
        else if (p.length == 4 && p[1].equals("api") && p[2].equals("news"))
            json(ex, news());
        else
            errore(ex, 404, "Percorso sconosciuto");
    }

    private void post(HttpExchange ex, String path, JsonObject b) throws IOException {
        switch (path) {
            case "/api/app/lastversion":
                json(ex, lastVersion);
                break;
            case "/api/device/changeVersion":
                versioni.put(b.get("DeviceToken").getAsString(), b.get("Version").getAsString());
                json(ex, new JsonObject());
                break;
            case "/api/news/getNumberFrom":
                json(ex, numeroNews(b.get("IdNews").getAsLong()));
                break;
            case "/api/profile/getToken":
                getToken(ex, b);
                break;
            case "/api/profile/save":
                if (token.containsKey(b.get("Token").getAsString())) {
                    profili.put(b.get("Token").getAsString(), b);
                    json(ex, new JsonObject());
                } else
                    errore(ex, 401, "Token non valido");
                break;
            case "/api/geocode/reverse":
                json(ex, reverseGeocode(b.get("Latitude").getAsDouble(), b.get("Longitude").getAsDouble()));
                break;
            case "/api/segnalazioni/addSegnalazioneGenerica":
                json(ex, addSegnalazione(b));
                break;
            case "/api/prenotazioniingombranti/add":
                prenotazioni.add(b);
                json(ex, new JsonObject());
                break;
            case "/api/serviziOSM/ServiziLookUp":
                json(ex, serviziLookUp(b));
                break;
            case "/api/serviziOSM/getCalendario":
                json(ex, calendario(b));
                break;
            case "/api/servizi/getcalendarioecocarecovan":
                json(ex, calendarioEcocarVan(b.get("IDCliente").getAsInt()));
                break;
            case "/api/news/subscribe":
                iscriviNews(b);
                json(ex, new JsonArray());
                break;
            case "/api/news/unsubscribe":
                rimuovi(iscrizioniNews, b);
                json(ex, new JsonArray());
                break;
            case "/api/news/subscriptions":
                json(ex, elenco(iscrizioniNews, b.get("deviceToken").getAsString()));
                break;
            case "/api/news/renewSubscriptions":
                rinnova(b.get("OldDeviceToken").getAsString(), b.get("NewDeviceToken").getAsString());
                json(ex, new JsonArray());
                break;
            case "/api/serviziOSM/subscribe":
                iscriviServizi(b);
                json(ex, new JsonObject());
                break;
            case "/api/serviziOSM/executionSubscriptions":
                json(ex, elenco(iscrizioniEsecuzione, b.get("deviceToken").getAsString()));
                break;
            case "/api/serviziOSM/changesSubscriptions":
                json(ex, elenco(iscrizioniVariazioni, b.get("deviceToken").getAsString()));
                break;
            case "/api/serviziOSM/unsubscribeExecution":
                rimuovi(iscrizioniEsecuzione, b);
                json(ex, new JsonArray());
                break;
            case "/api/serviziOSM/unsubscribeChanges":
                rimuovi(iscrizioniVariazioni, b);
                json(ex, new JsonArray());
                break;
            case "/api/notification/last":
                json(ex, notifiche(b.get("DeviceToken").getAsString(), b.get("Numero").getAsInt()));
                break;
            default:
                errore(ex, 404, "Percorso sconosciuto");
        }
    }

    /**
     * The whole dataset, or 304 when the hash the app sends is the MD5 of that same body.
     */
    private void dataset(HttpExchange ex, String corpo, String hash) throws IOException {
        if (hash.equals(md5(corpo))) {
            ex.sendResponseHeaders(304, -1);
            ex.close();
        } else
            invia(ex, 200, "application/json; charset=utf-8", corpo.getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject validate(String numCell) {
        int p = 1000 + random.nextInt(9000);
        pin.put(numCell, p);
        System.out.println("SMS a " + numCell + ": il codice di verifica è " + p);
        return new JsonObject();
    }

    private void getToken(HttpExchange ex, JsonObject b) throws IOException {
        String numCell = b.get("NumCell").getAsString();
        Integer atteso = pin.get(numCell);
        if (atteso == null || atteso != b.get("Pine").getAsInt()) {
            errore(ex, 401, "Pin errato");
            return;
        }
        String t = UUID.randomUUID().toString();
        token.put(t, numCell);
        JsonObject r = new JsonObject();
        r.addProperty("token", t);
        json(ex, r);
    }

    /**
     * Comune and street of the area whose first container is nearest to the point.
     */
    private JsonObject reverseGeocode(double lat, double lon) {
        JsonObject vicina = null;
        double minima = Double.MAX_VALUE;
        for (JsonElement e : dati.getAsJsonArray("aree")) {
            JsonObject c = e.getAsJsonObject().getAsJsonArray("Contenitori").get(0).getAsJsonObject();
            double dLat = c.get("Latitudine").getAsDouble() - lat;
            double dLon = c.get("Longitudine").getAsDouble() - lon;
            if (dLat * dLat + dLon * dLon < minima) {
                minima = dLat * dLat + dLon * dLon;
                vicina = e.getAsJsonObject();
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("City", clienti.get(vicina.get("IDCliente").getAsInt()).get("Localita").getAsString());
        r.addProperty("Street", vicina.get("Via").getAsString());
        return r;
    }

    private JsonObject addSegnalazione(JsonObject b) {
        int id = ++ultimaSegnalazione;
        b.addProperty("IDTicketCittadini", id);
        b.addProperty("TicketNumber", LocalDate.now().getYear() + "/" + id);
        b.addProperty("Data", LocalDateTime.now().format(DATA_ORA));
        b.addProperty("Stato", 0);
        segnalazioni.add(b);
        JsonObject r = new JsonObject();
        r.add("IDTicketCittadini", b.get("IDTicketCittadini"));
        r.add("TicketNumber", b.get("TicketNumber"));
        return r;
    }

    private JsonObject segnalazione(int id) {
        for (JsonObject s : segnalazioni)
            if (s.get("IDTicketCittadini").getAsInt() == id)
                return s;
        return null;
    }

    /**
     * The reports of that number, newest first.
     */
    private JsonArray avanzamenti(String numCell) {
        JsonArray r = new JsonArray();
        for (int i = segnalazioni.size() - 1; i >= 0; i--) {
            JsonObject s = segnalazioni.get(i);
            if (numCell.equals(s.get("NumCell").getAsString())) {
                JsonObject a = new JsonObject();
                for (String k : new String[]{"IDTicketCittadini", "TicketNumber", "Data", "Stato", "Descrizione"})
                    a.add(k, s.get(k));
                r.add(a);
            }
        }
        return r;
    }

    private JsonObject dettagli(JsonObject s) {
        JsonObject d = new JsonObject();
        for (String k : new String[]{"Via", "Data", "NumeroCivico", "TicketNumber", "Nome", "Descrizione", "Cognome", "Email"})
            d.add(k, s.get(k));
        d.addProperty("Note", "");
        d.addProperty("Cellulare", s.get("NumCell").getAsString());
        int stato = s.get("Stato").getAsInt();
        d.addProperty("Stato", stato >= 0 && stato < STATI.length ? STATI[stato] : "-");
        JsonArray foto = new JsonArray();
        JsonElement immagini = s.get("Images");
        for (int k = 0; immagini != null && immagini.isJsonArray() && k < immagini.getAsJsonArray().size(); k++) {
            JsonObject f = new JsonObject();
            f.addProperty("Url", endpoint + "/api/segnalazioni/foto/" + s.get("IDTicketCittadini").getAsInt() + "/" + k + ".jpg");
            foto.add(f);
        }
        d.add("Foto", foto);
        return d;
    }

    /**
     * The street's entry in a service's weekly schedule, or null when the service does not run there.
     */
    private static JsonObject voceVia(JsonObject servizio, int idVia) {
        for (JsonElement v : servizio.getAsJsonArray("Vie"))
            if (v.getAsJsonObject().get("IDVia").getAsInt() == idVia)
                return v.getAsJsonObject();
        return null;
    }

    private static boolean nelGiorno(JsonObject voce, LocalDate giorno) {
        DayOfWeek d = giorno.getDayOfWeek();
        for (JsonElement g : voce.getAsJsonArray("Giorni"))
            if (g.getAsInt() == d.getValue())
                return true;
        return false;
    }

    private JsonArray serviziLookUp(JsonObject b) {
        int idVia = b.get("IDVia").getAsInt();
        LocalDate giorno = b.has("Data") ? LocalDate.parse(b.get("Data").getAsString()) : null;
        JsonArray r = new JsonArray();
        for (JsonObject s : servizi.values()) {
            JsonObject voce = voceVia(s, idVia);
            if (voce != null && (giorno == null || nelGiorno(voce, giorno))) {
                JsonObject o = new JsonObject();
                o.add("IDServizio", s.get("IDServizio"));
                o.add("Descrizione", s.get("Descrizione"));
                r.add(o);
            }
        }
        return r;
    }

    private JsonArray calendario(JsonObject b) {
        int idVia = b.get("IDVia").getAsInt();
        LocalDate fine = LocalDate.parse(b.get("DataFine").getAsString());
        JsonArray r = new JsonArray();
        for (LocalDate d = LocalDate.parse(b.get("DataInizio").getAsString()); !d.isAfter(fine); d = d.plusDays(1)) {
            for (JsonObject s : servizi.values()) {
                JsonObject voce = voceVia(s, idVia);
                if (voce != null && nelGiorno(voce, d)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("Data", d.atStartOfDay().format(DATA_ORA));
                    o.add("Servizio", s.get("Descrizione"));
                    o.add("Orario", s.get("Orario"));
                    o.add("OrarioSullaVia", voce.get("OrarioSullaVia"));
                    r.add(o);
                }
            }
        }
        return r;
    }

    /**
     * The comune's EcoCar/EcoVan stops from today for GIORNI_ECOCAR days.
     */
    private JsonArray calendarioEcocarVan(int idCliente) {
        JsonArray r = new JsonArray();
        LocalDate oggi = LocalDate.now();
        for (LocalDate d = oggi; d.isBefore(oggi.plusDays(GIORNI_ECOCAR)); d = d.plusDays(1)) {
            for (JsonElement e : dati.getAsJsonArray("ecocarEcovan")) {
                JsonObject sosta = e.getAsJsonObject();
                if (sosta.get("IDCliente").getAsInt() == idCliente && nelGiorno(sosta, d)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("Data", d.atStartOfDay().format(DATA_ORA));
                    o.add("Dalle", sosta.get("Dalle"));
                    o.add("Alle", sosta.get("Alle"));
                    o.add("Via", sosta.get("Via"));
                    o.add("Comune", clienti.get(idCliente).get("RagioneSociale"));
                    o.add("Tipo", sosta.get("Tipo"));
                    r.add(o);
                }
            }
        }
        return r;
    }

    private JsonArray news() {
        List<JsonElement> l = new ArrayList<>();
        dati.getAsJsonArray("news").forEach(l::add);
        l.sort(Comparator.comparing((JsonElement n) -> n.getAsJsonObject().get("Data").getAsString()).reversed());
        JsonArray r = new JsonArray();
        l.forEach(r::add);
        return r;
    }

    /**
     * How many news are dated after the given epoch seconds (dates read in this machine's zone).
     */
    private JsonObject numeroNews(long secondi) {
        int n = 0;
        for (JsonElement e : dati.getAsJsonArray("news"))
            if (LocalDateTime.parse(e.getAsJsonObject().get("Data").getAsString(), DATA_ORA).atZone(ZoneId.systemDefault()).toEpochSecond() > secondi)
                n++;
        JsonObject r = new JsonObject();
        r.addProperty("N", n);
        return r;
    }

    private static String nome(JsonArray elenco, String chiave, int id) {
        for (JsonElement e : elenco)
            if (e.getAsJsonObject().get(chiave).getAsInt() == id)
                return e.getAsJsonObject().get("Descrizione").getAsString();
        throw new IllegalArgumentException(chiave + " " + id);
    }

    private void iscriviNews(JsonObject b) {
        String deviceToken = b.get("DeviceToken").getAsString();
        JsonObject s = new JsonObject();
        s.addProperty("DeviceToken", deviceToken);
        s.addProperty("Cliente", b.has("IDCliente") ? clienti.get(b.get("IDCliente").getAsInt()).get("RagioneSociale").getAsString() : "");
        s.addProperty("Servizio", b.has("IDServizio") ? servizi.get(b.get("IDServizio").getAsInt()).get("Descrizione").getAsString() : "");
        s.addProperty("Categoria", b.has("IDCategoriaNews") ? nome(dati.getAsJsonArray("categorieNews"), "IDCategoriaNews", b.get("IDCategoriaNews").getAsInt()) : "");
        s.addProperty("Id", String.valueOf(++ultimaIscrizione));
        iscrizioniNews.computeIfAbsent(deviceToken, k -> new CopyOnWriteArrayList<>()).add(s);
    }

    /**
     * Each service of the request gets both an execution and a changes subscription for that street.
     */
    private void iscriviServizi(JsonObject b) {
        String deviceToken = b.get("DeviceToken").getAsString();
        int idVia = b.get("IDVia").getAsInt();
        for (JsonElement idServizio : b.getAsJsonArray("IDServizi")) {
            JsonObject s = new JsonObject();
            s.addProperty("DeviceToken", deviceToken);
            s.addProperty("Cliente", clienti.get(b.get("IDCliente").getAsInt()).get("RagioneSociale").getAsString());
            s.addProperty("Zona", zone.get(b.get("IDZona").getAsInt()));
            s.addProperty("Via", vie.get(idVia).get("Nome").getAsString());
            s.addProperty("Servizio", servizi.get(idServizio.getAsInt()).get("Descrizione").getAsString());
            s.addProperty("IDVia", idVia);
            s.addProperty("IDServizio", idServizio.getAsInt());
            JsonObject variazioni = s.deepCopy();
            s.addProperty("Id", String.valueOf(++ultimaIscrizione));
            s.addProperty("Reminder", b.get("Reminder").getAsInt());
            variazioni.addProperty("Id", String.valueOf(++ultimaIscrizione));
            iscrizioniEsecuzione.computeIfAbsent(deviceToken, k -> new CopyOnWriteArrayList<>()).add(s);
            iscrizioniVariazioni.computeIfAbsent(deviceToken, k -> new CopyOnWriteArrayList<>()).add(variazioni);
        }
    }

    private static JsonArray elenco(Map<String, List<JsonObject>> iscrizioni, String deviceToken) {
        JsonArray r = new JsonArray();
        iscrizioni.getOrDefault(deviceToken, List.of()).forEach(r::add);
        return r;
    }

    private static void rimuovi(Map<String, List<JsonObject>> iscrizioni, JsonObject b) {
        String id = b.get("Id").getAsString();
        iscrizioni.getOrDefault(b.get("DeviceToken").getAsString(), new ArrayList<>()).removeIf(s -> s.get("Id").getAsString().equals(id));
    }

    private void rinnova(String vecchio, String nuovo) {
        for (Map<String, List<JsonObject>> iscrizioni : List.of(iscrizioniNews, iscrizioniEsecuzione, iscrizioniVariazioni)) {
            List<JsonObject> spostate = iscrizioni.remove(vecchio);
            if (spostate != null) {
                spostate.forEach(s -> s.addProperty("DeviceToken", nuovo));
                iscrizioni.computeIfAbsent(nuovo, k -> new CopyOnWriteArrayList<>()).addAll(spostate);
            }
        }
    }

    /**
     * The newest {@code numero} notifications of the device, oldest first: a Tipo 2 for each run of
     * an execution-subscribed service on the seven days before today, a Tipo 3 for each change that
     * the data lists for a changes-subscribed service and street.
     */
    private JsonArray notifiche(String deviceToken, int numero) {
        LocalDate oggi = LocalDate.now();
        List<JsonObject> n = new ArrayList<>();
        for (JsonElement e : elenco(iscrizioniEsecuzione, deviceToken)) {
            JsonObject s = e.getAsJsonObject();
            JsonObject voce = voceVia(servizi.get(s.get("IDServizio").getAsInt()), s.get("IDVia").getAsInt());
            for (LocalDate d = oggi.minusDays(7); voce != null && d.isBefore(oggi); d = d.plusDays(1))
                if (nelGiorno(voce, d))
                    n.add(notifica(d, "Servizio eseguito: " + s.get("Servizio").getAsString() + " in " + s.get("Via").getAsString(), 2));
        }
        for (JsonElement e : elenco(iscrizioniVariazioni, deviceToken)) {
            JsonObject s = e.getAsJsonObject();
            for (JsonElement v : dati.getAsJsonArray("variazioni")) {
                JsonObject variazione = v.getAsJsonObject();
                if (variazione.get("IDVia").getAsInt() == s.get("IDVia").getAsInt() && variazione.get("IDServizio").getAsInt() == s.get("IDServizio").getAsInt())
                    n.add(notifica(oggi.minusDays(variazione.get("GiorniFa").getAsInt()), variazione.get("Testo").getAsString(), 3));
            }
        }
        n.sort(Comparator.comparing(o -> o.get("Data").getAsString()));
        JsonArray r = new JsonArray();
        n.subList(Math.max(0, n.size() - numero), n.size()).forEach(r::add);
        return r;
    }

    private static JsonObject notifica(LocalDate giorno, String testo, int tipo) {
        JsonObject o = new JsonObject();
        o.addProperty("Data", giorno.atTime(10, 0).format(DATA_ORA));
        o.addProperty("Testo", testo);
        o.addProperty("Tipo", tipo);
        return o;
    }

    private static String md5(String corpo) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(corpo.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void json(HttpExchange ex, JsonElement corpo) throws IOException {
        invia(ex, 200, "application/json; charset=utf-8", corpo.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void errore(HttpExchange ex, int codice, String messaggio) throws IOException {
        invia(ex, codice, "text/plain; charset=utf-8", messaggio.getBytes(StandardCharsets.UTF_8));
    }

    private static void invia(HttpExchange ex, int codice, String tipo, byte[] corpo) throws IOException {
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(codice, corpo.length);
        ex.getResponseBody().write(corpo);
        ex.close();
    }
}
