/*
 * Wraps the app's backend REST endpoints as static methods. Each method fills in a URL template or
 * a map of named fields, hands it to NetworkInterface, and reports the outcome through a
 * RunnableResponse callback. GET calls put their identifiers into the path through the placeholder
 * constants and String.replace. POST calls send a HashMap whose key spelling must match the
 * endpoint. Most methods wrap the caller's callback in an anonymous RunnableResponse that first
 * calls its own super method, then parses the reply with Gson or JSONObject and forwards a typed
 * value. Other methods pass the caller's callback through untouched, and the class keeps no
 * mutable state between calls.
 */
package it.datamove.differenziatigenova;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.datamove.differenziatigenova.objects.Avanzamento;
import it.datamove.differenziatigenova.objects.Banner;
import it.datamove.differenziatigenova.objects.CalendarioEcocarVanGiornoSingolo;
import it.datamove.differenziatigenova.objects.CalendarioGiornoSingolo;
import it.datamove.differenziatigenova.objects.DettagliSegnalazione;
import it.datamove.differenziatigenova.objects.Geocode;
import it.datamove.differenziatigenova.objects.LastVersion;
import it.datamove.differenziatigenova.objects.News;
import it.datamove.differenziatigenova.objects.NewsCategory;
import it.datamove.differenziatigenova.objects.NewsNumber;
import it.datamove.differenziatigenova.objects.NewsSubscription;
import it.datamove.differenziatigenova.objects.NotificationHistory;
import it.datamove.differenziatigenova.objects.ReverseGeocode;
import it.datamove.differenziatigenova.objects.Servizio;
import it.datamove.differenziatigenova.objects.ServizioChangesSubscription;
import it.datamove.differenziatigenova.objects.ServizioExecutionSubscription;
import it.knack.network.NetworkInterface;
import it.knack.network.RunnableResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ServiceInterface {

    /**
     * Log tag for most of the Log calls below; addSegnalazioneGenerica logs its parameter map
     * under the tag "params" instead.
     */
    private static final String TAG = "ServiceInterface";

    /**
     * Placeholders matched literally by String.replace, which swaps every occurrence and throws
     * NullPointerException on a null replacement, so any id, hash or numCell passed to a GET
     * method must be non-null.
     */
    private static final String PARAMETER_IDENTE = "{idEnte}";
    private static final String PARAMETER_HASH = "{hash}";
    private static final String PARAMETER_NUMCELL = "{numCell}";
    private static final String PARAMETER_ID = "{id}";

    /**
     * Read once, when the class is initialised, and concatenated into every template below, so
     * setting the service.endpoint system property after first use of this class changes none of
     * the URLs.
     */
    private static final String ENDPOINT = System.getProperty("service.endpoint", "https://api.waste-collection.example");

    /**
     * Templates for the json GET calls; the idEnte and hash values are pasted in as given, without
     * URL encoding, so a value holding a slash or space changes the path itself.
     */
    private static final String GET_CLIENTI = ENDPOINT + "/api/json/clienti/{idEnte}/{hash}";
    private static final String GET_AREE = ENDPOINT + "/api/json/aree/{idEnte}/{hash}";
    private static final String GET_RIFIUTI_AREE = ENDPOINT + "/api/json/rifiuti/aree/{idEnte}/{hash}";
    private static final String GET_TIPOLOGIE_SEGNALAZIONI = ENDPOINT + "/api/json/tipologiesegnalazioni/{idEnte}/{hash}";
    private static final String GET_RIFIUTI_CONTENITORI = ENDPOINT + "/api/json/rifiuti/contenitori/{idEnte}/{hash}";
    private static final String GET_CONFERIMENTI = ENDPOINT + "/api/json/conferimenti/{idEnte}/{hash}";
    /**
     * These two POST endpoints have no placeholders; their inputs travel in the request body map
     * instead.
     */
    private static final String REVERSE_GEOCODE = ENDPOINT + "/api/geocode/reverse";
    private static final String GEOCODE = ENDPOINT + "/api/geocode";
    /**
     * Both numCell templates receive the number with "+39" already prepended by the calling
     * method, so callers pass the bare number.
     */
    private static final String GET_AVANZAMENTI = ENDPOINT + "/api/segnalazioni/avanzamenti/{idEnte}/{numCell}";
    private static final String VALIDATE_PHONE = ENDPOINT + "/api/profile/validate/{idEnte}/{numCell}";
    private static final String GET_TOKEN = ENDPOINT + "/api/profile/getToken";
    private static final String SERVIZI = ENDPOINT + "/api/serviziOSM/ServiziLookUp";
    private static final String ADD_PRENOTAZIONE_INGOMBRANTI = ENDPOINT + "/api/prenotazioniingombranti/add";
    private static final String ADD_SEGNALAZIONE_GENERICA = ENDPOINT + "/api/segnalazioni/addSegnalazioneGenerica";
    private static final String CALENDARIO = ENDPOINT + "/api/serviziOSM/getCalendario";
    private static final String CALENDARIO_ECOCAR_VAN = ENDPOINT + "/api/servizi/getcalendarioecocarecovan";
    private static final String NEWS = ENDPOINT + "/api/news/{idEnte}";
    private static final String RENEW_SUBSCRIPTIONS = ENDPOINT + "/api/news/renewSubscriptions";
    private static final String SUBSCRIBE = ENDPOINT + "/api/news/subscribe";
    private static final String SERVIZI_SUBSCRIBE = ENDPOINT + "/api/serviziOSM/subscribe";
    private static final String UNSUBSCRIBE = ENDPOINT + "/api/news/unsubscribe";
    private static final String SERVIZI_UNSUBSCRIBE_EXECUTION = ENDPOINT + "/api/serviziOSM/unsubscribeExecution";
    private static final String SERVIZI_UNSUBSCRIBE_CHANGES = ENDPOINT + "/api/serviziOSM/unsubscribeChanges";
    private static final String SUBSCRIPTIONS = ENDPOINT + "/api/news/subscriptions";
    private static final String SERVIZI_SUBSCRIPTIONS_EXECUTION = ENDPOINT + "/api/serviziOSM/executionSubscriptions";
    private static final String SERVIZI_SUBSCRIPTIONS_CHANGES = ENDPOINT + "/api/serviziOSM/changesSubscriptions";
    private static final String NEWS_CATEGORIES = ENDPOINT + "/api/news/categorie/{idEnte}";
    private static final String CHANGE_VERSION = ENDPOINT + "/api/device/changeVersion";
    private static final String LAST_VERSION = ENDPOINT + "/api/app/lastversion";
    private static final String SAVE_PROFILE = ENDPOINT + "/api/profile/save";
    /**
     * Unlike the json templates above, the segment after idEnte is fixed text here, which is why
     * getBanners takes no hash argument.
     */
    private static final String BANNERS = ENDPOINT + "/api/json/banner/{idEnte}/xxx";
    private static final String LAST_NOTIFICATIONS = ENDPOINT + "/api/notification/last";
    private static final String NEWS_GETNUMBER_FROM = ENDPOINT + "/api/news/getNumberFrom";
    /**
     * Filled with the report id through PARAMETER_ID, the only template that uses that
     * placeholder.
     */
    private static final String SEGNALAZIONE_DETAILS = ENDPOINT + "/api/segnalazioni/details/{id}";

    /**
     * Substitutes idEnte and hash, e.g. "7" and "abc" give ENDPOINT + "/api/json/clienti/7/abc",
     * and hands the caller's callback straight to the GET helper, so the caller receives the raw
     * body string and does its own parsing.
     */
    public static void getClienti(Context context, String idEnte, String hash, final RunnableResponse<String> runnableResponse) {
        String url = GET_CLIENTI.replace(PARAMETER_IDENTE, idEnte).replace(PARAMETER_HASH, hash);
        NetworkInterface.doGETRequest(context, url, runnableResponse);
    }

    /**
     * Same pass-through as getClienti against the aree template; nothing is parsed or logged here.
     */
    public static void getAree(Context context, String idEnte, String hash, final RunnableResponse<String> runnableResponse) {
        String url = GET_AREE.replace(PARAMETER_IDENTE, idEnte).replace(PARAMETER_HASH, hash);
        NetworkInterface.doGETRequest(context, url, runnableResponse);
    }

    /**
     * Same pass-through as getClienti against the rifiuti/aree template; the caller gets the
     * unparsed body.
     */
    public static void getRifiutiAree(Context context, String idEnte, String hash, final RunnableResponse<String> runnableResponse) {
        String url = GET_RIFIUTI_AREE.replace(PARAMETER_IDENTE, idEnte).replace(PARAMETER_HASH, hash);
        NetworkInterface.doGETRequest(context, url, runnableResponse);
    }

    /**
     * Same pass-through as getClienti against the tipologiesegnalazioni template.
     */
    public static void getTipologieSegnalazioni(Context context, String idEnte, String hash, final RunnableResponse<String> runnableResponse) {
        String url = GET_TIPOLOGIE_SEGNALAZIONI.replace(PARAMETER_IDENTE, idEnte).replace(PARAMETER_HASH, hash);
        NetworkInterface.doGETRequest(context, url, runnableResponse);
    }

    /**
     * Same pass-through as getClienti against the rifiuti/contenitori template.
     */
    public static void getRifiutiContenitori(Context context, String idEnte, String hash, final RunnableResponse<String> runnableResponse) {
        String url = GET_RIFIUTI_CONTENITORI.replace(PARAMETER_IDENTE, idEnte).replace(PARAMETER_HASH, hash);
        NetworkInterface.doGETRequest(context, url, runnableResponse);
    }

    /**
     * Same pass-through as getClienti against the conferimenti template.
     */
    public static void getConferimenti(Context context, String idEnte, String hash, final RunnableResponse<String> runnableResponse) {
        String url = GET_CONFERIMENTI.replace(PARAMETER_IDENTE, idEnte).replace(PARAMETER_HASH, hash);
        NetworkInterface.doGETRequest(context, url, runnableResponse);
    }

    /**
     * Posts the coordinates and expects a single JSON object back, which Gson maps onto
     * ReverseGeocode; note the key spelling "IdEnte" here, whereas several other endpoints use
     * "IDEnte", and each must keep the casing its endpoint expects.
     */
    public static void reverseGeocode(Context context, String idEnte, double latitude, double longitude,final RunnableResponse<ReverseGeocode> runnableResponse) {
        Map<String, Object> params = new HashMap<>();
        params.put("IdEnte", idEnte);
        // Latitude and longitude are boxed to Double when put into the map, so they are sent as
        // numbers rather than text.
        params.put("Latitude", latitude);
        params.put("Longitude", longitude);

        // The wrapper callback: network success lands in success below, network errors in failure,
        // and failure is also the exit for parse problems.
        NetworkInterface.doPOSTRequestJSONAsString(context, REVERSE_GEOCODE, params, new RunnableResponse<String>() {
            @Override
            public void success(String result) {
                // The base callback is notified first, before any parsing, for both outcomes.
                super.success(result);
                try {
                    // The whole raw reply is written to the info log before parsing, so a
                    // malformed reply can still be inspected there.
                    Log.i(TAG, result);
                    // For an empty body Gson returns null, so the toString call on the next line
                    // throws, and the catch turns the empty reply into a failure rather than a
                    // null success.
                    ReverseGeocode geocode = new Gson().fromJson(result,
                            new TypeToken<ReverseGeocode>() {
                            }.getType());
                    Log.i(TAG, geocode.toString());
                    runnableResponse.success(geocode);
                } catch (Exception e) {
                    e.printStackTrace();
                    // This is the wrapper's own failure method, not the caller's; it notifies
                    // super and then forwards, so parse errors reach the caller through the same
                    // path as network errors, with the fixed message "Errore di comunicazione".
                    failure("Errore di comunicazione");
                }
            }

            @Override
            public void failure(String message) {
                super.failure(message);
                // Network and parse messages are passed to the caller unchanged.
                runnableResponse.failure(message);
            }
        });
    }

    /**
     * Forward geocoding of a free-text address; the flow mirrors reverseGeocode, with one body
     * field and a Geocode object parsed from the reply.
     */
    public static void geocode(Context context, String address, final RunnableResponse<Geocode> runnableResponse) {
        Map<String, Object> params = new HashMap<>();
        params.put("Address", address);

        NetworkInterface.doPOSTRequestJSONAsString(context, GEOCODE, params, new RunnableResponse<String>() {
            @Override
            public void success(String result) {
                super.success(result);
                try {
                    Log.i(TAG, result);
                    Geocode geocode = new Gson().fromJson(result,
                            new TypeToken<Geocode>() {
                            }.getType());
                    // As in reverseGeocode, a null parse result from an empty body throws here and
                    // is reported as failure.
                    Log.i(TAG, geocode.toString());
                    runnableResponse.success(geocode);
                } catch (Exception e) {
                    e.printStackTrace();
                    failure("Errore di comunicazione");
                }
            }

            @Override
            public void failure(String message) {
                super.failure(message);
                runnableResponse.failure(message);
            }
        });
    }

    /**
     * Fetches the progress entries for the given phone number; "+39" is prepended, so "1234567890"
     * becomes "+391234567890" in the path.
     */
    public static void getAvanzamenti(Context context, String idEnte, String numCell, final RunnableResponse<List<Avanzamento>> runnableResponse) {
        String url = GET_AVANZAMENTI.replace(PARAMETER_IDENTE, idEnte).replace(PARAMETER_NUMCELL, "+39" + numCell);
        NetworkInterface.doGETRequest(context, url, new RunnableResponse<String>() {
            @Override
            public void success(String result) {
                super.success(result);
                try {
                    // No toString follows the parse here, so an empty body reaches the caller as a
                    // null list, not as a failure.
                    List<Avanzamento> avanzamenti = new Gson().fromJson(result,
                            new TypeToken<List<Avanzamento>>() {
                            }.getType());
                    runnableResponse.success(avanzamenti);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors go through this wrapper's failure, which forwards to the
                    // caller.
                    failure("Errore di comunicazione");
                }
            }

            @Override
            public void failure(String message) {
                super.failure(message);
                runnableResponse.failure(message);
            }
        });
    }

    /**
     * Pass-through GET like getClienti, with the same "+39" prefixing of numCell as
     * getAvanzamenti; the raw body goes to the caller.
     */
    public static void validatePhone(Context context, String idEnte, String numCell, final RunnableResponse<String> runnableResponse) {
        String url = VALIDATE_PHONE.replace(PARAMETER_IDENTE, idEnte).replace(PARAMETER_NUMCELL, "+39" + numCell);
        NetworkInterface.doGETRequest(context, url, runnableResponse);
    }

    /**
     * Exchanges phone number and PIN for a token string taken from the "token" field of the JSON
     * reply.
     */
    public static void getToken(Context context, String idEnte, String numCell, String pin, final RunnableResponse<String> runnableResponse) {
        try {
            // Pre-check: a null, empty, non-numeric or out-of-int-range PIN (e.g. "12a" or
            // "99999999999") fails at once with "Pin errato" and no request is sent.
            Integer.valueOf(pin);
        }catch (Exception e) {
            runnableResponse.failure("Pin errato");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("IdEnte", idEnte);
        params.put("NumCell", "+39" + numCell);
        // Parsed a second time and sent as an integer under the key "Pine", so leading zeros are
        // lost: "0042" is sent as 42.
        params.put("Pine", Integer.valueOf(pin));

        // This helper hands back a parsed JSONObject rather than a string, so no Gson step is
        // needed.
        NetworkInterface.doPOSTRequestJSON(context, GET_TOKEN, params, new RunnableResponse<JSONObject>() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                try {
                    // getString throws when "token" is absent, and the catch reports that as
                    // failure; the caller only ever sees a token string on success.
                    String token = result.getString("token");
                    runnableResponse.success(token);
                } catch (Exception e) {
                    e.printStackTrace();
                    failure("Errore di comunicazione");
                }
            }

            @Override
            public void failure(String message) {
                super.failure(message);
                runnableResponse.failure(message);
            }
        });
    }

    /**
     * Looks up services for an ente, cliente and via, optionally for one day; with a null data the
     * "Data" key is left out of the body entirely.
     */
    public static void servizi(Context context, final String idEnte, final int idCliente, final int idVia, Date data, final RunnableResponse<ArrayList<Servizio>> runnableResponse) {
        // Formats the day as four-digit year, two-digit month and two-digit day in the default
        // time zone; the time of day is dropped.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        Map<String, Object> params = new HashMap<>();
        params.put("IDEnte", idEnte);
        params.put("IDCliente", idCliente);
        params.put("IDVia", idVia);
        if (data != null)
            params.put("Data", sdf.format(data));
        // Logs the full request map, including all identifiers, at info level.
        Log.i(TAG, params.toString());
        // The ArrayAsString helper returns the raw body text, which is then parsed here as a JSON
        // array.
        NetworkInterface.doPOSTRequestJSONArrayAsString(context, SERVIZI, params, new RunnableResponse<String>() {
            @Override
            public void success(String result) {
                super.success(result);
                try {
                    Log.i(TAG, result);
                    // Gson builds an ArrayList for a List type by default, which is what lets the
                    // result be assigned to ArrayList without a cast.
                    ArrayList<Servizio> servizi = new Gson().fromJson(result,
                            new TypeToken<List<Servizio>>() {
                            }.getType());
                    // An empty body makes servizi null, so this call throws and the request ends
                    // in failure instead of a null success.
                    Log.i(TAG, servizi.toString());
                    runnableResponse.success(servizi);
                } catch (Exception e) {
                    e.printStackTrace();
                    failure("Errore di comunicazione");
                }
            }

            @Override
            public void failure(String message) {
                super.failure(message);
                runnableResponse.failure(message);
            }
        });
    }

    /**
     * NumCell is the registered number the token belongs to (with "+39"), Telefono the contact
     * phone (without it).
     */
    public static void sendPrenotazioneIngombranti(Context context, final String token, String numCell, String idEnte, int idCliente,
                                                         String deviceToken, String nome, String cognome, String cf, String indirizzo,
                                                         String telefono, RunnableResponse<Void> response) {

        // Every field comes straight from the arguments with no null or empty checks, and
        // DeviceType is the fixed value 1 as in the other device-related calls.
        Map<String, Object> params = new HashMap<>();
        params.put("Token", token);
        params.put("NumCell", "+39" + numCell);
        params.put("Telefono", telefono);
        params.put("IDEnte", idEnte);
        params.put("IDCliente", idCliente);
        params.put("DeviceToken", deviceToken);
        params.put("DeviceType", 1);
        params.put("Nome", nome);
        params.put("Cognome", cognome);
        params.put("CF", cf);
        params.put("Indirizzo", indirizzo);

        // The JSON reply is only logged; on success the caller receives null, since its callback
        // is typed Void.
        NetworkInterface.doPOSTRequestJSON(context, ADD_PRENOTAZIONE_INGOMBRANTI, params, new RunnableResponse<JSONObject>() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                try {
                    Log.i(TAG, String.valueOf(result));
                    response.success(null);
                } catch (Exception e) {
                    e.printStackTrace();
                    failure("Errore di comunicazione");
                }
            }

            @Override
            public void failure(String message) {
                super.failure(message);
                response.failure(message);
            }
        });
    }

    /**
     * Sends a generic report with location, contact data, ticket type, images and description; the
     * reply is logged and discarded, and the caller is told only success or failure.
     */
    public static void addSegnalazioneGenerica(Context context, final String token, String numCell, final String idEnte, final int idCliente,
                                                   final String nome, final String cognome, final String email, final String numCivico,
                                                   final int idVia, final String via, final double latitude, final double longitude,
                                                   final int idTipologiaTicket, final String[] images, final String descrizione, RunnableResponse<Void> response) {
        Map<String, Object> params = new HashMap<>();
        params.put("Token", token);
        params.put("NumCell", "+39" + numCell);
        params.put("IDEnte", idEnte);
        params.put("IDCliente", idCliente);
        params.put("Nome", nome);
        params.put("Cognome", cognome);
        params.put("Email", email);
        params.put("NumeroCivico", numCivico);
        params.put("IDVia", idVia);
        params.put("Via", via);
        // Only the key names decide which value is which, so the order of these two puts has no
        // effect.
        params.put("Longitudine", longitude);
        params.put("Latitudine", latitude);
        params.put("IDTipologiaTicket", idTipologiaTicket);
        // The images array goes into the map as the array object itself, not a copy or list.
        params.put("Images", images);
        params.put("Descrizione", descrizione);

        // the auth token is kept out of the log
        Map<String, Object> logParams = new HashMap<>(params);
        // The copy is a separate map, so removing Token from it leaves params untouched and the
        // request still carries the token. Every other field is still logged, and Images appears
        // in the log as an array reference rather than its contents.
        logParams.remove("Token");
        Log.d("params", logParams.toString());
        // On success the reply is logged and the caller gets null; network and logging errors both
        // end in the caller's failure.
        NetworkInterface.doPOSTRequestJSON(context, ADD_SEGNALAZIONE_GENERICA, params, new RunnableResponse<JSONObject>() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                try {
                    Log.i(TAG, String.valueOf(result));
                    response.success(null);
                } catch (Exception e) {
                    e.printStackTrace();
                    failure("Errore di comunicazione");
                }
            }

            @Override
            public void failure(String message) {
                super.failure(message);
                response.failure(message);
            }
        });
    }

    /**
     * Requests the calendar from the given day to the last day of that same month; data must be
     * non-null, since it is handed to Calendar.setTime and formatted directly.
     */
    public static void calendario(Context context, final String idEnte, final int idCliente, final int idVia, Date data, final RunnableResponse<ArrayList<CalendarioGiornoSingolo>> runnableResponse) {
        Calendar currCal = Calendar.getInstance();
        currCal.setTime(data);
        // getActualMaximum follows the real month length. Starting on day 10 of a 31-day month
        // gives day 31, and in a leap-year February it gives 29. Starting on the last day makes
        // both ends the same day.
        currCal.set(Calendar.DAY_OF_MONTH, currCal.getActualMaximum(Calendar.DAY_OF_MONTH));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        Map<String, Object> params = new HashMap<>();
        params.put("IDEnte", idEnte);
        params.put("IDCliente", idCliente);
        params.put("IDVia", idVia);
        // DataInizio is the given day itself, not the first of the month.
        params.put("DataInizio", sdf.format(data));
        // DataFine comes from the adjusted calendar; its time of day is irrelevant because only
        // the date is formatted.
        params.put("DataFine", sdf.format(currCal.getTime()));
        NetworkInterface.doPOSTRequestJSONArrayAsString(context, CALENDARIO, params, new RunnableResponse<String>() {
            @Override
            public void success(String result) {
                super.success(result);
                try {
                    Log.i(TAG, result);
                    // An empty body yields a null list, which is forwarded to the caller as a
                    // success.
                    ArrayList<CalendarioGiornoSingolo> giorniCalendario = new Gson().fromJson(result,
                            new TypeToken<List<CalendarioGiornoSingolo>>() {
                            }.getType());
                    runnableResponse.success(giorniCalendario);
                } catch (Exception e) {
                    e.printStackTrace();
                    failure("Errore di comunicazione");
                }
            }

            @Override
            public void failure(String message) {
                super.failure(message);
                runnableResponse.failure(message);
            }
        });
    }

    /**
     * Same endpoint and reply type as calendario, but the caller picks both ends of the range;
     * nothing checks that dataInizio precedes dataFine or limits the span.
     */
    public static void calendario4week(Context context, final String idEnte, final int idCliente, final int idVia, Date dataInizio, Date dataFine, final RunnableResponse<ArrayList<CalendarioGiornoSingolo>> runnableResponse) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        Map<String, Object> params = new HashMap<>();
        params.put("IDEnte", idEnte);
        params.put("IDCliente", idCliente);
        params.put("IDVia", idVia);
        params.put("DataInizio", sdf.format(dataInizio));
        params.put("DataFine", sdf.format(dataFine));
        NetworkInterface.doPOSTRequestJSONArrayAsString(context, CALENDARIO, params, new RunnableResponse<String>() {
            @Override
            public void success(String result) {
                super.success(result);
                try {
                    Log.i(TAG, result);
                    ArrayList<CalendarioGiornoSingolo> giorniCalendario = new Gson().fromJson(result,
                            new TypeToken<List<CalendarioGiornoSingolo>>() {
                            }.getType());
                    runnableResponse.success(giorniCalendario);
                } catch (Exception e) {
                    e.printStackTrace();
                    failure("Errore di comunicazione");
                }
            }

            @Override
            public void failure(String message) {
                super.failure(message);
                runnableResponse.failure(message);
            }
        });
    }

    /**
     * Fetches a calendar keyed only by ente and cliente; no via or date range is sent.
     */
    public static void calendarioEcocarVan(Context context, String idEnte, int idCliente, final RunnableResponse<ArrayList<CalendarioEcocarVanGiornoSingolo>> runnableResponse) {
        Map<String, Object> params = new HashMap<>();
        params.put("IDEnte", idEnte);
        params.put("IDCliente", idCliente);
        NetworkInterface.doPOSTRequestJSONArrayAsString(context, CALENDARIO_ECOCAR_VAN, params, new RunnableResponse<String>() {
            @Override
            public void success(String result) {
                super.success(result);
                try {
                    Log.i(TAG, result);
                    ArrayList<CalendarioEcocarVanGiornoSingolo> giorniCalendarioEcocarVan = new Gson().fromJson(result,
                            new TypeToken<List<CalendarioEcocarVanGiornoSingolo>>() {
                            }.getType());
                    runnableResponse.success(giorniCalendarioEcocarVan);
                } catch (Exception e) {
                    e.printStackTrace();
                    failure("Errore di comunicazione");
                }
            }

            @Override
            public void failure(String message) {
                super.failure(message);
                runnableResponse.failure(message);
            }
        });
    }

    /**
     * GET with idEnte in the path; the reply is read as a JSON array string and mapped to News
     * items.
     */
    public static void news(Context context, String idEnte, final RunnableResponse<ArrayList<News>> runnableResponse) {
        String url = NEWS.replace(PARAMETER_IDENTE, idEnte);
        NetworkInterface.doGETRequestJSONArrayAsString(context, url, new RunnableResponse<String>() {
            @Override
            public void success(String result) {
                super.success(result);
                try {
                    Log.i(TAG, result);
                    // As with the other list parsers without a toString, an empty body becomes a
                    // null list passed to success.
                    ArrayList<News> news = new Gson().fromJson(result,
                            new TypeToken<List<News>>() {
                            }.getType());
                    runnableResponse.success(news);
                } catch (Exception e) {
                    e.printStackTrace();
                    failure("Errore di comunicazione");
                }
            }

            @Override
            public void failure(String message) {
                super.failure(message);
                runnableResponse.failure(message);
            }
        });
    }

    /**
     * Sends both the previous and the current device token in one POST; the reply is only logged
     * and the caller receives null.
     */
    public static void renewSubscriptions(Context context, String oldDeviceToken, String newDeviceToken, final RunnableResponse<Void> response) {
        Map<String, Object> params = new HashMap<>();
        params.put("OldDeviceToken", oldDeviceToken);
        params.put("NewDeviceToken", newDeviceToken);

        NetworkInterface.doPOSTRequestJSONArrayAsString(context, RENEW_SUBSCRIPTIONS, params, new RunnableResponse<String>() {
            @Override
            public void success(String result) {
                super.success(result);
                try {
                    Log.i(TAG, String.valueOf(result));
                    response.success(null);
                } catch (Exception e) {
                    e.printStackTrace();
                    failure("Errore di comunicazione");
                }
            }

            @Override
            public void failure(String message) {
                super.failure(message);
                response.failure(message);
            }
        });
    }

    /**
     * Basic news subscription for a device under an ente, with none of the optional filters of the
     * overload below.
     */
    public static void subscribe(Context context, String idEnte, String deviceToken, RunnableResponse<Void> response) {
        Map<String, Object> params = new HashMap<>();
        params.put("IDEnte", idEnte);
        params.put("DeviceToken", deviceToken);
        // Fixed DeviceType value, the same one sent by the overload and the service calls.
        params.put("DeviceType", 1);

        NetworkInterface.doPOSTRequestJSONArrayAsString(context, SUBSCRIBE, params, new RunnableResponse<String>() {
            @Override
            public void success(String result) {
                super.success(result);
                try {
                    Log.i(TAG, String.valueOf(result));
                    response.success(null);
                } catch (Exception e) {
                    e.printStackTrace();
                    failure("Errore di comunicazione");
                }
            }

            @Override
            public void failure(String message) {
                super.failure(message);
                response.failure(message);
            }
        });
    }

    /**
     * Extended subscription where -1 marks an unused filter; each filter equal to -1 is simply
     * left out of the body.
     */
    public static void subscribe(Context context, String idEnte, String deviceToken, int idNewsCategory, int idCliente, int idServizio, RunnableResponse<Void> response) {
        Map<String, Object> params = new HashMap<>();
        params.put("IDEnte", idEnte);
        params.put("DeviceToken", deviceToken);
        params.put("DeviceType", 1);
        // E.g. idNewsCategory 3 with idCliente and idServizio both -1 sends only IDEnte,
        // DeviceToken, DeviceType and IDCategoriaNews=3.
        if (idNewsCategory != -1)
            params.put("IDCategoriaNews", idNewsCategory);
        if (idCliente != -1)
            params.put("IDCliente", idCliente);
        if (idServizio != -1)
            params.put("IDServizio", idServizio);
        NetworkInterface.doPOSTRequestJSONArrayAsString(context, SUBSCRIBE, params, new RunnableResponse<String>() {
            @Override
            public void success(String result) {
                super.success(result);
                try {
                    Log.i(TAG, String.valueOf(result));
                    response.success(null);
                } catch (Exception e) {
                    e.printStackTrace();
                    failure("Errore di comunicazione");
                }
            }

            @Override
            public void failure(String message) {
                super.failure(message);
                response.failure(message);
            }
        });
    }

    /**
     * Subscribes a device to service notifications for a via, zona and cliente; the request is
     * sent only if all three ids are set and at least one service id is given.
     */
    public static void serviceSubscribe(Context context, String idEnte, String deviceToken, int reminder, int idCliente, int idZona, int idVia, ArrayList<Integer> idServizi, RunnableResponse<Void> response) {
        Map<String, Object> params = new HashMap<>();
        params.put("IDEnte", idEnte);
        params.put("DeviceToken", deviceToken);
        params.put("DeviceType", 1);
        // Reminder is always sent as 0; the reminder argument is sent under the key Tipo further
        // down.
        params.put("Reminder", 0);
        // -1 is the unset marker for each id; a null or empty idServizi list also blocks the
        // request.
        if (idVia != -1 && idZona != -1 && idCliente != -1 && idServizi != null && idServizi.size() != 0) {
            params.put("Tipo", reminder);
            params.put("IDVia", idVia);
            params.put("IDZona", idZona);
            params.put("IDCliente", idCliente);
            params.put("IDServizi", idServizi);
            // The only subscription call using the JSON-object string helper; the reply body is
            // ignored.
            NetworkInterface.doPOSTRequestJSONAsString(context, SERVIZI_SUBSCRIBE, params, new RunnableResponse<String>() {
                @Override
                public void success(String result) {
                    super.success(result);
                    try {
                        response.success(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        failure("Errore di comunicazione");
                    }
                }

                @Override
                public void failure(String message) {
                    super.failure(message);
                    response.failure(message);
                }
            });
        } else {
            // Reported synchronously, on the calling thread and before this method returns,
            // without any network call.
            response.failure("Campi mancanti");
        }
    }

    /**
     * Removes the subscription with the given id for this device; the id is sent as a string under
     * "Id".
     */
    public static void unsubscribe(Context context, String deviceToken, String id, final RunnableResponse<Void> response) {
        Map<String, Object> params = new HashMap<>();
        params.put("DeviceToken", deviceToken);
        params.put("Id", id);

        NetworkInterface.doPOSTRequestJSONArrayAsString(context, UNSUBSCRIBE, params, new RunnableResponse<String>() {
            @Override
            public void success(String result) {
                // The base callback is given null rather than the reply; only the caller's
                // callback and the log see the outcome.
                super.success(null);
                try {
                    Log.i(TAG, String.valueOf(result));
                    response.success(null);
                } catch (Exception e) {
                    e.printStackTrace();
                    failure("Errore di comunicazione");
                }
            }

            @Override
            public void failure(String message) {
                super.failure(message);
                response.failure(message);
            }
        });
    }

    /**
     * Same shape as unsubscribe, against the execution endpoint, with the service id sent under
     * "Id".
     */
    public static void executionUnsubscribe(Context context, String deviceToken, String idServizio, final RunnableResponse<Void> response) {
        Map<String, Object> params = new HashMap<>();
        params.put("DeviceToken", deviceToken);
        params.put("Id", idServizio);

        NetworkInterface.doPOSTRequestJSONArrayAsString(context, SERVIZI_UNSUBSCRIBE_EXECUTION, params, new RunnableResponse<String>() {
            @Override
            public void success(String result) {
                super.success(null);
                try {
                    Log.i(TAG, String.valueOf(result));
                    response.success(null);
                } catch (Exception e) {
                    e.printStackTrace();
                    failure("Errore di comunicazione");
                }
            }

            @Override
            public void failure(String message) {
                super.failure(message);
                response.failure(message);
            }
        });
    }

    /**
     * Same shape as executionUnsubscribe, against the changes endpoint.
     */
    public static void changesUnsubscribe(Context context, String deviceToken, String idServizio, final RunnableResponse<Void> response) {
        Map<String, Object> params = new HashMap<>();
        params.put("DeviceToken", deviceToken);
        params.put("Id", idServizio);

        NetworkInterface.doPOSTRequestJSONArrayAsString(context, SERVIZI_UNSUBSCRIBE_CHANGES, params, new RunnableResponse<String>() {
            @Override
            public void success(String result) {
                super.success(null);
                try {
                    Log.i(TAG, String.valueOf(result));
                    response.success(null);
                } catch (Exception e) {
                    e.printStackTrace();
                    failure("Errore di comunicazione");
                }
            }

            @Override
            public void failure(String message) {
                super.failure(message);
                response.failure(message);
            }
        });
    }

    /**
     * Lists the device's news subscriptions; the body key is spelled "deviceToken" in lower camel
     * case here, unlike the "DeviceToken" key of the write calls.
     */
    public static void subscriptions(Context context, String deviceToken, final RunnableResponse<List<NewsSubscription>> response) {
        Map<String, Object> params = new HashMap<>();
        params.put("deviceToken", deviceToken);

        NetworkInterface.doPOSTRequestJSONArrayAsString(context, SUBSCRIPTIONS, params, new RunnableResponse<String>() {
            @Override
            public void success(String result) {
                super.success(result);
                try {
                    Log.i(TAG, result);
                    // An empty body makes subscriptions null, which is forwarded to the caller as
                    // a success.
                    ArrayList<NewsSubscription> subscriptions = new Gson().fromJson(result,
                            new TypeToken<List<NewsSubscription>>() {
                            }.getType());
                    response.success(subscriptions);
                } catch (Exception e) {
                    e.printStackTrace();
                    failure("Errore di comunicazione");
                }
            }

            @Override
            public void failure(String message) {
                super.failure(message);
                response.failure(message);
            }
        });
    }

    /**
     * Same lookup as subscriptions against the execution endpoint, parsed into
     * ServizioExecutionSubscription items.
     */
    public static void executionSubscriptions(Context context, String deviceToken, final RunnableResponse<List<ServizioExecutionSubscription>> response) {
        Map<String, Object> params = new HashMap<>();
        params.put("deviceToken", deviceToken);

        NetworkInterface.doPOSTRequestJSONArrayAsString(context, SERVIZI_SUBSCRIPTIONS_EXECUTION, params, new RunnableResponse<String>() {
            @Override
            public void success(String result) {
                super.success(result);
                try {
                    Log.i(TAG, result);
                    ArrayList<ServizioExecutionSubscription> subscriptions = new Gson().fromJson(result,
                            new TypeToken<List<ServizioExecutionSubscription>>() {
                            }.getType());
                    response.success(subscriptions);
                } catch (Exception e) {
                    e.printStackTrace();
                    failure("Errore di comunicazione");
                }
            }

            @Override
            public void failure(String message) {
                super.failure(message);
                response.failure(message);
            }
        });
    }

    /**
     * Same lookup against the changes endpoint, parsed into ServizioChangesSubscription items.
     */
    public static void changesSubscriptions(Context context, String deviceToken, final RunnableResponse<List<ServizioChangesSubscription>> response) {
        Map<String, Object> params = new HashMap<>();
        params.put("deviceToken", deviceToken);

        NetworkInterface.doPOSTRequestJSONArrayAsString(context, SERVIZI_SUBSCRIPTIONS_CHANGES, params, new RunnableResponse<String>() {
            @Override
            public void success(String result) {
                super.success(result);
                try {
                    Log.i(TAG, result);
                    ArrayList<ServizioChangesSubscription> subscriptions = new Gson().fromJson(result,
                            new TypeToken<List<ServizioChangesSubscription>>() {
                            }.getType());
                    response.success(subscriptions);
                } catch (Exception e) {
                    e.printStackTrace();
                    failure("Errore di comunicazione");
                }
            }

            @Override
            public void failure(String message) {
                super.failure(message);
                response.failure(message);
            }
        });
    }

    /**
     * GET of the news categories for an ente, mapped into NewsCategory items; an empty body gives
     * a null list.
     */
    public static void categorie(Context context, String idEnte, final RunnableResponse<List<NewsCategory>> response) {
        String url = NEWS_CATEGORIES.replace(PARAMETER_IDENTE, idEnte);
        NetworkInterface.doGETRequestJSONArrayAsString(context, url, new RunnableResponse<String>() {
            @Override
            public void success(String result) {
                super.success(result);
                try {
                    Log.i(TAG, result);
                    ArrayList<NewsCategory> categorie = new Gson().fromJson(result,
                            new TypeToken<List<NewsCategory>>() {
                            }.getType());
                    response.success(categorie);
                } catch (Exception e) {
                    e.printStackTrace();
                    failure("Errore di comunicazione");
                }
            }

            @Override
            public void failure(String message) {
                super.failure(message);
                response.failure(message);
            }
        });
    }

    /**
     * Reports the app version to the backend. The version string is fixed to INTERNAL_VERSION rather than
     * read from the package.
     */
    public static void changeVersion(Context context, String idEnte, String token, final RunnableResponse<Void> runnableResponse) {
        // The reply body is ignored, and since nothing here parses it there is no catch that could
        // turn a success into a failure.
        Map<String, Object> params = new HashMap<>();
        params.put("IDEnte", idEnte);
        params.put("DeviceToken", token);
        params.put("DeviceType", 1);
        params.put("Version", ServiceConsts.INTERNAL_VERSION);

        NetworkInterface.doPOSTRequestJSON(context, CHANGE_VERSION, params, new RunnableResponse<JSONObject>() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                runnableResponse.success(null);
            }

            @Override
            public void failure(String message) {
                super.failure(message);
                // The caller's failure receives null instead of the network message, so any code
                // displaying that message must handle null.
                runnableResponse.failure(null);
            }
        });
    }

    /**
     * Asks for the latest app version record for an ente; Tipo is sent as the fixed value 1 and
     * the single JSON object is mapped to LastVersion.
     */
    public static void lastVersion(Context context, String idEnte, final RunnableResponse<LastVersion> runnableResponse) {
        Map<String, Object> params = new HashMap<>();
        params.put("IdEnte", idEnte);
        params.put("Tipo", 1);

        NetworkInterface.doPOSTRequestJSONAsString(context, LAST_VERSION, params, new RunnableResponse<String>() {
            @Override
            public void success(String result) {
                super.success(result);
                try {
                    // LastVersion is not generic, so its class literal serves Gson here in place
                    // of a TypeToken.
                    LastVersion lastVersion = new Gson().fromJson(result, LastVersion.class);
                    runnableResponse.success(lastVersion);
                } catch (Exception e) {
                    e.printStackTrace();
                    failure("Errore di comunicazione");
                }
            }

            @Override
            public void failure(String message) {
                super.failure(message);
                runnableResponse.failure(message);
            }
        });
    }

    /**
     * Saves the profile linking phone number, token and device; idCliente is required, idVia
     * optional, with -1 as the unset marker for both.
     */
    public static void saveProfile(Context context, String idEnte, String token, String deviceToken, final String numCell, int idCliente, int idVia, final RunnableResponse<Void> response) {
        Map<String, Object> params = new HashMap<>();
        params.put("NumCell", "+39" + numCell);
        params.put("IdEnte", idEnte);
        params.put("Token", token);
        params.put("DeviceToken", deviceToken);
        params.put("DeviceType", 1);
        // The map is built before this check, but a missing cliente fails synchronously and the
        // map is never sent.
        if (idCliente == -1)
            response.failure("Campi mancanti");
        else {
            params.put("IDCliente", idCliente);
            // With idVia -1 the IDVia key is omitted, so the stored profile has no via.
            if (idVia != -1)
                params.put("IDVia", idVia);

            NetworkInterface.doPOSTRequestJSONAsString(context, SAVE_PROFILE, params, new RunnableResponse<String>() {
                @Override
                public void success(String result) {
                    super.success(result);
                    try {
                        response.success(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        failure("Errore di comunicazione");
                    }
                }

                @Override
                public void failure(String message) {
                    super.failure(message);
                    response.failure(message);
                }
            });
        }
    }

    /**
     * GET of banners for an ente through the fixed-suffix template; the JSON array maps onto
     * Banner items.
     */
    public static void getBanners(Context context, String idEnte, RunnableResponse<ArrayList<Banner>> response) {
        String url = BANNERS.replace(PARAMETER_IDENTE, idEnte);
        NetworkInterface.doGETRequestJSONArrayAsString(context, url, new RunnableResponse<String>() {
            @Override
            public void success(String result) {
                super.success(result);
                try {
                    Log.i(TAG, result);
                    ArrayList<Banner> banners = new Gson().fromJson(result,
                            new TypeToken<List<Banner>>() {}.getType());
                    response.success(banners);
                } catch (Exception e) {
                    e.printStackTrace();
                    failure("Errore di comunicazione");
                }
            }

            @Override
            public void failure(String message) {
                super.failure(message);
                response.failure(message);
            }
        });
    }

    /**
     * Posts the device token and the fixed count value 10 under "Numero", then maps the reply
     * array onto NotificationHistory items.
     */
    public static void lastNotifications(Context context, String token, RunnableResponse<ArrayList<NotificationHistory>> response) {
        Map<String, Object> params = new HashMap<>();
        params.put("Numero", 10);
        params.put("DeviceToken", token);
        NetworkInterface.doPOSTRequestJSONArrayAsString(context, LAST_NOTIFICATIONS, params, new RunnableResponse<String>() {
            @Override
            public void success(String result) {
                super.success(result);
                try {
                    // The raw reply is logged with a prefix so it can be told apart from the other
                    // list calls under the same tag.
                    Log.i(TAG, "lastNotifications: " + result);
                    ArrayList<NotificationHistory> notifications = new Gson().fromJson(result,
                            new TypeToken<List<NotificationHistory>>() {
                            }.getType());
                    response.success(notifications);
                } catch (Exception e) {
                    e.printStackTrace();
                    failure("Errore di comunicazione");
                }
            }

            @Override
            public void failure(String message) {
                super.failure(message);
                response.failure(message);
            }
        });
    }

    /**
     * Sends an ente and a news id and returns only the N field of the NewsNumber reply to the
     * caller.
     */
    public static void newsNumberFrom(Context context, String idEnte, int idNews, RunnableResponse<Integer> response) {
        Map<String, Object> params = new HashMap<>();
        params.put("IdEnte", idEnte);
        params.put("IdNews", idNews);

        NetworkInterface.doPOSTRequestJSONAsString(context, NEWS_GETNUMBER_FROM, params, new RunnableResponse<String>() {
            @Override
            public void success(String result) {
                super.success(result);
                try {
                    NewsNumber newsNumber = new Gson().fromJson(result,
                            new TypeToken<NewsNumber>() {}.getType());
                    // An empty body makes newsNumber null, so reading N throws and the catch
                    // reports failure instead of a value.
                    response.success(newsNumber.N);
                } catch (Exception e) {
                    e.printStackTrace();
                    failure("Errore di comunicazione");
                }
            }

            @Override
            public void failure(String message) {
                super.failure(message);
                response.failure(message);
            }
        });
    }

    /**
     * GET of one report's details; the int id is turned into text for the path, e.g. 57 yields
     * ENDPOINT + "/api/segnalazioni/details/57".
     */
    public static void getDettagliSegnalazione(Context context, int idSegnalazione, RunnableResponse<DettagliSegnalazione> response) {
        String url = SEGNALAZIONE_DETAILS.replace(PARAMETER_ID, String.valueOf(idSegnalazione));

        NetworkInterface.doGETRequest(context, url, new RunnableResponse<String>() {
            @Override
            public void success(String result) {
                super.success(result);
                try {
                    DettagliSegnalazione segnalazione =  new Gson().fromJson(result,
                            new TypeToken<DettagliSegnalazione>() {}.getType());
                    // An empty body gives a null DettagliSegnalazione, which is forwarded to the
                    // caller as a success.
                    response.success(segnalazione);
                } catch (Exception e) {
                    e.printStackTrace();
                    failure("Errore di comunicazione");
                }
            }

            @Override
            public void failure(String message) {
                super.failure(message);
                response.failure(message);
            }
        });
    }
}
