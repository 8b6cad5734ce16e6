/*
 * Builds a news subscription from up to three optional criteria: a client shown as the comune, a
 * service and a news category. The hosting activity must implement NewSubscriptionListener. It
 * runs the pickers and returns their results through updateCliente, updateServizio,
 * updateCategoria and updateVia. updateVia is an intermediate step: it hands the chosen client and
 * street back to the activity so it can pick a service. updateGUI shows each criterion with a
 * cancel icon when set and a pencil when not, onClick either clears that criterion or asks the
 * activity for it, and subscribe sends the token with -1 for each missing criterion.
 */
package it.datamove.differenziatigenova;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import it.datamove.differenziatigenova.objects.NewsCategory;
import it.datamove.differenziatigenova.objects.Servizio;
import it.knack.network.RunnableResponse;

public class FragmentNewSubscription extends Fragment implements View.OnClickListener {

    private static final String TAG = "FragmentNewSubscription";

    private int mIDCliente = -1;
    /**
     * The street is only passed on to changeServizio, and subscribe does not send it.
     */
    private int mIDVia = -1;
    private Servizio mServizio = null;
    private NewsCategory mCategoria = null;

    private AlertDialog mProgressDialog;

    public static Fragment newInstance()
    {
        FragmentNewSubscription f = new FragmentNewSubscription();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_subscription, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateGUI(getView());
    }

    /**
     * Only the street is reset here; the selected service stays until the client is cleared with
     * its button.
     */
    public void updateCliente(int IDCliente)
    {
        mIDCliente = IDCliente;
        mIDVia = -1;
    }

    public void updateServizio(Servizio servizio)
    {
        mServizio = servizio;
    }

    public void updateCategoria(NewsCategory categoria)
    {
        mCategoria = categoria;
    }

    /**
     * Setting the street does not redraw anything: the client and street go straight back to the
     * activity so it can offer a service for them.
     */
    public void updateVia(int iDVia)
    {
        mIDVia = iDVia;

        ((NewSubscriptionListener) getActivity()).changeServizio(mIDCliente, mIDVia);
    }

    /**
     * The client lookup decides both the label and the icon, and when it throws, mIDCliente
     * becomes -1 while the service and category are left alone. The service and the category are
     * drawn from the objects held here and need no lookup.
     */
    private void updateGUI(View view)
    {
        String comune = "-";
        try
        {
            comune = DataManager.getInstance().readCliente(getActivity(), mIDCliente).getRagioneSociale();
            ((ImageButton)view.findViewById(R.id.buttonEditComune)).setImageResource(R.drawable.cancel_circle);
        }
        catch(Exception ee)
        {
            mIDCliente = -1;
            ((ImageButton)view.findViewById(R.id.buttonEditComune)).setImageResource(R.drawable.pencil2);
        }
        ((TextView)view.findViewById(R.id.comune)).setText(comune);


        if(mServizio != null)
        {
            ((ImageButton)view.findViewById(R.id.buttonEditServizio)).setImageResource(R.drawable.cancel_circle);
            ((TextView)view.findViewById(R.id.servizio)).setText(mServizio.Descrizione);
        }
        else
        {
            ((ImageButton) view.findViewById(R.id.buttonEditServizio)).setImageResource(R.drawable.pencil2);
            ((TextView)view.findViewById(R.id.servizio)).setText("-");
        }


        if(mCategoria != null)
        {
            ((ImageButton)view.findViewById(R.id.buttonEditCategoria)).setImageResource(R.drawable.cancel_circle);
            ((TextView)view.findViewById(R.id.categoria)).setText(mCategoria.Descrizione);
        }
        else
        {
            ((ImageButton) view.findViewById(R.id.buttonEditCategoria)).setImageResource(R.drawable.pencil2);
            ((TextView)view.findViewById(R.id.categoria)).setText("-");
        }



        view.findViewById(R.id.buttonEditComune).setOnClickListener(this);
        view.findViewById(R.id.buttonEditServizio).setOnClickListener(this);
        view.findViewById(R.id.buttonEditCategoria).setOnClickListener(this);

        int color = getResources().getColor(R.color.actionbarColorNews);
        view.findViewById(R.id.panelButton).setBackgroundColor(color);
        view.findViewById(R.id.panelButton).setOnClickListener(this);
        ((TextView)view.findViewById(R.id.panelButton).findViewById(R.id.buttonPanel1)).setText("Sottoscrivi");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id)
        {
            case R.id.buttonEditComune:
            {
                if(mIDCliente == -1)
                {
                    ((NewSubscriptionListener) getActivity()).changeCliente();
                }
                else
                {
                    // Clearing the client also drops the service, since the service was picked for
                    // that client; the category stays.
                    mIDCliente = -1;
                    mServizio = null;

                    updateGUI(getView());
                }
                break;
            }
            case R.id.buttonEditCategoria:
            {
                if(mCategoria == null)
                {
                    ((NewSubscriptionListener) getActivity()).changeCategoria();
                }
                else
                {
                    // Clearing the category leaves the client and the service as they are.
                    mCategoria = null;

                    updateGUI(getView());
                }
                break;
            }
            case R.id.buttonEditServizio:
            {
                if(mServizio == null)
                {
                    // Picking a service first needs a client, then a street via changeVia, whose
                    // result returns through updateVia and leads on to changeServizio.
                    if(mIDCliente == -1)
                    {
                        ((NewSubscriptionListener) getActivity()).changeCliente();
                    }
                    else
                    {
                        ((NewSubscriptionListener) getActivity()).changeVia(mIDCliente);
                    }
                }
                else
                {
                    mServizio = null;

                    updateGUI(getView());
                }
                break;
            }
            case R.id.panelButton:
            {
                subscribe();
                break;
            }
        }
    }

    private void subscribe()
    {
        String token = NotificationService.getLastToken(getActivity());
        if(token == null)
        {
            showAlertDialog("Errore", "Le notifiche push non sono attivate", null);
            return;
        }

        // Any single criterion, or any combination of them, is enough to subscribe.
        if(mCategoria == null && mServizio == null && mIDCliente == -1)
        {
            showAlertDialog("Errore", "È necessario definire almeno un criterio", null);
            return;
        }

        showProgressDialog(R.layout.alert_progress, "Sottoscrizione in corso...");

        // A missing criterion is sent as -1. For example, with only a category set, the call
        // carries its IDCategoriaNews, -1 for the client and -1 for the service.
        ServiceInterface.subscribe(getActivity(), AppConsts.IDENTE, token, mCategoria == null ? -1 : mCategoria.IDCategoriaNews, mIDCliente, mServizio == null ? -1 : mServizio.IDServizio, new RunnableResponse<Void>() {
            @Override
            public void success(Void raw) {
                super.success(raw);
                dismissProgressDialog();
                showAlertDialog("News", "Sottoscrizione effettuata", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().onBackPressed();
                    }
                });
            }

            @Override
            public void failure(String mexage) {
                super.failure(mexage);
                dismissProgressDialog();
                // Here OK on a failure also leaves the screen, just as on success.
                showAlertDialog("Errore", mexage, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().onBackPressed();
                    }
                });
            }
        });
    }

    /**
     * Any earlier progress dialog is dismissed before the new one is shown, and it cannot be
     * cancelled by the user, so it stays until a callback closes it.
     */
    private void showProgressDialog(int layout, String message)
    {
        dismissProgressDialog();

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View alertview = inflater.inflate(layout, null);
        TextView messageV = alertview.findViewById(R.id.message);
        messageV.setText(message);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(alertview);
        builder.setCancelable(false);
        mProgressDialog = builder.create();

        mProgressDialog.show();
    }

    private void dismissProgressDialog()
    {
        // Setting the field to null after dismissing makes a second call do nothing.
        if(mProgressDialog != null)
        {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void showAlertDialog(String title, String message, DialogInterface.OnClickListener listener)
    {
        FragmentActivity context = getActivity();
        // With a null listener, OK just closes the alert.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(true).setPositiveButton("Ok", listener).create().show();
    }
}
