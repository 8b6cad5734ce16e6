/*
 * Callback through which a chosen option number reaches the listener.
 */
package it.datamove.differenziatigenova;

public interface OpzioneSelectListener {
      void onOpzioneChange(int opzione);
}
