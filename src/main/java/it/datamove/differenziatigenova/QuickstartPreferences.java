/*
 * Shared string constants that name token-sending and registration-complete flags.
 */
package it.datamove.differenziatigenova;

public class QuickstartPreferences {

  public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
  public static final String REGISTRATION_COMPLETE = "registrationComplete";
}
