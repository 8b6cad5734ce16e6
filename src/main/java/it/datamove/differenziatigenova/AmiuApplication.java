/*
 * Sets up process-wide state: multidex is installed when the base context attaches, and Realm is
 * then initialised and given DataManager's configuration as default.
 */
package it.datamove.differenziatigenova;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import io.realm.Realm;

public class AmiuApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        // Realm must be initialised before the default configuration is set.
        Realm.init(this);
        Realm.setDefaultConfiguration(DataManager.realmConfiguration);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

}
