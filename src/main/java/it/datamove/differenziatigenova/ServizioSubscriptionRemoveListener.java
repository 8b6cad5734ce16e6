package it.datamove.differenziatigenova;

import it.datamove.differenziatigenova.objects.ServizioSubscription;

/**
 * Called when a service subscription is removed.
 */
public interface ServizioSubscriptionRemoveListener {
    /**
     * Receives the subscription that has just been removed.
     */
    void onServizioSubscriptionRemove(ServizioSubscription subscription);
}
