/*
 * Stores the app's data in a local Realm database and answers every read the screens need:
 * clients, streets, zones, collection areas, waste types and delivery methods. Each method opens a
 * Realm from the shared static configuration, so all callers see the same database. Data arrives
 * through add, which swaps in a JSON batch in one transaction, and filterVie can then delete
 * blacklisted streets. readAree is the only read that post-processes results: it can sort areas by
 * distance from a location. Lookups by id return the first match or null.
 */
package it.datamove.differenziatigenova;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import it.datamove.differenziatigenova.RealmObjects.Area;
import it.datamove.differenziatigenova.RealmObjects.Cliente;
import it.datamove.differenziatigenova.RealmObjects.ClienteConferimento;
import it.datamove.differenziatigenova.RealmObjects.Conferimento;
import it.datamove.differenziatigenova.RealmObjects.Contenitore;
import it.datamove.differenziatigenova.RealmObjects.RifiutoArea;
import it.datamove.differenziatigenova.RealmObjects.RifiutoContenitore;
import it.datamove.differenziatigenova.RealmObjects.TipologiaSegnalazione;
import it.datamove.differenziatigenova.RealmObjects.Via;
import it.datamove.differenziatigenova.RealmObjects.Zona;
import it.knack.location.LocationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataManager
{
    // Singleton pattern
    private static DataManager mInstance;

    private static final String TAG = "DataManager";
    /**
     * Realm schema version. The configuration deletes the database whenever a migration is needed,
     * so raising this number wipes all stored objects and they must be loaded again through add.
     */
    public static final int VERSION = 12;

    public static RealmConfiguration realmConfiguration;
    /**
     * Creates the single instance on the first call and returns the same object afterwards.
     */
    public static DataManager getInstance()
    {
        if (mInstance == null) {
            mInstance = new DataManager();
        }

        return mInstance;
    }

    static {
        // Runs when the class loads, so the configuration exists before any method opens a Realm.
        // A schema change throws away the old file instead of migrating it.
        realmConfiguration = new RealmConfiguration.Builder()
                .schemaVersion(VERSION)
                .deleteRealmIfMigrationNeeded()
                .build();
    }

    /**
     * Runs the deletes and the JSON import in one transaction, so readers see either the old data
     * or the new data. They never see the classes emptied but not yet refilled. json must hold an
     * array of objects of realmObjectClass. An empty clazzesToDelete list makes this a pure
     * insert.
     */
    public void add(final Context context, final String json, final Class<? extends RealmObject> realmObjectClass, List<Class<? extends RealmObject>> clazzesToDelete) {
        Realm realm = Realm.getInstance(realmConfiguration);

        realm.beginTransaction();

        for (Class<? extends RealmObject> clazzToDelete : clazzesToDelete)
            realm.where(clazzToDelete).findAll().deleteAllFromRealm();

        realm.createAllFromJson(realmObjectClass, json);

        realm.commitTransaction();
    }

    /**
     * True only when both the client list and the report-type list are non-empty. After a schema
     * wipe both are empty, so the result is false.
     */
    public boolean checkMigration(final Context context) {
        boolean migration = false;

        Realm realm = Realm.getInstance(realmConfiguration);

        List<Cliente> clienti = readAllClienti(context);

        List<TipologiaSegnalazione> tipologie = readTipologieSegnalazioni(context);

        if (clienti.size() != 0 && tipologie.size() != 0)
            migration = true;

        return migration;
    }

    public List<Via> readVie(final Context context, int idCliente) {
        Realm realm = Realm.getInstance(realmConfiguration);

        RealmQuery<Cliente> query = realm.where(Cliente.class);
        query.equalTo("IDCliente", idCliente);

        Cliente cliente = query.findFirst();

        // Null means no client has this id. A client with no streets still gives whatever getVie
        // returns.
        return cliente == null ? null : cliente.getVie(context);
    }

    public List<TipologiaSegnalazione> readTipologieSegnalazioni(final Context context) {
        Realm realm = Realm.getInstance(realmConfiguration);

        RealmQuery<TipologiaSegnalazione> query = realm.where(TipologiaSegnalazione.class);

        return query.findAll();
    }

    /**
     * Linear scan comparing IDZona values, so each call costs one pass over the zones collected so
     * far.
     */
    private boolean hasZone(final List<Zona> zone, final Zona zona)
    {
        boolean found = false;

        for (Zona tmpZona: zone)
        {
            if (tmpZona.getIDZona() == zona.getIDZona())
            {
                found = true;

                break;
            }
        }

        return found;
    }

    /**
     * Keeps the first Zona seen for each IDZona, in query order. For example, zones with ids 3, 5,
     * 3 give a list of 3 and 5. The result is a plain ArrayList of managed objects, not live
     * results.
     */
    public List<Zona> readZone(final Context context, int idCliente) {
        Realm realm = Realm.getInstance(realmConfiguration);

        RealmQuery<Zona> query = realm.where(Zona.class);

        RealmResults<Zona> results = query.findAll();

        List<Zona> zone = new ArrayList<>();

        for (Zona zona: results)
        {
            if (!hasZone(zone, zona))
                zone.add(zona);
        }

        return zone;
    }

    public List<Cliente> readAllClienti(final Context context) {
        Realm realm = Realm.getInstance(realmConfiguration);

        RealmQuery<Cliente> query = realm.where(Cliente.class);

        return query.findAll();
    }

    /**
     * Only clients whose ServizioIngombranti flag equals the argument.
     */
    public List<Cliente> readAllClienti(final Context context, boolean servizioIngombranti) {
        Realm realm = Realm.getInstance(realmConfiguration);

        RealmQuery<Cliente> query = realm.where(Cliente.class);
        query.equalTo("ServizioIngombranti", servizioIngombranti);

        return query.findAll();
    }

    public List<RifiutoContenitore> readAllRifiutiContenitori(final Context context, int idCliente) {
        Realm realm = Realm.getInstance(realmConfiguration);

        RealmQuery<Cliente> query = realm.where(Cliente.class);
        query.equalTo("IDCliente", idCliente);

        Cliente cliente = query.findFirst();

        // Null when the client does not exist, otherwise the client's own waste-to-container list.
        return cliente == null ? null : cliente.getRifiutiContenitori();
    }

    public List<RifiutoArea> readAllRifiutiAree(final Context context) {
        Realm realm = Realm.getInstance(realmConfiguration);

        RealmQuery<RifiutoArea> query = realm.where(RifiutoArea.class);

        return query.findAll();
    }

    /**
     * Passing -1 for any id switches that filter off. escludiIdTipologia removes one area type
     * instead of selecting it. The Contenitori.IDCategoriaRifiuto condition follows the link list:
     * an area matches when any of its containers has that category.
     */
    public List<Area> readAree(final Context context, int idCliente, int idCategoriaRifiuto, int idTipologia, int escludiIdTipologia, Location position) {
        Log.i(TAG, "readAree:" + idCliente + " | " + idCategoriaRifiuto);

        Realm realm = Realm.getInstance(realmConfiguration);

        RealmQuery<Area> query = realm.where(Area.class);

        if (idCliente != -1)
            query.equalTo("IDCliente", idCliente);
        if (idCategoriaRifiuto != -1)
            query.equalTo("Contenitori.IDCategoriaRifiuto", idCategoriaRifiuto);
        if (idTipologia != -1)
            query.equalTo("IDTipologia", idTipologia);
        if (escludiIdTipologia != -1)
            query.notEqualTo("IDTipologia", escludiIdTipologia);

        RealmResults<Area> areas = query.findAll();

        // Without a position the live query results come back in query order. With a position the
        // result is a detached list ordered by distance.
        if (position != null)
        {

            List<Area> areeCopy = new ArrayList<>();
            List<Float> distanceCopy = new ArrayList<>();

            // Ottimizzazione: Converto i realmresults in array e tengo in considerazione solo la distanza col primo contenitore
            for (Area area : areas) {
                // The break means only the first container's distance counts. An area with no
                // containers never reaches the lists, so it is missing from the sorted result.
                for (Contenitore contenitore: area.getContenitori()) {
                    distanceCopy.add(LocationUtils.distFrom(position.getLatitude(), position.getLongitude(), contenitore.getLatitudine(), contenitore.getLongitudine()));
                    areeCopy.add(area);
                    break;
                }
            }

            // Exchange sort by ascending distance. The two lists are swapped together so each
            // index still pairs an area with its own distance. For example, distances 5, 2, 8
            // become 2, 5, 8 after i=0 swaps with j=1.
            for (int i = 0; i < distanceCopy.size(); i++) {
                for (int j = i+1; j < distanceCopy.size(); j++) {
                    if (distanceCopy.get(i) > distanceCopy.get(j)) {
                        Collections.swap(distanceCopy, i, j);
                        Collections.swap(areeCopy, i, j);
                    }
                }
            }

            // this is a special code to get unique only tipology 2 area
            if (idTipologia == AppConsts.ID_TIPOLOGIA_AREARACCOLTA_AREA && areeCopy.size() > 0) {
                // After the sort, this single element is the nearest area. subList returns a view
                // backed by areeCopy.
                return areeCopy.subList(0, 1);
            }

            return areeCopy;

        } else {

            return areas;
        }
    }

    public Area readArea(final Context context, int idArea) {
        Realm realm = Realm.getInstance(realmConfiguration);

        RealmQuery<Area> query = realm.where(Area.class);
        // Looks up the area by its IDAreaRaccolta. The result is null when no area has that id.
        query.equalTo("IDAreaRaccolta", idArea);

        return query.findFirst();
    }

    public List<Conferimento> readAllConferimenti(final Context context) {
        Realm realm = Realm.getInstance(realmConfiguration);

        RealmQuery<Conferimento> query = realm.where(Conferimento.class);

        return query.findAll();
    }

    public List<Conferimento> readConferimenti(final Context context, int idCliente) {
        Realm realm = Realm.getInstance(realmConfiguration);

        RealmQuery<Conferimento> query = realm.where(Conferimento.class);

        RealmResults<Conferimento> results = query.findAll();

        List<Conferimento> conferimenti = new ArrayList<>();

        // A delivery method belongs to a client when any of its ClienteConferimento entries
        // carries that IDCliente. The break stops a method from being added twice when several
        // entries share the client.
        for (Conferimento conferimento: results)
        {
            for (ClienteConferimento clienteConferimento: conferimento.getClienti())
            {
                if (clienteConferimento.getIDCliente() == idCliente)
                {
                    conferimenti.add(conferimento);

                    break;
                }
            }
        }

        return conferimenti;
    }

    public Conferimento readConferimento(final Context context, int idConferimento) {
        Realm realm = Realm.getInstance(realmConfiguration);

        RealmQuery<Conferimento> query = realm.where(Conferimento.class);
        // idConferimento is matched against IDModalitaConferimento.
        query.equalTo("IDModalitaConferimento", idConferimento);

        return query.findFirst();
    }

    public Cliente readCliente(final Context context, int idCliente) {
        Realm realm = Realm.getInstance(realmConfiguration);

        RealmQuery<Cliente> query = realm.where(Cliente.class);
        query.equalTo("IDCliente", idCliente);

        return query.findFirst();
    }

    public Via readVia(final Context context, int idVia) {
        Realm realm = Realm.getInstance(realmConfiguration);

        RealmQuery<Via> query = realm.where(Via.class);
        query.equalTo("IDVia", idVia);

        return query.findFirst();
    }

    public Zona readZona(final Context context, int idZona) {
        Realm realm = Realm.getInstance(realmConfiguration);

        RealmQuery<Zona> query = realm.where(Zona.class);
        query.equalTo("IDZona", idZona);

        return query.findFirst();
    }

    public Cliente searchCliente(final Context context, String comune) {
        Realm realm = Realm.getInstance(realmConfiguration);

        RealmQuery<Cliente> query = realm.where(Cliente.class);
        // Whole-string match ignoring case, so a partial town name finds nothing.
        query.equalTo("Localita", comune, Case.INSENSITIVE);

        return query.findFirst();
    }

    /**
     * Exact name match ignoring case. Any exception is printed and leads to null, so a failure
     * looks the same as "no such street".
     */
    public Via searchVia(final Context context, int idCliente, String nomeVia) {
        try {
            Realm realm = Realm.getInstance(realmConfiguration);

            RealmQuery<Cliente> query = realm.where(Cliente.class);
            query.equalTo("IDCliente", idCliente);

            Cliente cliente = query.findFirst();

            if (cliente != null) {
                for (Via via: cliente.getVie(context)) {
                    if (via.getNome().equalsIgnoreCase(nomeVia)) {
                        return via;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Deletes every Via whose IDVia is listed in the vie_blacklist_array resource. With an empty
     * array the transaction commits without changes.
     */
    public void filterVie(final Context context)
    {
        Realm realm = Realm.getInstance(realmConfiguration);

        realm.beginTransaction();

        RealmQuery<Via> query = realm.where(Via.class);

        int[] viaBlacklistIds = context.getResources().getIntArray(R.array.vie_blacklist_array);

        if (viaBlacklistIds.length > 0)
        {
            boolean first = true;

            // Builds beginGroup, equalTo(id1), or, equalTo(id2) and so on, up to endGroup. The
            // first flag keeps or() only between two conditions. For ids 10 and 20 the query
            // becomes (IDVia == 10 OR IDVia == 20).
            RealmQuery<Via> subQueryRef = query.beginGroup();

            for (int viaId: viaBlacklistIds)
            {
                if (!first)
                {
                    subQueryRef = subQueryRef.or();
                }

                subQueryRef = subQueryRef.equalTo("IDVia", viaId);

                first = false;
            }

            query = subQueryRef.endGroup();

            RealmResults<Via> vieDaEliminare = query.findAll();

            vieDaEliminare.deleteAllFromRealm();
        }

        realm.commitTransaction();
    }
}
