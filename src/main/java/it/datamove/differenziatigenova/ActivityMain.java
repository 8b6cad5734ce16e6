/*
 * Drives the app's home screen: it wires a grid of tiles that each open another screen, and on
 * first resume it runs a chained download of clienti, aree, tipologie segnalazioni and
 * conferimenti. Each step shows a blocking progress dialog and starts the next only when its data
 * is current or a cached copy exists. The flag mUpdateChecked, kept across recreation through the
 * saved state, stops the chain from running again once it completes. Every resume also fetches the
 * banner list, cycles its images with a 20-second background timer that onPause cancels, and, when
 * a last seen news is stored, asks how many news came after it. onCreate also resets cache
 * statuses when the migration check fails, opens notifications when launched from one, sends the
 * app version and the profile until each is acknowledged, and asks the server for a newer app
 * version.
 */
package it.datamove.differenziatigenova;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import it.datamove.differenziatigenova.RealmObjects.Area;
import it.datamove.differenziatigenova.RealmObjects.Cliente;
import it.datamove.differenziatigenova.RealmObjects.Conferimento;
import it.datamove.differenziatigenova.RealmObjects.Contenitore;
import it.datamove.differenziatigenova.RealmObjects.DettaglioOrarioArea;
import it.datamove.differenziatigenova.RealmObjects.Orario;
import it.datamove.differenziatigenova.RealmObjects.RifiutoConferimento;
import it.datamove.differenziatigenova.RealmObjects.RifiutoContenitore;
import it.datamove.differenziatigenova.RealmObjects.TipologiaSegnalazione;
import it.datamove.differenziatigenova.RealmObjects.Via;
import it.datamove.differenziatigenova.objects.Banner;
import it.datamove.differenziatigenova.objects.LastVersion;
import it.knack.PreferencesManager;
import it.knack.network.CacheManager;
import it.knack.network.RunnableCacheFile;
import it.knack.network.RunnableResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements View.OnClickListener itself, so one onClick, keyed on the view id, serves all nine
 * tiles registered through setupButton.
 */
public class ActivityMain
extends AppCompatActivity
implements View.OnClickListener
{
    private final static String TAG = "ActivityMain";

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    // Intent filter di aggiornamento
    private BroadcastReceiver mRegistrationBroadcastReceiver ;

    // Firebase analytics
    private FirebaseAnalytics mFirebaseAnalytics;

    // Dialog
    private AlertDialog mProgressDialog;

    /**
     * True once the last download step, updateConferimenti, has finished; while false, every
     * onResume starts the download chain again from updateClienti. It is saved under "UC" so a
     * recreated activity keeps it.
     */
    private boolean mUpdateChecked = false;

    // Banner
    private AsyncTask<Void, Void, Boolean> mBannerTask;
    /**
     * Last list returned by getBanners; it is replaced on every successful fetch and read by
     * loadNextBanner, which shows nothing while it is null or empty.
     */
    private ArrayList<Banner> mBanners;

    // Indice del banner corrente e indice dell'immagine corrente (dentro al banner)
    private int mCurrentBannerIndex;
    /**
     * Both indices are taken modulo the list sizes in loadNextBanner, so they may grow past the
     * end of their lists; updateBanners resets both to zero with each new list.
     */
    private int mCurrentBannerImageIndex;

    // Top image
    private ViewFlipper mViewFlipper;
    /**
     * Same object as this, set in onCreate and used by the swipe listener to load its animations.
     */
    private Context mContext;
    /**
     * A fling counts as a swipe only when the horizontal travel exceeds SWIPE_MIN_DISTANCE pixels
     * and the horizontal speed exceeds SWIPE_THRESHOLD_VELOCITY pixels per second. Both tests are
     * strict, so exactly 120 or exactly 200 is rejected.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;


    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // onCreate
    //
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Firebase Analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

        setContentView(R.layout.activity_main);
        getSupportActionBar().hide();

        mContext = this;

        // Both calls run on every creation, before getLastToken is read further down.
        NotificationService.createNotificationChannel(this);
        NotificationService.updateTokenIfNeed(this);

        mViewFlipper = (ViewFlipper)findViewById(R.id.topPanel);
        // Tapping the top image panel opens a dialog with four buttons. Each button starts an
        // ACTION_VIEW intent on a fixed web address (YouTube, Twitter, Instagram, Facebook), and
        // the system chooses the app that opens it.
        mViewFlipper.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Inflated with a null parent because the dialog's setView takes over the layout;
                // the buttons are looked up inside this view, not in the activity.
                View view = ActivityMain.this.getLayoutInflater().inflate(R.layout.inc_facebook_youtube, null);
                view.findViewById(R.id.buttonYoutube).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://www.youtube.com/user/EcoCitta"));
                        startActivity(intent);
                    }
                });
                view.findViewById(R.id.buttonTwitter).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://twitter.com/ecocitta"));
                        startActivity(intent);
                    }
                });
                view.findViewById(R.id.buttonInstagram).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://www.instagram.com/ecocitta/?hl=it"));
                        startActivity(intent);
                    }
                });
                view.findViewById(R.id.buttonFacebook).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://www.facebook.com/ecocitta/"));
                        startActivity(intent);
                    }
                });


                // The single "Annulla" button has an empty listener, so pressing it only closes
                // the dialog, as does tapping outside, since the dialog is cancelable.
                AlertDialog dialog = new AlertDialog.Builder(ActivityMain.this)
                        .setTitle("Visualizza EcoCitta su...")
                        .setView(view)
                        .setCancelable(true)
                        .setPositiveButton("Annulla", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) { }
                                }
                        )
                        .show();
            }
        });

        // Gestisco i onClickListeners
        setupButtons();

        // When checkMigration returns false, the six stored cache statuses are cleared. Each later
        // request then starts from a reset cache status instead of the value stored before.
        if(!DataManager.getInstance().checkMigration(this)){
            CacheManager.resetCacheStatus(this, "clienti2");
            CacheManager.resetCacheStatus(this, "rifiuti_contenitori2");
            CacheManager.resetCacheStatus(this, "rifiuti_aree2");
            CacheManager.resetCacheStatus(this, "aree2");
            CacheManager.resetCacheStatus(this, "conferimenti2");
            CacheManager.resetCacheStatus(this, "tiplogie_segnalazioni2");
        }

        // The same instance is registered in onResume and unregistered in onPause, so it must
        // exist here before the first resume.
        mRegistrationBroadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {}
        };

        // When the activity is started from a notification, the extra is removed first so later
        // reads of getIntent no longer find it, and ActivityNotifiche is then opened on top of
        // this screen.
        if(getIntent().hasExtra("NOTIFICATION")){
            getIntent().removeExtra("NOTIFICATION");
            Intent i = new Intent();
            i.setClass(ActivityMain.this, ActivityNotifiche.class);
            startActivity(i);
        }

        // The version report runs only when a device token is stored; without one, nothing is sent
        // and the check repeats at the next onCreate.
        String token = NotificationService.getLastToken(this);
        if(token != null) {
            String versionsent = PreferencesManager.readString(this, getPackageName() + "_profile", "versionsent_4");
            // The version is sent to the server only until the stored marker reads INTERNAL_VERSION.
            // The marker is written only on success, so a failed call is retried on the next onCreate.
            if (versionsent != null && versionsent.equalsIgnoreCase(ServiceConsts.INTERNAL_VERSION)) {
                Log.i(TAG,  "last version");
            } else {
                Log.i(TAG,  "change version start");
                ServiceInterface.changeVersion(this, AppConsts.IDENTE, token, new RunnableResponse<Void>() {
                        @Override public void success(Void data){
                            super.success(data);
                            Log.i(TAG,  "change version ok");
                            PreferencesManager.writeString(ActivityMain.this, getPackageName() + "_profile", "versionsent_4", ServiceConsts.INTERNAL_VERSION);
                        }
                        @Override public void failure(String data){
                            super.failure(data);
                            Log.i(TAG,  "change version failure");
                        }
                    }
                );
            }
        }

        // profilesent_4 is written true only by sendProfile's success callback, so the profile is
        // sent again on every creation until the server accepts it.
        boolean profilesent = PreferencesManager.readBoolean(this, getPackageName() + "_profile", "profilesent_4");
        if(!profilesent)
            sendProfile();

        // Controllo se esiste una nuova versione dell'app
        checkUpdate();
    } // onCreate


    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Profilo
    //
    private void sendProfile()
    {

        // Two tokens are needed: the device token from NotificationService and the token stored in
        // the profile preferences. If either is null the method returns without a call, and
        // profilesent_4 stays unset.
        String deviceToken = NotificationService.getLastToken(this);

        String token = PreferencesManager.readString(this, getPackageName() + "_profile", "token_4");
        String numCell = PreferencesManager.readString(this, getPackageName() + "_profile", "phone_4");
        // Missing client or street ids are read as -1 and sent to the server unchanged.
        int IDCliente = PreferencesManager.readInt(this, getPackageName() + "_profile", "idcliente_4", -1);
        int IDVia = PreferencesManager.readInt(this, getPackageName() + "_profile", "idvia_4", -1);

        if(deviceToken != null && token != null) {

            RunnableResponse<Void> runnableResponse = new RunnableResponse<Void>() {
                @Override
                public void success(Void data) {
                    super.success(data);

                    Log.i(TAG,  "Profilo salvato");
                    // Marking the profile as sent here, and only here, is what stops onCreate from
                    // calling sendProfile again.
                    PreferencesManager.writeBoolean(ActivityMain.this, getPackageName() + "_profile", "profilesent_4", true);
                }

                @Override
                public void failure(String data) {
                    super.failure(data);
                    Log.i(TAG,  "Profilo NON salvato");
                }
            };


            // saveProfile receives both tokens, the phone number and the two ids. Its outcome only
            // sets the profilesent_4 flag or leaves it as it was.
            ServiceInterface.saveProfile(this, AppConsts.IDENTE, token, deviceToken, numCell, IDCliente, IDVia, runnableResponse);

        }

    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // onSaveInstanceState
    //
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored so that onRestoreInstanceState can bring it back before onResume; without it, a
        // rotation would rerun the whole download chain.
        outState.putBoolean("UC", mUpdateChecked);
    } // onSaveInstanceState



    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // onRestoreInstanceState
    //
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The framework calls this after onStart and before onResume, and only when there is saved
        // state, so the restored flag is in place when onResume tests it.
        mUpdateChecked = savedInstanceState.getBoolean("UC");
    } // onRestoreInstanceState



    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // onResume
    //
    @Override
    protected void onResume()
    {
        super.onResume();

        // Paired with the unregister in onPause; the receiver listens only for the
        // "registrationComplete" action on the local broadcast manager.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        // Aggiorno la lista clienti, le aree e i rifiuti
        if (!mUpdateChecked)
            updateClienti();

        // Banners and the news count are requested on every resume, whatever the value of
        // mUpdateChecked.
        updateBanners();

        getNewsNumber();
    } // onResume



    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // onPause
    //
    @Override
    protected void onPause()
    {
        // Cancelling the banner timer here stops the 20-second cycle while the screen is hidden.
        // onResume rebuilds the cycle through updateBanners, starting again from the first image.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        // A null task is skipped, as happens before any banner has been shown, and so is a task
        // already cancelled.
        if(mBannerTask != null && !mBannerTask.isCancelled())
            mBannerTask.cancel(true);

        super.onPause();
    } // onPause



    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // setupButtons
    //
    private void setupButtons()
    {
        // Contenitori stradali
        setupButton(R.id.b4, R.drawable.sec_contenitori_stradali);
        // Isole ecologiche
        setupButton(R.id.b3, R.drawable.sec_isole_ecologiche);
        // Prenota ritiri
        setupButton(R.id.b6, R.drawable.sec_prenota_ritiri);
        // Registrati / opzioni
        setupButton(R.id.b9, R.drawable.sec_registrati);
        // Differenziati in zona
        setupButton(R.id.b5, R.drawable.sec_differenziati_zona);
        // Dove lo butto
        setupButton(R.id.b1, R.drawable.sec_dove);
        // Segnalazioni
        setupButton(R.id.b7, R.drawable.sec_segnalazioni);
        // News
        setupButton(R.id.b8, R.drawable.sec_news);
        // Ingombranti
        setupButton(R.id.b2, R.drawable.sec_ingombranti);
    }



    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // setupButton
    //
    private void setupButton(int buttonId, int resImage)
    {
        // Each tile is a layout with a child whose id is image. The icon is set on that child,
        // while the click listener goes on the tile itself, whose id onClick switches on.
        View b = findViewById(buttonId);
        ((ImageView)b.findViewById(R.id.image)).setImageResource(resImage);
        b.setOnClickListener(this);
    }



    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // showProgressDialog
    //
    private void showProgressDialog(int layoutId)
    {
        // Any dialog still showing is closed first, so mProgressDialog always refers to the single
        // dialog on screen.
        dismissProgressDialog();

        AlertDialog.Builder b = new AlertDialog.Builder(this);
        View v = getLayoutInflater().inflate(layoutId, null);
        b.setView(v);
        // Not cancelable, so back presses and outside taps cannot close it. Only
        // dismissProgressDialog removes it, at the end of a download step or on a failure without
        // a cache.
        b.setCancelable(false);
        mProgressDialog = b.create();
        mProgressDialog.show();
    } // showProgressDialog



    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // dismissProgressDialog
    //
    private void dismissProgressDialog()
    {
        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    } // dismissProgressDialog



    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // showAlertDialog
    //
    private void showAlertDialog(String title, String msg, DialogInterface.OnClickListener positiveListener)
    {
        // Used for the news notice. The positive button runs the given listener and closes the
        // dialog; since the dialog is cancelable, it can also be dismissed without running the
        // listener.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(true)
                .setPositiveButton("Ok", positiveListener)
                .create();

        alertDialog.show();
    } // showAlertDialog



    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // updateClienti
    //
    private void updateClienti()
    {
        // First of four chained steps: clienti, then updateAree, then updateTipologieSegnalazioni,
        // then updateConferimenti. Each step follows the same pattern and calls the next one only
        // from its private nextStep.
        Log.i(TAG,  "updateClienti");

        showProgressDialog(R.layout.alert_progress);

        // The stored cache status is sent with the request. A notModified answer keeps the local
        // data and moves straight to the next step.
        final String md5 = CacheManager.getCacheStatus(this, "clienti2");
        ServiceInterface.getClienti(this, AppConsts.IDENTE, md5, new RunnableResponse<String>()
        {
            @Override public void success(String result)
            {
                super.success(result);
                // On success, nextStep is reached only from inside onCacheOutOfDate, so the
                // following step starts only after DataManager.add and filterVie have returned.
                CacheManager.updateCacheStatus(ActivityMain.this, "clienti2", result, new RunnableCacheFile()
                {
                    @Override public boolean onCacheOutOfDate(String md5)
                    {
                        DataManager dataManager = DataManager.getInstance();
                        // The downloaded text goes to DataManager with Cliente as the root class
                        // and Cliente, Via and RifiutoContenitore in the class list. filterVie
                        // then runs, and the callback returns true after the load.
                        dataManager.add(ActivityMain.this, result, Cliente.class, Arrays.asList(Cliente.class, Via.class, RifiutoContenitore.class));
                        dataManager.filterVie(ActivityMain.this);
                        nextStep();
                        return true;
                    }
                });
            }
            @Override public void notModified()
            {
                super.notModified();
                nextStep();
            }
            @Override public void failure(String data)
            {
                // Se ho il cache posso fare next, altrimenti no: the dialog closes and onResume,
                // with mUpdateChecked still false, starts the download again.
                if(!md5.equals(""))
                    nextStep();
                else
                    dismissProgressDialog();
            }

            // Closes this step's dialog before updateAree opens its own, so only one progress
            // dialog is showing at a time.
            private void nextStep()
            {
                dismissProgressDialog();
                updateAree();
            }
        });
    } // updateClienti



    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // updateAree
    //
    private void updateAree()
    {
        Log.i(TAG,  "updateAree");

        showProgressDialog(R.layout.alert_progress);

        // Same pattern as updateClienti with the "aree2" key. Loaded data is written with Area as
        // the root class and Area, Orario, DettaglioOrarioArea and Contenitore in the list.
        final String md5 = CacheManager.getCacheStatus(this, "aree2");
        ServiceInterface.getAree(this, AppConsts.IDENTE, md5, new RunnableResponse<String>()
        {
            @Override public void success(String result)
            {
                super.success(result);
                CacheManager.updateCacheStatus(ActivityMain.this, "aree2", result, new RunnableCacheFile()
                {
                    @Override public boolean onCacheOutOfDate(String md5)
                    {
                        DataManager dataManager = DataManager.getInstance();
                        dataManager.add(ActivityMain.this, result, Area.class, Arrays.asList(Area.class,Orario.class, DettaglioOrarioArea.class,Contenitore.class));
                        nextStep();
                        return true;
                    }
                });
            }
            @Override public void notModified()
            {
                super.notModified();
                nextStep();
            }
            // A failure with no cache status ends the chain here too, leaving mUpdateChecked false
            // for the next onResume.
            @Override public void failure(String data)
            {
                if(!md5.equals(""))
                    nextStep();
                else
                    dismissProgressDialog();
            }

            private void nextStep()
            {
                dismissProgressDialog();
                updateTipologieSegnalazioni();
            }
        });
    } // updateAree



    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // updateTipologieSegnalazioni
    //
    private void updateTipologieSegnalazioni()
    {
        Log.i(TAG,  "updateTipologieSegnalazioni");

        showProgressDialog(R.layout.alert_progress);

        // This key must match exactly the one reset in onCreate after a failed migration check;
        // otherwise that reset would not reach this cache.
        final String md5 = CacheManager.getCacheStatus(this, "tiplogie_segnalazioni2");
        ServiceInterface.getTipologieSegnalazioni(this, AppConsts.IDENTE, md5, new RunnableResponse<String>()
        {
            @Override public void success(String result)
            {
                super.success(result);
                CacheManager.updateCacheStatus(ActivityMain.this, "tiplogie_segnalazioni2", result, new RunnableCacheFile()
                {
                    @Override public boolean onCacheOutOfDate(String md5)
                    {
                        DataManager dataManager = DataManager.getInstance();
                        // Here the class list holds only TipologiaSegnalazione, which is also the
                        // root class.
                        ArrayList excludeList = new ArrayList<>();
                        excludeList.add(TipologiaSegnalazione.class);
                        dataManager.add(ActivityMain.this, result, TipologiaSegnalazione.class, excludeList);
                        nextStep();
                        return true;
                    }
                });
            }
            @Override public void notModified()
            {
                super.notModified();
                nextStep();
            }
            @Override public void failure(String data)
            {
                if(!md5.equals(""))
                    nextStep();
                else
                    dismissProgressDialog();
            }

            private void nextStep()
            {
                dismissProgressDialog();
                updateConferimenti();
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // updateConferimenti
    //
    private void updateConferimenti()
    {
        showProgressDialog(R.layout.alert_progress);

        // Last step of the chain, using the "conferimenti2" key; no log line is written for this
        // step.
        final String md5 = CacheManager.getCacheStatus(this, "conferimenti2");
        ServiceInterface.getConferimenti(this, AppConsts.IDENTE, md5, new RunnableResponse<String>()
        {
            @Override public void success(String result)
            {
                super.success(result);
                CacheManager.updateCacheStatus(ActivityMain.this, "conferimenti2", result, new RunnableCacheFile()
                {
                    @Override public boolean onCacheOutOfDate(String md5)
                    {
                        DataManager dataManager = DataManager.getInstance();
                        dataManager.add(ActivityMain.this, result, Conferimento.class, Arrays.asList(Conferimento.class,RifiutoConferimento.class));
                        nextStep();
                        return true;
                    }
                });
            }
            @Override public void notModified()
            {
                super.notModified();
                nextStep();
            }
            @Override public void failure(String data)
            {
                if(!md5.equals(""))
                    nextStep();
                else
                    dismissProgressDialog();
            }

            // Ends the chain however this step finished: success, notModified, or failure with a
            // cache.
            private void nextStep()
            {
                dismissProgressDialog();
                // Apart from restoring saved state, only this line sets mUpdateChecked to true. A
                // chain stopped at any earlier step is therefore retried in full on the next
                // resume.
                mUpdateChecked = true;
                // Automatic flipping of the top panel starts only once the whole chain has
                // completed.
                mViewFlipper.startFlipping();
            }
        });

    }



    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // goContenitoriStradali
    //
    private void goContenitoriStradali()
    {
        Intent i = new Intent();
        i.setClass(ActivityMain.this, ActivityContenitoriStradali.class);
        startActivity(i);
    }



    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // goIsoleEcologiche
    //
    private void goIsoleEcologiche()
    {
        Intent i = new Intent();
        i.setClass(ActivityMain.this, ActivityIsoleEcologiche.class);
        startActivity(i);
    }




    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // goRegistrazione
    //
    private void goRegistrazione()
    {
        Intent i = new Intent();
        i.setClass(ActivityMain.this, ActivityOpzioni.class);
        // Three other screens use the same rule. When exactly one cliente is stored, its IDCliente
        // travels as the "IDC" extra; with none or several, no extra is added.
        List<Cliente> listaClienti = DataManager.getInstance().readAllClienti(this);
        if(listaClienti.size()==1)
            i.putExtra("IDC", listaClienti.get(0).getIDCliente());
        startActivity(i);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // goDove
    //
    private void goDoveLoButto()
    {
        Intent i = new Intent();
        i.setClass(ActivityMain.this, ActivityDoveLoButtoConCliente.class);
        startActivity(i);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // goSegnalazione
    //
    private void goSegnalazione()
    {
        Intent i = new Intent();
        i.setClass(ActivityMain.this, ActivitySegnalazione.class);
        startActivity(i);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // goPrenotazione
    //
    private void goPrenotazione()
    {
        Intent i = new Intent();
        i.setClass(ActivityMain.this, ActivityEcoCarVan.class);
        startActivity(i);
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // goCalendario
    //
    private void goCalendario()
    {
        Intent i = new Intent();
        i.setClass(ActivityMain.this, ActivityCalendario.class);
        List<Cliente> listaClienti = DataManager.getInstance().readAllClienti(this);
        if(listaClienti.size()==1)
            i.putExtra("IDC", listaClienti.get(0).getIDCliente());
        startActivity(i);
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // goNews
    //
    private void goNews()
    {
        Intent i = new Intent();
        i.setClass(ActivityMain.this, ActivityNews.class);
        startActivity(i);
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // goDifferenziatiZona
    //
    private void goDifferenziatiZona()
    {
        Intent i = new Intent();
        i.setClass(ActivityMain.this, ActivityZona.class);
        List<Cliente> listaClienti = DataManager.getInstance().readAllClienti(this);
        if(listaClienti.size()==1)
            i.putExtra("IDC", listaClienti.get(0).getIDCliente());

        startActivity(i);
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // onCreateOptionsMenu
    //
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_main, menu);
        return true;
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // onOptionsItemSelected
    //
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // onClick
    //
    @Override
    public void onClick(View v)
    {
        // Dispatches by view id for the tiles registered in setupButtons; an id not listed falls
        // through and does nothing.
        switch (v.getId())
        {
            // Contenitori stradali
            case R.id.b4:
                goContenitoriStradali();
                break;

            // Isole ecologiche
            case R.id.b3:
                goIsoleEcologiche();
                break;

            // Registrati / opzioni
            case R.id.b9:
                goRegistrazione();
                break;

            case R.id.b1:
                goDoveLoButto();
                break;

            case R.id.b7:
                goSegnalazione();
                break;
            case R.id.b6:
                goPrenotazione();
                break;

            case R.id.b8:
                goNews();
                break;

            case R.id.b5:
                goDifferenziatiZona();
                break;

            case R.id.b2:
                goPrenotazioneIngombranti();
                break;
        }
    }


    // Swipe detection
    class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener
    {
        /**
         * Compares the horizontal positions of the down and up events. Example: down at x=400, up
         * at x=250, with velocityX -300, gives 150 > 120 and 300 > 200, so it is a left swipe that
         * shows the next child. A 100-pixel move fails the distance test at any speed.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            try
            {
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
                {
                    // left
                    mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext,R.anim.left_in));
                    mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext,R.anim.left_out));
                    mViewFlipper.showNext();
                    return true;
                }
                else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
                {
                    // right
                    mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext,R.anim.right_in));
                    mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext,R.anim.right_out));
                    // A right swipe shows the previous child with the mirrored animations.
                    mViewFlipper.showPrevious();
                    return true;
                }
            }
            catch (Exception e)
            {
                // Any exception during the tests or the animation setup is printed, and the fling
                // is reported as not handled.
                e.printStackTrace();
            }

            // Returning false leaves short or slow flings unconsumed, so other handlers can still
            // receive them.
            return false;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // updateBanners
    //
    private void updateBanners()
    {
        // Nascondo il banner finché non ho delle immagini da mostrare
        View bannerView = findViewById(R.id.bannerBottom);
        // The view may be missing from the layout, hence the null check. It stays hidden until
        // loadNextBanner has an image to show.
        if(bannerView != null)
            bannerView.setVisibility(View.GONE);

        ServiceInterface.getBanners(this, AppConsts.IDENTE, new RunnableResponse<ArrayList<Banner>>()
        {
            @Override
            public void success(ArrayList<Banner> data)
            {
                super.success(data);

                // A successful fetch replaces the list and restarts the rotation at the first
                // image of the first banner. A failure leaves the banner hidden and starts no
                // timer.
                mBanners = data;
                mCurrentBannerIndex = 0;
                mCurrentBannerImageIndex = 0;
                loadNextBanner();
            }

            @Override public void failure(String data){ super.failure(data); }
        });
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // loadNextBanner
    //
    private void loadNextBanner()
    {
        // With no banners the method returns before starting a timer, so the rotation stops until
        // the next updateBanners.
        if(mBanners == null || mBanners.size() == 0)
            return;

        // Carico l'immagine bannerImageIndex dal banner bannerIndex
        Banner banner = mBanners.get(mCurrentBannerIndex % mBanners.size());
        // Example with two banners holding 3 and 1 images: successive calls show banner 0 images
        // 0, 1 and 2, then banner 1 image 0, then banner 0 image 0 again. After each banner's last
        // image the banner index advances and the image index returns to zero, and the banner
        // index is taken modulo 2.
        Banner.Immagine image = banner.Immagini.get(mCurrentBannerImageIndex++ % banner.Immagini.size());
        // After the last image of a banner the next banner follows.
        if(mCurrentBannerImageIndex >= banner.Immagini.size())
        {
            mCurrentBannerIndex++;
            mCurrentBannerImageIndex = 0;
        }
        // An image without a URL is skipped with a warning, but the indices have already advanced
        // and the timer still starts, so the next image appears after the usual wait.
        if(image.Url != null && image.Url.length()>0)
        {
            Log.i(TAG, image.toString());

            ImageView bannerBottomImage = (ImageView)findViewById(R.id.bannerBottomImage);

            // Glide loads the image asynchronously into the bottom view, scaled with centerInside
            // so the whole image fits without cropping.
            Glide.with(this)
                .load(image.Url)
                .centerInside()
                .into(bannerBottomImage);
        }
        else
        {
            Log.w(TAG, "banner vuoto? " + banner);
        }

        // At this point mBanners is non-empty, so the banner becomes visible; updateBanners had
        // hidden it before the fetch.
        View bannerBottom = findViewById(R.id.bannerBottom);
        if(bannerBottom != null)
            bannerBottom.setVisibility((mBanners != null && mBanners.size() > 0) ? View.VISIBLE : View.GONE);

        // Parte un timer che fa l'update dopo 20 secondi
        if(mBannerTask != null && mBannerTask.getStatus() == AsyncTask.Status.RUNNING)
            mBannerTask.cancel(true);
        // The timer is an AsyncTask that sleeps on a background thread and then calls
        // loadNextBanner on the main thread. Each image schedules the next one, so the cycle runs
        // until the task is cancelled.
        mBannerTask = new AsyncTask<Void,Void,Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids)
            {
                try
                {
                    // 20000 ms is the 20-second gap between images. cancel(true) from onPause or
                    // from a new loadNextBanner interrupts this sleep, and the
                    // InterruptedException is swallowed.
                    Thread.sleep(20000);
                }
                catch (InterruptedException e)
                {}
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result)
            {
                // AsyncTask already skips onPostExecute after a cancel; this check guards the same
                // case, so a cancelled timer never advances the rotation.
                if(!isCancelled())
                    loadNextBanner();
            }
        };
        mBannerTask.execute();
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // getNewsNumber
    //
    private void getNewsNumber()
    {
        // lastnews defaults to -1 when nothing is stored, and in that case no request is made.
        // Otherwise the server is asked how many news follow the stored value.
        int lastNews = PreferencesManager.readInt(this, getPackageName() + "_profile", "lastnews", -1);
        if(lastNews != -1)
        {
            RunnableResponse<Integer> runnableResponse = new RunnableResponse<Integer>()
            {
                @Override
                public void success(Integer data)
                {
                    super.success(data);
                    Log.i(TAG, "NewsNumber = " + data);
                    // A zero count shows nothing; a positive count shows a notice whose Ok button
                    // opens the news screen.
                    if(data > 0)
                    {
                        showAlertDialog("News", "Ci sono " + data + " nuove news", new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int id){ goNews(); }
                                }
                        );
                    }
                }

                @Override
                public void failure(String data)
                {
                    super.failure(data);
                }
            };

            ServiceInterface.newsNumberFrom(this, AppConsts.IDENTE, lastNews, runnableResponse);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // checkUpdate
    //
    private void checkUpdate()
    {
        // Only success is overridden, so a failure shows no dialog; the check runs again at the
        // next onCreate.
        ServiceInterface.lastVersion(this, AppConsts.IDENTE, new RunnableResponse<LastVersion>()
            {
                @Override public void success(LastVersion result){
                    super.success(result);
                    // The server's Versione is compared with the number fixed in this build, and
                    // only a larger value shows the dialog.
                    if(result.Versione > 16375) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityMain.this);
                        alertDialog.setTitle("Aggiornamento")
                                .setMessage(result.Messaggio)
                                .setCancelable(result.AggiornamentoObbligatorio == 0)
                                .setPositiveButton("Aggiorna", null);

                                // When AggiornamentoObbligatorio is 0, the dialog can be cancelled
                                // and gets an "Annulla" button. Any other value leaves only
                                // "Aggiorna", in a dialog that back presses and outside taps
                                // cannot close.
                                if(result.AggiornamentoObbligatorio == 0) {
                                    alertDialog.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });
                                }
                        // The positive button is built with a null listener and replaced after
                        // show, because getButton returns null until the dialog is shown. A
                        // listener set on the button view itself does not dismiss the dialog, so a
                        // mandatory update keeps blocking the screen after "Aggiorna" opens the
                        // link.
                        final AlertDialog dialog = alertDialog.create();
                        dialog.show();
                        Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        b.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(result.Link));
                                startActivity(i);

                            }
                        });

                    }
                }
            }
        );
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // goPrenotazioneIngombranti
    //
    private void goPrenotazioneIngombranti()
    {
        Intent i = new Intent();
        i.setClass(ActivityMain.this, ActivityPrenotazioneIngombranti.class);
        // Same single-cliente rule as goRegistrazione for the "IDC" extra.
        List<Cliente> listaClienti = DataManager.getInstance().readAllClienti(this);
        if(listaClienti.size()==1)
            i.putExtra("IDC", listaClienti.get(0).getIDCliente());
        startActivity(i);
    }


} // End ActivityMain
