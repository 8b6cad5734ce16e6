/*
 * Shows whether this device is subscribed to news and toggles that subscription. onCreate first
 * draws the not-subscribed state and then calls checkSubscriptions, which looks up the device's
 * subscriptions by its push token. A successful lookup fills mSubscribed and mSubscriptions and
 * redraws the labels. The panel button calls subscribe or unsubscribe depending on mSubscribed.
 * Each request shows a non-cancelable progress dialog kept in mProgressDialog, and then an alert
 * whose Ok button leaves the screen.
 */
package it.datamove.differenziatigenova;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import it.datamove.differenziatigenova.objects.NewsSubscription;
import it.knack.network.RunnableResponse;

import java.util.List;

public class ActivityListaSubscriptions extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Holds the progress dialog currently shown, or null. showProgressDialog and
     * dismissProgressDialog keep at most one open at a time.
     */
    private AlertDialog mProgressDialog;
    /**
     * Starts false, so the subscribe label shows until the check answers. It drives both the
     * labels and the branch taken in onClick.
     */
    private boolean mSubscribed = false;
    /**
     * Holds the last list returned by the check. It stays null until a check succeeds, and
     * unsubscribe reads the Id of its first entry.
     */
    private List<NewsSubscription> mSubscriptions;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ActionBar t = getSupportActionBar();
        t.setDisplayHomeAsUpEnabled(true);
        t.setSubtitle("Sottoscrizione news");
        int color = getResources().getColor(R.color.actionbarColorNews);
        t.setBackgroundDrawable(new ColorDrawable(color));
        t.setLogo(R.mipmap.ic_launcher);
        t.setDisplayUseLogoEnabled(true);
        t.setDisplayShowHomeEnabled(true);

        setContentView(R.layout.activity_lista_subscriptions_news);

        findViewById(R.id.panelButton).setBackgroundColor(color);

        findViewById(R.id.panelButton).setOnClickListener(this);

        // The labels are drawn before the request starts, so the screen shows the default state
        // while the check is pending.
        updateViews();
        checkSubscriptions();
    }

    private void updateViews()
    {
        // Both texts are picked from the same flag, so the button and the status line always
        // agree.
        String buttonTitle = mSubscribed ? "ANNULLA ISCRIZIONE ALLE NEWS" : "ISCRIVITI ALLE NEWS";
        String statoText = mSubscribed ? "La sottoscrizione news è attiva" : "La sottoscrizione news non è attiva";
        ((TextView) findViewById(R.id.panelButton).findViewById(R.id.buttonPanel1)).setText(buttonTitle);
        ((TextView) findViewById(R.id.statoNews)).setText(statoText);
    }

    private void checkSubscriptions()
    {
        String token = NotificationService.getLastToken(this);
        // Without a push token there is nothing to look up. The alert has no listener, so the
        // screen stays open and still shows the not-active state.
        if (token == null)
        {
            showAlertDialog("Errore", "Le notifiche push non sono attivate", null);
        }
        else
        {
            // The progress dialog opens before the request. Each callback dismisses it before
            // showing anything else.
            showProgressDialog(R.layout.alert_progress, "Verifica sottoscrizione in corso...");
            ServiceInterface.subscriptions(this, token, new RunnableResponse<List<NewsSubscription>>()
            {
                @Override
                public void success(List<NewsSubscription> response)
                {
                    super.success(response);
                    ActivityListaSubscriptions.this.dismissProgressDialog();
                    // Any non-empty list counts as subscribed. An empty list gives false, and a
                    // list with two entries gives true.
                    mSubscribed = response.size() > 0;
                    // The list is kept so that unsubscribe has an Id to send.
                    mSubscriptions = response;
                    updateViews();
                }

                @Override
                public void failure(String response)
                {
                    super.failure(response);
                    ActivityListaSubscriptions.this.dismissProgressDialog();
                    // Confirming leaves the screen because the state is unknown.
                    ActivityListaSubscriptions.this.showAlertDialog("Errore", "Impossibile verificare la sottoscrizione", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            ActivityListaSubscriptions.this.onBackPressed();
                        }
                    });

                }
            });
        }

    }

    private void subscribe()
    {
        // This is the same token check as in checkSubscriptions, done again because the token is
        // read fresh on each action.
        String token = NotificationService.getLastToken(this);
        if (token == null)
        {
            showAlertDialog("Errore", "Le notifiche push non sono attivate", null);
        }
        else
        {
            showProgressDialog(R.layout.alert_progress, "Sottoscrizione in corso...");
            // Subscribes for the ente AppConsts.IDENTE. On either outcome the screen closes after
            // the alert instead of refreshing, so the state is rechecked on the next visit.
            ServiceInterface.subscribe(this, AppConsts.IDENTE, token, new RunnableResponse<Void>()
            {
                @Override
                public void success(Void response)
                {
                    super.success(response);
                    ActivityListaSubscriptions.this.dismissProgressDialog();
                    ActivityListaSubscriptions.this.showAlertDialog("News", "Sottoscrizione effettuata", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            ActivityListaSubscriptions.this.onBackPressed();
                        }
                    });
                }

                @Override
                public void failure(String response)
                {
                    super.failure(response);
                    ActivityListaSubscriptions.this.dismissProgressDialog();
                    // The failure text returned by the request is shown directly as the alert
                    // message.
                    ActivityListaSubscriptions.this.showAlertDialog("Errore", response, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            ActivityListaSubscriptions.this.onBackPressed();
                        }
                    });
                }
            });
        }
    }

    private void unsubscribe()
    {
        // Nothing happens when no subscription is known, for example before a check has succeeded
        // or when it returned an empty list.
        if (mSubscriptions != null && mSubscriptions.size() != 0)
        {
            String token = NotificationService.getLastToken(this);
            if (token == null)
            {
                showAlertDialog("Errore", "Le notifiche push non sono attivate", null);
            }
            else
            {
                showProgressDialog(R.layout.alert_progress, "Rimozione sottoscrizione in corso...");
                // Only the Id of the first entry is sent. Any further entries in mSubscriptions
                // are not passed.
                ServiceInterface.unsubscribe(this, token, mSubscriptions.get(0).Id, new RunnableResponse<Void>()
                {
                    @Override
                    public void success(Void response)
                    {
                        super.success(response);
                        ActivityListaSubscriptions.this.dismissProgressDialog();
                        ActivityListaSubscriptions.this.showAlertDialog("News", "Sottoscrizione rimossa", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                ActivityListaSubscriptions.this.onBackPressed();
                            }
                        });
                    }

                    @Override
                    public void failure(String response)
                    {
                        super.failure(response);
                        ActivityListaSubscriptions.this.dismissProgressDialog();
                        ActivityListaSubscriptions.this.showAlertDialog("Errore", response, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                ActivityListaSubscriptions.this.onBackPressed();
                            }
                        });
                    }
                });
            }
        }
    }

    private void showProgressDialog(int layoutId, String msg)
    {
        // Any earlier dialog is closed first, because mProgressDialog can track only one and an
        // overwritten reference could no longer be dismissed.
        dismissProgressDialog();

        LayoutInflater layoutInflater = getLayoutInflater();
        // The view is inflated without a parent because the dialog supplies its own container. The
        // layout must contain R.id.message, or the next line fails.
        View messageContainer = layoutInflater.inflate(layoutId, null);
        TextView message = (TextView) messageContainer.findViewById(R.id.message);
        message.setText(msg);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Specify alert dialog is not cancelable/not ignorable
        builder.setView(messageContainer);
        // Back and outside touches cannot close it, so it stays until a request callback calls
        // dismissProgressDialog.
        builder.setCancelable(false);

        // Create the alert dialog
        mProgressDialog = builder.create();
        mProgressDialog.show();
    }

    private void dismissProgressDialog()
    {
        // The null check and the reset make repeated calls do nothing, which matters because
        // showProgressDialog calls this method before every dialog.
        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * positiveListener may be null, and then Ok only closes the alert. Because the alert is
     * cancelable, Back also closes it without running the listener.
     */
    private void showAlertDialog(String title, String message, DialogInterface.OnClickListener positiveListener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton("Ok", positiveListener);

        AlertDialog alert = builder.create();

        alert.show();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        ActionBar t = getSupportActionBar();
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home)
        {
            // Home is consumed only while the up indicator is on, and it then behaves like Back.
            if (t != null && (t.getDisplayOptions() & androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP) != 0)
            {
                onBackPressed();
                return true;
            }
        }

        return false;
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.panelButton)
        {
            // The same button toggles the state. When not subscribed it subscribes, and otherwise
            // it removes the known subscription.
            if (!mSubscribed)
                subscribe();
            else
                unsubscribe();
        }

    }
}
