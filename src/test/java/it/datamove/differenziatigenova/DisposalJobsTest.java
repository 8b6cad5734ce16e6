/*
 * Drives each disposal screen from the home screen's buttons, as a user would, and checks what the
 * screens show. Each step follows the same path: AppHost.startNext builds the activity the app
 * just started, shown waits until the expected fragment sits in fragment_container, and rows and
 * text turn its lists into the visible strings compared by the assertions. Every test starts from
 * a reset server. A stored profile comune or a GPS fix is written before the screen that reads it
 * is built, because the screens read these when they start.
 */
package it.datamove.differenziatigenova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import it.datamove.differenziatigenova.RealmObjects.Area;
import it.knack.PreferencesManager;

/**
 * The disposal jobs from the home screen: "Dove lo butto", isole ecologiche, contenitori
 * stradali, area detail, calendars, what is near me and EcoCar/EcoVan, with the area filters by
 * type, waste category and distance.
 */
@RunWith(RobolectricTestRunner.class)
public class DisposalJobsTest {

    /**
     * The Robolectric application, used for the preferences, the intents the app started and the
     * permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The server object is shared across tests, so anything a previous test left in it is
        // cleared before each one.
        AppHost.server().reset();
    }

    // Dove lo butto --------------------------------------------------------------------------

    @Test
    public void doveLoButtoChoosesComuneThenSearchOpensTheItemsMode() {
        // Button b1 opens "Dove lo butto"; startNext fails unless the intent the app started names
        // that exact class.
        AppHost.home().findViewById(R.id.b1).performClick();
        ActivityDoveLoButtoConCliente dove = AppHost.startNext(ActivityDoveLoButtoConCliente.class);

        // No profile comune is stored here, so the screen asks for one first.
        Fragment comuni = shown(dove, FragmentListaComuni.class);
        assertEquals("Seleziona il tuo comune", text(comuni.getView().findViewById(R.id.title)));
        assertEquals(Arrays.asList("Genova", "Busalla", "Campomorone"), rows(list(comuni)));
        // Row 0 is Genova; choosing it swaps the comuni list for the modes list and fills the
        // comune summary.
        AppHost.tapRow(list(comuni), 0);
        Fragment modi = shown(dove, FragmentListaConferimenti.class);
        assertEquals("Genova", text(dove.findViewById(R.id.comune)));
        assertEquals(Arrays.asList("Carta e cartone", "Plastica e metalli", "Vetro", "Organico", "Isola ecologica"), rows(list(modi)));

        // The search field as the user types in it: allowed items whose name contains the text.
        SearchView search = (SearchView) shadowOf(dove).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // Passing false for submit filters as the user types. "BOTT" matches "Bottiglie" without
        // regard to case, and each row shows the item and then its mode.
        search.setQuery("BOTT", false);
        assertEquals(Arrays.asList("Bottiglie di plastica\nPlastica e metalli", "Bottiglie di vetro\nVetro"), rows(list(modi)));
        // Row 1 is "Bottiglie di vetro", so the item's mode, id 3 "Vetro", goes into the intent.
        AppHost.tapRow(list(modi), 1);
        // Only the intent is read here and no activity is built from it; the test goes on with the
        // same screen.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityListaRifiutiConferimento.class.getName(), started.getComponent().getClassName());
        assertEquals(3, started.getIntExtra("IDMODCONF", -1));
        assertEquals("Vetro", started.getStringExtra("DESCMODCONF"));
        // An empty query gives back the five modes seen before the search.
        search.setQuery("", false);
        assertEquals(5, list(modi).getAdapter().getCount());

        // The pencil drops the comune and asks for it again.
        dove.findViewById(R.id.buttonEditComune).performClick();
        // shown waits until the comuni list has taken the place of the modes list again.
        shown(dove, FragmentListaComuni.class);
        assertEquals(View.GONE, dove.findViewById(R.id.summaryComune).getVisibility());
    }

    @Test
    public void modeOfProfileComuneShowsTabsAndItemInformation() {
        // A stored profile comune skips the comuni list: the modes of that comune open at once,
        // and here "Organico" is absent.
        setProfileCliente(2181);
        AppHost.home().findViewById(R.id.b1).performClick();
        ActivityDoveLoButtoConCliente dove = AppHost.startNext(ActivityDoveLoButtoConCliente.class);
        Fragment modi = shown(dove, FragmentListaConferimenti.class);
        assertEquals("Busalla", text(dove.findViewById(R.id.comune)));
        assertEquals(Arrays.asList("Carta e cartone", "Plastica e metalli", "Vetro", "Isola ecologica"), rows(list(modi)));

        // Row 0 is "Carta e cartone". text() joins the titles of both tabs with a line break.
        AppHost.tapRow(list(modi), 0);
        ActivityListaRifiutiConferimento carta = AppHost.startNext(ActivityListaRifiutiConferimento.class);
        assertEquals("Cosa mettere\nCosa non mettere", text(carta.findViewById(R.id.tabs)));
        assertEquals(Arrays.asList("Carta oleata", "Scontrini"), rows(list(tab(carta, 1))));
        ListView ammessi = list(tab(carta, 0));
        assertEquals(Arrays.asList("Giornali e riviste", "Scatole di cartone"), rows(ammessi));
        // Tapping an allowed item opens a dialog. Its WebView page is read from the last
        // loadDataWithBaseURL call, which must hold the name, the note and the image path.
        AppHost.tapRow(ammessi, 0);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertTrue(text(info.getWindow().getDecorView()).contains("Informazioni"));
        String page = shadowOf(find(info.getWindow().getDecorView(), WebView.class)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("Giornali e riviste") && page.contains("Senza cellophane") && page.contains("/img/giornali.png"));

        // A mode with no items refused has only the first tab.
        AppHost.tapRow(list(modi), 3);
        ActivityListaRifiutiConferimento isola = AppHost.startNext(ActivityListaRifiutiConferimento.class);
        assertEquals("Cosa mettere", text(isola.findViewById(R.id.tabs)));
        assertEquals(Arrays.asList("Pile esauste", "Farmaci scaduti", "Piccoli elettrodomestici"), rows(list(tab(isola, 0))));
    }

    // Isole ecologiche -----------------------------------------------------------------------

    @Test
    public void isoleEcologicheListsThePlatformsOfTheComune() {
        // Button b3 opens the isole ecologiche.
        AppHost.home().findViewById(R.id.b3).performClick();
        ActivityIsoleEcologiche isole = AppHost.startNext(ActivityIsoleEcologiche.class);
        AppHost.tapRow(list(shown(isole, FragmentListaComuni.class)), 0);
        // Each platform row joins description, street and phone, one per line.
        List<String> genova = Arrays.asList("Isola ecologica Corso Europa\nCorso Europa\n010 5550001", "Isola ecologica Balbi\nVia Balbi\n010 5550002");
        assertEquals(genova, rows(list(shown(isole, FragmentAree.class))));

        // Every comune but Busalla is shown Genova's platforms.
        pickComune(isole, 2);
        assertEquals("Campomorone", text(isole.findViewById(R.id.comune)));
        assertEquals(genova, rows(list(shown(isole, FragmentAree.class))));
        pickComune(isole, 1);
        ListView busalla = list(shown(isole, FragmentAree.class));
        assertEquals(Arrays.asList("Isola ecologica Busalla\nVia Vittorio Veneto\n010 5550003"), rows(busalla));

        // Tapping Busalla's platform passes its area id, 8, to ActivityArea.
        AppHost.tapRow(busalla, 0);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityArea.class.getName(), started.getComponent().getClassName());
        assertEquals(8, started.getIntExtra("IDAREA", -1));
    }

    // Contenitori stradali -------------------------------------------------------------------

    @Test
    public void contenitoriStradaliListsContainersOfAWasteType() {
        // Button b4 opens the street containers.
        AppHost.home().findViewById(R.id.b4).performClick();
        ActivityContenitoriStradali cont = AppHost.startNext(ActivityContenitoriStradali.class);
        AppHost.tapRow(list(shown(cont, FragmentListaComuni.class)), 0);
        Fragment rifiuti = shown(cont, FragmentListaRifiutiContenitori.class);
        // The first row leads to the calendars; the calendar tests further on open it.
        assertEquals(Arrays.asList("Calendario porta a porta", "Abiti usati", "Pile", "Farmaci", "Carta e cartone", "Plastica e metalli", "Vetro"),
                rows(list(rifiuti)));

        // Pile: the street container only, not the platform that also takes them.
        AppHost.tapRow(list(rifiuti), 2);
        ListView aree = list(shown(cont, FragmentAree.class));
        assertEquals("pile", text(cont.findViewById(R.id.rifiuto)));
        assertEquals(Arrays.asList("Contenitore pile\nCorso Europa"), rows(aree));
        AppHost.tapRow(aree, 0);
        ActivityArea area = AppHost.startNext(ActivityArea.class);
        // The subtitle marks a container; a platform shows "Dettaglio Piattaforma" instead.
        assertEquals("Dettaglio Contenitore", area.getSupportActionBar().getSubtitle());
        assertEquals(Arrays.asList("Indirizzi\nContenitore pile\nCorso Europa\nCAP 16132"), rows(area.findViewById(R.id.list)));

        // Back first drops the waste type.
        cont.onBackPressed();
        shown(cont, FragmentListaRifiutiContenitori.class);
        assertFalse(cont.isFinishing());
        assertEquals(View.GONE, cont.findViewById(R.id.summaryRifiuto).getVisibility());
    }

    // Area detail ----------------------------------------------------------------------------

    @Test
    public void areaShowsAddressNotesHoursWasteAndMap() throws Exception {
        // With the profile comune stored, the platforms list opens without the comuni step.
        setProfileCliente(1443);
        AppHost.home().findViewById(R.id.b3).performClick();
        ActivityIsoleEcologiche isole = AppHost.startNext(ActivityIsoleEcologiche.class);
        AppHost.tapRow(list(shown(isole, FragmentAree.class)), 0);
        ActivityArea area = AppHost.startNext(ActivityArea.class);

        assertEquals("Dettaglio Piattaforma", area.getSupportActionBar().getSubtitle());
        // The four sections come in this order. Hours show the validity range, then one line per
        // group of days.
        assertEquals(Arrays.asList(
                "Indirizzi\nIsola ecologica Corso Europa\nCorso Europa\nCAP 16132\nTel 010 5550001",
                "Note\nAccesso con la tessera sanitaria",
                "Orari\nDal 1 gennaio 2025 al 31 dicembre 2030\nLunedì - Venerdì 08:00 - 12:00 e 14:00 - 17:30\nSabato 08:00 - 12:30",
                "Rifiuti conferibili\ncarta e cartone\nplastica e metalli\npile"), rows(area.findViewById(R.id.list)));

        // The map fragment and its map keep their state only in private fields, so both are read
        // by name through field().
        GoogleMap map = (GoogleMap) field(area.getSupportFragmentManager().findFragmentById(R.id.map), "map");
        List<?> markers = (List<?>) field(map, "markers");
        // Markers are added only once the map is ready, so the test waits for the first one.
        AppHost.waitUntil(() -> !markers.isEmpty());
        MarkerOptions marker = (MarkerOptions) field(markers.get(0), "options");
        assertEquals("Isola ecologica Corso Europa", marker.getTitle());
        // A tolerance of 1e-9 asks for the area's coordinates as they are, with no rounding.
        assertEquals(44.399, marker.getPosition().latitude, 1e-9);
        assertEquals(8.972, marker.getPosition().longitude, 1e-9);
        assertEquals(View.VISIBLE, area.findViewById(R.id.map).getVisibility());

        // The map-type menu item switches between hybrid and normal, so two taps bring the normal
        // type back.
        shadowOf(area).clickMenuItem(R.id.action_map_type);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        shadowOf(area).clickMenuItem(R.id.action_map_type);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
    }

    @Test
    public void areaMissingItsRecordContainersOrClosingTimeStillOpens() {
        // The home screen loads the datasets first, so area 99 is added on top of them. It has an
        // empty phone and empty notes, no containers, an open-ended date range and a null morning
        // closing time.
        AppHost.home();
        DataManager.getInstance().add(app, "[{\"IDAreaRaccolta\":99,\"IDCliente\":1443,\"IDTipologia\":2,\"Descrizione\":\"Isola nuova\","
                + "\"Via\":\"Via Pisa\",\"Cap\":\"16146\",\"Telefono\":\"\",\"Note\":\"\",\"Contenitori\":[],\"Orari\":[{\"Descrizione\":\"\","
                + "\"DataInizio\":\"2025-01-01T00:00:00\",\"DataFine\":null,\"DettagliOrarioArea\":[{\"Giorno\":\"Sabato\","
                + "\"OraAperturaMattino\":\"2025-01-01T08:00:00\",\"OraChiusuraMattino\":null}]}]}]", Area.class, new ArrayList<>());
        ActivityArea nuova = Robolectric.buildActivity(ActivityArea.class, new Intent(app, ActivityArea.class).putExtra("IDAREA", 99)).setup().get();
        // The hidden map is taken as the sign that the screen has finished loading.
        AppHost.waitUntil(() -> nuova.findViewById(R.id.map).getVisibility() == View.GONE);
        // There are two rows: the address with no "Tel" line, since the phone is empty, and one
        // more section.
        assertEquals("Indirizzi\nIsola nuova\nVia Pisa\nCAP 16146", rows(nuova.findViewById(R.id.list)).get(0));
        assertEquals(2, rows(nuova.findViewById(R.id.list)).size());

        // Id 12345 is not among the areas. The screen still opens, with an empty list and a hidden
        // map.
        ActivityArea missing = Robolectric.buildActivity(ActivityArea.class, new Intent(app, ActivityArea.class).putExtra("IDAREA", 12345)).setup().get();
        AppHost.waitUntil(() -> missing.findViewById(R.id.map).getVisibility() == View.GONE);
        assertTrue(rows(missing.findViewById(R.id.list)).isEmpty());
    }

    // Calendario -----------------------------------------------------------------------------

    @Test
    public void calendarioOfAStreetListsItsDaysAndFiltersServices() {
        AppHost.home().findViewById(R.id.b4).performClick();
        ActivityContenitoriStradali cont = AppHost.startNext(ActivityContenitoriStradali.class);
        AppHost.tapRow(list(shown(cont, FragmentListaComuni.class)), 0);
        // Row 0, "Calendario porta a porta", opens the calendar instead of a list of containers.
        AppHost.tapRow(list(shown(cont, FragmentListaRifiutiContenitori.class)), 0);
        ActivityCalendario cal = AppHost.startNext(ActivityCalendario.class);

        // The calendar goes from zone to street to days. Each tap replaces the fragment in
        // fragment_container.
        ListView zone = list(shown(cal, FragmentListaZone.class));
        assertEquals(Arrays.asList("Centro", "Levante"), rows(zone));
        AppHost.tapRow(zone, 0);
        ListView vie = list(shown(cal, FragmentListaVie.class));
        assertEquals(Arrays.asList("Via XX Settembre", "Via Balbi"), rows(vie));
        AppHost.tapRow(vie, 0);
        assertEquals("Via XX Settembre", text(cal.findViewById(R.id.via)));
        FragmentGiorniCalendario giorni = shown(cal, FragmentGiorniCalendario.class);
        ListView days = list(giorni);
        // The days adapter is set only once the days have been worked out, so rows() is not called
        // before then.
        AppHost.waitUntil(() -> days.getAdapter() != null);

        // Four weeks from today: every day but Sunday has a service in Via XX Settembre; paper
        // goes on Monday and Thursday at the street's own time.
        int weekdays = 0, paperDays = 0;
        // The range counts both ends, so it covers 29 days. Example: if today is a Monday, Sundays
        // fall on days 6, 13, 20 and 27, giving 25 weekdays. Mondays fall on days 0, 7, 14, 21 and
        // 28 and Thursdays on 3, 10, 17 and 24, giving 9 paper days.
        for (LocalDate d = LocalDate.now(); !d.isAfter(LocalDate.now().plusDays(28)); d = d.plusDays(1)) {
            weekdays += d.getDayOfWeek() != DayOfWeek.SUNDAY ? 1 : 0;
            paperDays += d.getDayOfWeek() == DayOfWeek.MONDAY || d.getDayOfWeek() == DayOfWeek.THURSDAY ? 1 : 0;
        }
        assertEquals(weekdays, rows(days).size());
        assertEquals(paperDays, rowsWith(days, "raccolta carta\n07:30 - 08:30").size());
        // A paper row with any other time must not appear, so only the street's own time is used.
        assertTrue(rowsWith(days, "raccolta carta\n06:00 - 12:00").isEmpty());

        // Unchecking a service and cancelling keeps it; confirming hides it.
        filter(giorni, "raccolta carta", R.id.annulla);
        assertEquals(paperDays, rowsWith(days, "raccolta carta").size());
        filter(giorni, "raccolta carta", R.id.conferma);
        assertTrue(rowsWith(days, "raccolta carta").isEmpty());
        assertFalse(rowsWith(days, "raccolta plastica e metalli").isEmpty());
    }

    @Test
    public void calendarioWithAnUnknownStoredStreetAsksForOneAndKeepsTheZone() {
        // The home screen is built first, so the profile and the stored street id are written
        // after its data has loaded. Street 99999 is not in the data, so the calendar shows the
        // street list for zone 105.
        AppHost.home();
        setProfileCliente(1443);
        PreferencesManager.writeInt(app, app.getPackageName() + "_profile", "idvia_4", 99999);
        ActivityController<ActivityCalendario> cal = Robolectric.buildActivity(ActivityCalendario.class,
                new Intent(app, ActivityCalendario.class).putExtra("IDZONA", 105)).setup();
        shown(cal.get(), FragmentListaVie.class);

        // The saved state still holds the zone from the intent, so a rebuilt activity keeps it.
        Bundle saved = new Bundle();
        cal.saveInstanceState(saved);
        assertEquals(105, saved.getInt("IDZONA"));
    }

    // Images calendar ------------------------------------------------------------------------

    @Test
    public void imagesCalendarOfBusallaSwitchesBetweenHouseholdAndBusiness() {
        AppHost.home().findViewById(R.id.b4).performClick();
        ActivityContenitoriStradali cont = AppHost.startNext(ActivityContenitoriStradali.class);
        // Row 1 is Busalla, whose list has only three rows.
        AppHost.tapRow(list(shown(cont, FragmentListaComuni.class)), 1);
        ListView rifiuti = list(shown(cont, FragmentListaRifiutiContenitori.class));
        assertEquals(Arrays.asList("Calendario porta a porta", "Carta e cartone", "Vetro"), rows(rifiuti));
        AppHost.tapRow(rifiuti, 0);
        ActivityImagesCalendar images = AppHost.startNext(ActivityImagesCalendar.class);

        WebView web = images.findViewById(R.id.webView);
        // The asset folder as base URL lets the page name its images by file name alone.
        assertEquals("file:///android_asset/", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("\"2181_domestiche.jpg\""));
        // The two buttons switch the page between the business image and the household image.
        images.findViewById(R.id.attivita).performClick();
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("\"2181_attivita.jpg\""));
        images.findViewById(R.id.domestiche).performClick();
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("\"2181_domestiche.jpg\""));
    }

    // Differenziati in zona ------------------------------------------------------------------

    @Test
    public void zonaLocatesTheStreetAndListsNearestAreas() {
        // The fix must be in place before ActivityZona starts, since the screen reads the last
        // known location.
        gpsFixInCorsoEuropa();

        AppHost.home().findViewById(R.id.b5).performClick();
        ActivityZona zona = AppHost.startNext(ActivityZona.class);
        TextView location = zona.findViewById(R.id.location);
        // The location line gets its second line, the street, only after the lookup answers.
        AppHost.waitUntil(() -> location.getText().toString().contains("\n"));
        assertEquals("Genova\nCorso Europa", location.getText().toString());
        ListView sezioni = list(shown(zona, FragmentSezioniZona.class));
        // With a fix, both sections are offered.
        assertEquals(Arrays.asList("Altre raccolte", "Isole ecologiche"), rows(sezioni));

        // Street containers of every comune, nearest first, platforms left out.
        AppHost.tapRow(sezioni, 0);
        ActivityContenitoriStradaliVicini vicini = AppHost.startNext(ActivityContenitoriStradaliVicini.class);
        // The screen passes the fix on to the next activity as the "POSITION" extra.
        assertEquals(44.3996, ((Location) vicini.getIntent().getParcelableExtra("POSITION")).getLatitude(), 1e-9);
        List<String> nomi = new ArrayList<>();
        // Only the first line of each row, the name, is compared, since other lines may differ.
        for (String row : rows(list(shown(vicini, FragmentAree.class))))
            nomi.add(row.split("\n")[0]);
        // The rows are sorted by distance from the fix. Names repeat because several containers
        // share a name.
        assertEquals(Arrays.asList("Contenitore pile", "Contenitore abiti usati", "Contenitore farmaci", "Campana vetro",
                "Cassonetto carta", "Cassonetto carta", "Campana vetro"), nomi);

        // Platforms: the nearest one only.
        AppHost.tapRow(sezioni, 1);
        ActivityIsoleEcologicheVicine isole = AppHost.startNext(ActivityIsoleEcologicheVicine.class);
        ListView aree = list(shown(isole, FragmentAree.class));
        assertEquals(Arrays.asList("Isola ecologica Corso Europa\nCorso Europa\n010 5550001"), rows(aree));
        AppHost.tapRow(aree, 0);
        // The nearest platform is area 6.
        assertEquals(6, AppHost.startNext(ActivityArea.class).getIntent().getIntExtra("IDAREA", -1));
    }

    @Test
    public void zonaWithoutAFixSaysSoAndOpensNothing() {
        // Permissions are granted but no last location is set, so there is no fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        AppHost.home().findViewById(R.id.b5).performClick();
        ActivityZona zona = AppHost.startNext(ActivityZona.class);

        ListView sezioni = list(shown(zona, FragmentSezioniZona.class));
        assertEquals("Posizione non rilevata", text(zona.findViewById(R.id.location)));
        // Without a fix only "Isole ecologiche" is listed. Tapping it shows a dialog and starts
        // nothing.
        assertEquals(Arrays.asList("Isole ecologiche"), rows(sezioni));
        AppHost.tapRow(sezioni, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(text(dialog.getWindow().getDecorView()).contains("Nessuna posizione GPS disponibile"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void zonaLeftDuringTheLookupClosesItsDialog() {
        // The home screen is loaded outside the held block, so its download is not held up.
        gpsFixInCorsoEuropa();
        AppHost.home();

        // While the block runs the server cannot reply, so the location lookup is still pending
        // when the activity is destroyed. Afterwards settle lets the held reply arrive at the
        // destroyed screen.
        AppHost.withRepliesHeld(() -> {
            ActivityController<ActivityZona> zona = Robolectric.buildActivity(ActivityZona.class).setup();
            Dialog lookup = ShadowDialog.getLatestDialog();
            assertTrue(text(lookup.getWindow().getDecorView()).contains("Ricerca della posizione in corso..."));
            zona.pause().stop().destroy();
            // Destroying the activity must dismiss the progress dialog it was showing.
            assertFalse(lookup.isShowing());
        });
    }

    // EcoCar/EcoVan --------------------------------------------------------------------------

    @Test
    public void ecoCarVanShowsGenovaImagesAndOtherComuniStopsByType() {
        AppHost.home().findViewById(R.id.b6).performClick();
        ActivityEcoCarVan eco = AppHost.startNext(ActivityEcoCarVan.class);
        // Genova shows a page of images, while the other comuni get a calendar of stops.
        AppHost.tapRow(list(shown(eco, FragmentListaComuni.class)), 0);
        Fragment genova = shown(eco, EcocarVanFragment.class);
        WebView web = genova.getView().findViewById(R.id.webView);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("/ecocar.jpg"));
        // The ecovan button reloads the same WebView with the other image.
        genova.getView().findViewById(R.id.ecovan).performClick();
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("/ecovan.jpg"));

        // Busalla's calendar: its EcoCar stops; it has no EcoVan stops.
        pickComune(eco, 1);
        Fragment busalla = shown(eco, FragmentEcocarVanCalendario.class);
        ListView days = list(busalla);
        AppHost.waitUntil(() -> days.getAdapter() != null);
        assertFalse(rowsWith(days, "Via Vittorio Veneto\n08:00 - 12:00").isEmpty());
        // Busalla has no EcoVan stops, so its street's rows disappear when EcoVan is chosen.
        busalla.getView().findViewById(R.id.ecovan).performClick();
        assertTrue(rowsWith(days, "Via Vittorio Veneto").isEmpty());

        // Campomorone's EcoVan stops appear when EcoVan is chosen.
        pickComune(eco, 2);
        Fragment campomorone = shown(eco, FragmentEcocarVanCalendario.class);
        ListView stops = list(campomorone);
        AppHost.waitUntil(() -> stops.getAdapter() != null);
        // Campomorone's EcoVan street is absent while EcoCar is chosen and appears once EcoVan is
        // picked.
        assertTrue(rowsWith(stops, "Via Gavino").isEmpty());
        campomorone.getView().findViewById(R.id.ecovan).performClick();
        assertFalse(rowsWith(stops, "Via Gavino\n08:00 - 11:00").isEmpty());
    }

    // Helpers --------------------------------------------------------------------------------

    private void setProfileCliente(int idCliente) {
        // Writes the profile comune under the "idcliente_4" key of the "_profile" preferences, the
        // values the screens read at start.
        PreferencesManager.writeInt(app, app.getPackageName() + "_profile", "idcliente_4", idCliente);
    }

    /** Location granted, and a last GPS fix in Corso Europa, Genova. */
    private void gpsFixInCorsoEuropa() {
        // These coordinates lie close to the Corso Europa platform at 44.399, 8.972, so that
        // platform comes out as the nearest.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(44.3996);
        here.setLongitude(8.9748);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The GPS provider is the one given the last known location.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** The pencil of the comune summary, then a tap on the comune at that row. */
    private static void pickComune(AppCompatActivity activity, int row) {
        // tapRow already runs the looper, so the new comune's fragment can be awaited at once.
        activity.findViewById(R.id.buttonEditComune).performClick();
        AppHost.tapRow(list(shown(activity, FragmentListaComuni.class)), row);
    }

    /** The fragment in fragment_container once it is of that class and has its view. */
    private static <F extends Fragment> F shown(AppCompatActivity activity, Class<F> type) {
        // Fragment transactions are carried out on the main looper, so the wait goes on until the
        // fragment is of the right class and has its view, which list() and text() need.
        AppHost.waitUntil(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            return type.isInstance(f) && f.getView() != null;
        });
        return type.cast(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
    }

    /** The page of the tab ("CONFMODE" 0 = allowed, 1 = refused) once it has its view. */
    private static Fragment tab(AppCompatActivity activity, int mode) {
        // The tab pages are never in fragment_container, so they are looked up among all the
        // activity's fragments.
        AppHost.waitUntil(() -> tabOrNull(activity, mode) != null);
        return tabOrNull(activity, mode);
    }

    private static Fragment tabOrNull(AppCompatActivity activity, int mode) {
        // The first page of that mode that has a view is returned, or null if there is none yet.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof FragmentListaRifiutiConferimento && f.getView() != null && f.getArguments().getInt("CONFMODE") == mode)
                return f;
        return null;
    }

    private static ListView list(Fragment fragment) {
        // Every list screen these tests use names its list R.id.list.
        return fragment.getView().findViewById(R.id.list);
    }

    /** Opens the calendar's filter, unchecks the service and presses the button. */
    private static void filter(FragmentGiorniCalendario giorni, String servizio, int button) {
        // Tapping the title opens the filter dialog, tagged "filter", in the child fragment
        // manager.
        giorni.getView().findViewById(R.id.title).performClick();
        AppHost.waitUntil(() -> giorni.getChildFragmentManager().findFragmentByTag("filter") != null
                && giorni.getChildFragmentManager().findFragmentByTag("filter").getView() != null);
        DialogFragment dialog = (DialogFragment) giorni.getChildFragmentManager().findFragmentByTag("filter");
        ListView services = dialog.getView().findViewById(R.id.listview);
        // If the service is missing, the failure message lists the rows that are there.
        int i = rows(services).indexOf(servizio);
        assertTrue(servizio + " not in " + rows(services), i >= 0);
        // Tapping the row unchecks the service; the pressed button then confirms or cancels it.
        AppHost.tapRow(services, i);
        dialog.getView().findViewById(button).performClick();
        // The test waits for the dialog to go away, so later checks see the list after the filter
        // has been applied.
        AppHost.waitUntil(() -> giorni.getChildFragmentManager().findFragmentByTag("filter") == null);
    }

    /** What each row of the list shows, built as the list builds it. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // A fresh view is built for every row, with no recycled view, so each string matches what
        // the adapter shows now. An empty adapter gives an empty list.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(text(list.getAdapter().getView(i, null, list)));
        return rows;
    }

    /**
     * A row is kept when it contains the text anywhere, so a service name alone or the name plus a
     * time both work.
     */
    private static List<String> rowsWith(ListView list, String part) {
        List<String> found = new ArrayList<>();
        for (String row : rows(list))
            if (row.contains(part))
                found.add(row);
        return found;
    }

    /** The visible texts of the view and its children, one per line. */
    private static String text(View view) {
        // GONE or INVISIBLE views give nothing, so hidden summaries and tabs drop out, as with the
        // single tab title in the isola test.
        if (view.getVisibility() != View.VISIBLE)
            return "";
        // This check comes before the ViewGroup one, so any TextView, a Button included, yields
        // just its own text.
        if (view instanceof TextView)
            return ((TextView) view).getText().toString();
        StringBuilder s = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String t = text(((ViewGroup) view).getChildAt(i));
                // Empty children are skipped, and a line break goes only between entries: children
                // "A", "" and "B" give "A\nB".
                if (!t.isEmpty())
                    s.append(s.length() > 0 ? "\n" : "").append(t);
            }
        return s.toString();
    }

    /**
     * Searches depth-first in child order and returns the first view of the type, or null when
     * there is none.
     */
    private static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V v = find(((ViewGroup) view).getChildAt(i), type);
                if (v != null)
                    return v;
            }
        return null;
    }

    /** A private field of the map stand-in, which keeps its state without getters. */
    private static Object field(Object object, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses, and throws
        // when the name is not there.
        Field f = object.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(object);
    }
}
