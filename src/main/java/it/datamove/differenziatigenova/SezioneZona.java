package it.datamove.differenziatigenova;

/**
 * One section of the zone screen: its title, a drawable id for the icon and the kind of screen it
 * opens.
 */
public class SezioneZona {

    /**
     * Which kind of screen the section opens when it is picked.
     */
    public enum SezioneZonaType {
        contenitori,
        isole,
        segnalazioni,
        calendario
    }

    public String title;
    /**
     * Drawable resource id of the icon, not the image itself.
     */
    public int icon;
    public SezioneZonaType type;

    public SezioneZona(String title, int icon, SezioneZonaType type) {
        this.title = title;
        this.icon = icon;
        this.type = type;
    }
}
