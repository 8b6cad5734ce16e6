/*
 * Callback that tells the listener which news subscription the user removed.
 */
package it.datamove.differenziatigenova;

import it.datamove.differenziatigenova.objects.NewsSubscription;

public interface NewsSubscriptionRemoveListener {
  void onNewsSubscriptionRemove(NewsSubscription newsSubscription);

  }
