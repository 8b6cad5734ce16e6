/*
 * Holds one line of detail for a collection area: a description, its kind and an opening-hours
 * text built up line by line. The constructors build the description either from a start and end
 * timestamp or from place, address, postcode and optional phone. Timestamps are parsed with the
 * shared ISO-style formatter and rendered with Italian date and time formatters, which all
 * instances share.
 */
package it.datamove.differenziatigenova;

import it.datamove.differenziatigenova.RealmObjects.DettaglioOrarioArea;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DettaglioArea {

    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    static SimpleDateFormat dateFormatPeriodo = new SimpleDateFormat("d MMMM yyyy", Locale.ITALIAN);
    static SimpleDateFormat dateFormatOrario = new SimpleDateFormat("HH:mm", Locale.ITALIAN);

    public String mDescrizione;
    public TipoDettaglio mTipoDettaglio;
    /**
     * Starts empty. Each addOrario or addDescrizioneOrario appends one line ending in a newline.
     */
    public String mOrario = "";

    public enum TipoDettaglio {
        Periodo, Dettaglio, Rifiuti, Note
    }

    public DettaglioArea(String descrizione, TipoDettaglio tipoDettaglio) {
        mDescrizione = descrizione;
        mTipoDettaglio = tipoDettaglio;
    }

    public DettaglioArea(String dataInizio, String dataFine, TipoDettaglio tipoDettaglio) {
        mDescrizione = formatPeriodo(dataInizio, dataFine);
        mTipoDettaglio = tipoDettaglio;
    }

    public DettaglioArea(String nomeLuogo, String indirizzo, String cap, String telefono, TipoDettaglio tipoDettaglio) {
        // The phone line is added only when telefono is non-null and non-empty, so an empty phone
        // gives three lines: name, address and CAP.
        mDescrizione = nomeLuogo + "\n" + indirizzo + "\nCAP " + cap + (telefono != null && telefono.length() > 0 ? "\nTel " + telefono : "");
        mTipoDettaglio = tipoDettaglio;
    }

    public void addOrario(DettaglioOrarioArea dettaglioOrarioArea) {
        mOrario += formatOrario(dettaglioOrarioArea) + "\n";
    }

    public void addDescrizioneOrario(String descrizione) {
        mOrario += descrizione + "\n";
    }

    /**
     * Returns null when either date is missing or fails to parse, which leaves the description null.
     */
    private static String formatPeriodo(String dataInizio, String dataFine) {
        try {
            String descrizionePeriodo = "Dal " + dateFormatPeriodo.format(dateFormat.parse(dataInizio));
            descrizionePeriodo += " al ";
            descrizionePeriodo += dateFormatPeriodo.format(dateFormat.parse(dataFine));

            return descrizionePeriodo;
        } catch (ParseException | NullPointerException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds the day name, then the morning range, then the afternoon range. For example, morning
     * 08:00 to 12:00 and afternoon 14:00 to 18:00 give "day 08:00 - 12:00 e 14:00 - 18:00". The "
     * e" appears only when both openings are present. A closing time that is missing or does not
     * parse makes the method return null.
     */
    private static String formatOrario(DettaglioOrarioArea dettaglioOrarioArea) {
        try {
            String orario = dettaglioOrarioArea.getGiorno();

            if (isValidString(dettaglioOrarioArea.getOraAperturaMattino())) {
                orario += " " + dateFormatOrario.format(dateFormat.parse(dettaglioOrarioArea.getOraAperturaMattino()));
                orario += " - " + dateFormatOrario.format(dateFormat.parse(dettaglioOrarioArea.getOraChiusuraMattino()));
            }

            if (isValidString(dettaglioOrarioArea.getOraAperturaMattino()) && isValidString(dettaglioOrarioArea.getOraAperturaPomeriggio())) {
                orario += " e";
            }

            if (isValidString(dettaglioOrarioArea.getOraAperturaPomeriggio())) {
                orario += " " + dateFormatOrario.format(dateFormat.parse(dettaglioOrarioArea.getOraAperturaPomeriggio()));
                orario += " - " + dateFormatOrario.format(dateFormat.parse(dettaglioOrarioArea.getOraChiusuraPomeriggio()));
            }

            return orario;

        } catch (ParseException | NullPointerException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * True only for a non-null, non-empty string.
     */
    private static boolean isValidString(String str) {
        return str != null && str.length() > 0;
    }
}
