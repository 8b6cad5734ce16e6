package it.datamove.differenziatigenova;

/**
 * Implemented by hosts notified when the user picks a section of the zone screen.
 */
public interface SezioneZonaSelectListener {
    /**
     * Receives the section of the zone screen the user has just picked.
     */
    void onSezioneZonaChange(SezioneZona sezione);
}
