/*
 * A Realm migration that changes no schema. equals and hashCode make every instance compare equal,
 * so Realm treats any two of them as the same migration.
 */
package it.datamove.differenziatigenova;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

public class Migration implements RealmMigration {
  @Override
  public boolean equals(Object o) {
    return o instanceof Migration;
  }

  @Override
  public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
    realm.getSchema();
  }

  @Override
  public int hashCode() {
    return 23;
  }

}
