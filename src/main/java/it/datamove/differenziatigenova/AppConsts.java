/*
 * Holds constants shared across the app: debug switches, a distance threshold, backend and client
 * identifiers, Intent extra keys, cache names, preference keys and notification texts.
 */
package it.datamove.differenziatigenova;

public class AppConsts {

    /**
     * All debug switches here and below are false.
     */
    public static final boolean DEBUG = false;
    public static final boolean DEBUG_DO_NOT_UPDATE = false;
    public static final boolean DEBUG_GPS = false;
    public static final boolean DEBUG_VERIFY = false;

    public static final float DISTANCE_NEARLY= 1000f;
    public static final String PREF_LASTNEWS = "lastnews";
    /**
     * Ente identifier sent with the requests to the backend.
     */
    public static final String IDENTE = "90";
    /**
     * Fixed Cliente ids known to the app, compared with the values stored in DataManager.
     */
    public static final int IDCLIENTE_GENOVA = 1443;
    public static final int IDCLIENTE_BUSALLA = 2181;

    /**
     * Extra key for a Location put in an Intent, as ActivityZona does for the container and island
     * screens.
     */
    public static final String ARG_POSITION = "POSITION";
    public static final String ARG_UPDATECHECKED = "UC";

    /**
     * Cache names act as lookup keys, so renaming one stops reads of anything stored under the old
     * name.
     */
    public static final String CACHE_NAME_CLIENTI = "clienti2";
    public static final String CACHE_NAME_CONFERIMENTI = "conferimenti2";
    public static final String CACHE_NAME_TIPOLOGIE_SEGNALAZIONI = "tiplogie_segnalazioni2";
    public static final String CACHE_NAME_RIFIUTI_AREE = "rifiuti_aree2";
    public static final String CACHE_NAME_RIFIUTI_CONTENITORI = "rifiuti_contenitori2";
    public static final String CACHE_NAME_AREE = "aree2";

    public static final String ARG_NEWS = "NEWS";
    public static final String ARG_IDCATEGORIARIFIUTO = "IDCR";
    public static final String ARG_SEGNALAZIONE_TIPO = "SEGNALAZIONE_TIPO";
    public static final String ARG_GIORNO = "giorno";
    public static final String ARG_GIORNO_START = "giorno_start";
    public static final String ARG_NUM_GIORNI = "giorni";

    /**
     * Extra keys for ids passed between screens; ActivityZona sends IDVIA and IDC to the report
     * and calendar screens.
     */
    public static final String ARG_IDVIA = "IDVIA";
    public static final String ARG_IDCLIENTE = "IDC";
    public static final String ARG_IDZONA = "IDZONA";
    public static final String ARG_IDAREA = "IDAREA";
    public static final String ARG_IDTIPOLOGIAAREA = "IDTIPOAREA";
    public static final String ARG_IDTIPOLOGIAAREA_FILTER = "IDTIPOAREAF";
    public static final String ARG_IDMODALITACONFERIMENTO = "IDMODCONF";
    public static final String ARG_CONFERIMENTO_MODE = "CONFMODE";
    public static final String ARG_DESCMODALITACONFERIMENTO = "DESCMODCONF";
    public static final String ARG_ZONES = "allowed_zones";

    /**
     * Text shown when a value is not available.
     */
    public static final String NA = "-";

    public static final boolean DEBUG_LISTARIFIUTI = false;
    public static final boolean DEBUG_AREA = false;
    public static final boolean DEBUG_VIA = false;
    public static final boolean DEBUG_LISTACOMUNI = false;
    public static final boolean DEBUG_LISTACONFERIMENTI = false;

    /**
     * Profile preference keys share the _4 suffix, so changing it leaves values saved under the
     * old keys unread.
     */
    public static final String PROFILE_TOKEN = "token_4";
    public static final String PROFILE_INTERNAL_VERSION_SENT = "versionsent_4";
    public static final String PROFILE_EMAIL = "email_4";
    public static final String PROFILE_NAME = "name_4";
    public static final String PROFILE_SURNAME = "surname_4";
    public static final String PROFILE_PHONE = "phone_4";
    public static final String PROFILE_CLIENTE = "idcliente_4";
    public static final String PROFILE_ZONA = "idzona_4";
    public static final String PROFILE_VIA = "idvia_4";
    public static final String PROFILE_VALIDATED = "validated_4";
    public static final String PROFILE_VERSION = "version_4";
    public static final String PROFILE_SENT = "profilesent_4";

    /**
     * Kept as CharSequence, unlike the other texts, for use as notification text.
     */
    public static final CharSequence NOTIFICATION_TITLE = "AMIU Genova";
    public static final String NOTIFICATION_DESCRIPTION = "Clean App Amiu";
    public static final String ARG_NOTIFICATION = "NOTIFICATION";

    /**
     * Identifier of the notification channel used by the app.
     */
    public static final String CHANNELID = "CleanAppAmiu";

    public static final int ID_TIPOLOGIA_AREARACCOLTA_AREA = 2;

}
