/*
 * Holds the server endpoint URLs and the internal version string. Segments in braces, such as
 * {idEnte}, {hash}, {numCell} and {id}, stay in the strings as written, so whatever builds a
 * request from them has to put real values in their place. Most URLs are formed by adding a path
 * to URL_ENDPOINT, but some are written out in full. Changing the host therefore means updating
 * both the base and those full strings.
 */
package it.datamove.differenziatigenova;

public class ServiceConsts {

  /**
   * These first nine URLs spell out the host in full instead of using URL_ENDPOINT, so they won't
   * follow a change to it.
   */
  public static final String URL_LAST_VERSION = "https://waste-service.example/api/app/lastversion";
  public static final String URL_GET_TOKEN = "https://waste-service.example/api/profile/getToken";
  public static final String URL_VALIDATE_PHONE = "https://waste-service.example/api/profile/validate/{idEnte}/{numCell}";
  public static final String URL_SAVE_PROFILE = "https://waste-service.example/api/profile/save";

  public static final String URL_CLIENTI = "https://waste-service.example/api/json/clienti/{idEnte}/{hash}";
  public static final String URL_AREE = "https://waste-service.example/api/json/aree/{idEnte}/{hash}";
  public static final String URL_CONFERIMENTI = "https://waste-service.example/api/json/conferimenti/{idEnte}/{hash}";
  public static final String URL_TIPOLOGIE_SEGNALAZIONI_ENTE = "https://waste-service.example/api/json/tipologiesegnalazioni/{idEnte}/{hash}";
  public static final String URL_AVANZAMENTI = "https://waste-service.example/api/segnalazioni/avanzamenti/{idEnte}/{numCell}";

  public static final String URL_ENDPOINT = "https://waste-service.example/";

  public static final String URL_GEOCODE = URL_ENDPOINT + "api/geocode";
  public static final String URL_REVERSEGEOCODE = URL_ENDPOINT + "api/geocode/reverse";
  public static final String URL_NEWS_SUBSCRIBE = URL_ENDPOINT + "api/news/subscribe";
  public static final String URL_NEWS_UNSUBSCRIBE = URL_ENDPOINT + "api/news/unsubscribe";
  public static final String URL_NEWS_SUBSCRIPTIONS = URL_ENDPOINT + "api/news/subscriptions";


  public static final String URL_BANNERS = URL_ENDPOINT + "api/json/banner/{idEnte}/xxx";
  
  public static final String URL_RIFIUTI_AREE = URL_ENDPOINT + "api/json/rifiuti/aree/{idEnte}/{hash}";
  public static final String URL_RIFIUTI_CONTENITORI = URL_ENDPOINT + "api/json/rifiuti/contenitori/{idEnte}/{hash}";
  public static final String URL_CHANGE_VERSION = URL_ENDPOINT + "api/device/changeVersion";

  public static final String URL_NOTIFICATION_MARKASREAD = URL_ENDPOINT + "api/notification/markAllAsRead";
  public static final String URL_NOTIFICATION_LAST = URL_ENDPOINT + "api/notification/last";
  public static final String URL_NEWS = URL_ENDPOINT + "api/news/{idEnte}";
  public static final String URL_NEWS_NUMBER_FROM = URL_ENDPOINT + "api/news/getNumberFrom";
  public static final String URL_NEWS_CATEGORIE = URL_ENDPOINT + "api/news/categorie/{idEnte}";
  public static final String URL_NEWS_RENEW_SUBSCRIPTIONS = URL_ENDPOINT + "api/news/renewSubscriptions";

  //servizi
  public static final String URL_CALENDARIO_ECOCAR = URL_ENDPOINT + "api/servizi/getcalendarioecocarecovan";
  /**
   * The serviziOSM paths group service lookup, calendar, subscription and unsubscription calls
   * under one prefix.
   */
  public static final String URL_SERVIZI = URL_ENDPOINT + "api/serviziOSM/ServiziLookUp";
  public static final String URL_SERVICE_SUBSCRIBE = URL_ENDPOINT + "api/serviziOSM/subscribe";
  public static final String URL_CALENDARIO = URL_ENDPOINT + "api/serviziOSM/getCalendario";

  public static final String URL_CHANGES_SUBSCRIPTIONS = URL_ENDPOINT + "api/serviziOSM/changesSubscriptions";
  public static final String URL_CHANGES_UNSUBSCRIBE = URL_ENDPOINT + "api/serviziOSM/unsubscribeChanges";
  public static final String URL_EXECUTION_SUBSCRIPTIONS = URL_ENDPOINT + "api/serviziOSM/executionSubscriptions";
  public static final String URL_EXECUTION_UNSUBSCRIBE = URL_ENDPOINT + "api/serviziOSM/unsubscribeExecution";


  //segnalazioni
  public static final String URL_DETAIL_SEGNALAZIONE = URL_ENDPOINT + "api/segnalazioni/details/{id}";

  //prenotazioni
  public static final String URL_ADD_SEGNALAZIONE_GENERICA = URL_ENDPOINT + "api/segnalazioni/addSegnalazioneGenerica";
  public static final String URL_ADD_PRENOTAZIONE_INGOMBRANTI = URL_ENDPOINT + "api/prenotazioniingombranti/add";

  public static final String INTERNAL_VERSION = "1.1";
}
