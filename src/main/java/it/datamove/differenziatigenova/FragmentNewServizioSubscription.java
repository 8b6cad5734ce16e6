/*
 * Lets the user pick a zone and a street for a client, fetch the services offered there, and
 * subscribe the device's push token to the ones they tick. The client id comes from the fragment
 * arguments and the first street from saved profile preferences. Later values arrive from the
 * hosting activity, which must implement NewServizioSubscriptionListener, through updateCliente,
 * updateZona and updateVia. A street change fetches services into mServizi and rebuilds the
 * checkbox list, and checkbox clicks add to or remove from mServiziSelezionati, whose ids
 * subscribe sends. updateGUI checks the zone and street ids against DataManager and clears
 * everything below a level whose lookup throws.
 */
package it.datamove.differenziatigenova;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import it.datamove.differenziatigenova.objects.Servizio;
import it.knack.PreferencesManager;
import it.knack.network.RunnableResponse;

import java.util.ArrayList;

public class FragmentNewServizioSubscription extends Fragment implements View.OnClickListener {

    private static final String TAG = "FragmentNewSubscription";

    private TextView mMessage;

    /**
     * Passed unchanged as the type argument of serviceSubscribe, and nothing in this class changes
     * it.
     */
    private int mTipo = 1;
    private int mReminder = 2;

    /**
     * The checkbox tags are indexes into this list, and it is null when there is no street or the
     * last result was empty.
     */
    private ArrayList<Servizio> mServizi;
    /**
     * Holds the ticked services; it is cleared each time mServizi is dropped by a reset.
     */
    private ArrayList<Servizio> mServiziSelezionati;

    /**
     * For all three ids, -1 means unset; updateServizi, onClick and subscribe all test for it.
     */
    private int mIDCliente = -1;
    private int mIDVia = -1;
    private int mIDZona = -1;

    private AlertDialog mProgressDialog;

    /**
     * The client id is stored under "IDC" and read back in onCreate, where -1 is the default.
     */
    public static Fragment newInstance(int iDCliente)
    {
        FragmentNewServizioSubscription f = new FragmentNewServizioSubscription();
        Bundle args = new Bundle();
        args.putInt("IDC", iDCliente);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null unless the fragment was made with newInstance or given arguments,
        // so this line needs that setup.
        mIDCliente = getArguments().getInt("IDC", -1);
        mServiziSelezionati = new ArrayList<>();


        // The stored street must be loaded first, so that updateServizi can make an initial
        // request when a client id was passed.
        loadProfile();
        updateServizi();
    }

    private void loadProfile()
    {
        // The preferences file is the package name plus "_profile"; a missing "idvia_4" key gives
        // -1, which makes updateServizi skip the request.
        final String PREFERENCES_NAME = getActivity().getPackageName() + "_profile";
        Context activity = getActivity();
        mIDVia = PreferencesManager.readInt(activity, PREFERENCES_NAME, "idvia_4", -1);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_servizio_subscription, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The server callbacks and updateServiziGUI write their status text into this view.
        mMessage = view.findViewById(R.id.message);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from the current ids on every resume, so ids set through the update methods
        // reach the screen here and are checked against DataManager.
        updateGUI(getView());
    }

    /**
     * Zone and street depend on the client and are reset; no request is made, since the street is
     * now -1.
     */
    public void updateCliente(int iDCliente)
    {
        mIDCliente = iDCliente;
        mIDZona = -1;
        mIDVia = -1;
    }

    /**
     * A new street always triggers a fresh service request for the current client.
     */
    public void updateVia(int iDVia)
    {
        mIDVia = iDVia;

        updateServizi();
    }

    /**
     * Clearing the street makes updateServizi return at its guard, so no request goes out until a
     * street is chosen through updateVia.
     */
    public void updateZona(int iDZona)
    {
        mIDZona = iDZona;
        mIDVia = -1;

        updateServizi();
    }

    /**
     * Asks the server for the services of the current client and street. The callback may run
     * after the view is gone, and then does nothing.
     */
    private void updateServizi()
    {
        // The server call needs both the client and the street; with either at -1 the method
        // returns without touching mServizi or the screen.
        if(mIDCliente == -1 || mIDVia == -1) return;

        // The request runs asynchronously: success gets the service list, and failure gets a
        // message that may be null.
        ServiceInterface.servizi(getActivity(), AppConsts.IDENTE, mIDCliente, mIDVia, null, new RunnableResponse<ArrayList<Servizio>>()
        {
            @Override
            public void success(ArrayList<Servizio> servizi) {
                super.success(servizi);
                if(getView() == null) return;
                if(getView().findViewById(R.id.progressBar2) != null)
                    getView().findViewById(R.id.progressBar2).setVisibility(View.GONE);

                // An empty result drops the services of an earlier street.
                if(servizi.size() == 0)
                {
                    mServizi = null;
                    mMessage.setText("Nessun servizio disponibile");
                    updateServiziGUI(getView());
                }
                else
                {
                    // A non-empty result replaces mServizi, and the rebuilt checkboxes are tagged
                    // with indexes into this new list.
                    mServizi = servizi;
                    updateServiziGUI(getView());
                }
            }

            @Override
            public void failure(String mexage) {
                super.failure(mexage);
                if(getView() == null) return;
                if(getView().findViewById(R.id.progressBar2) != null)
                    getView().findViewById(R.id.progressBar2).setVisibility(View.GONE);

                // The server message is shown only when present; updateGUI then rechecks the zone
                // and street, and only empties the checkbox list if one of those lookups throws.
                if(mexage != null) mMessage.setText(mexage);
                updateGUI(getView());
            }
        });
    }

    /**
     * Each try block shows the name and a cancel icon when its lookup works. On any exception, the
     * catch resets that level and every level below it and shows a pencil icon. For example, a
     * zone lookup that throws also sets mIDVia to -1, so the street lookup below then runs with
     * -1.
     */
    private void updateGUI(View view)
    {
        String comune = "-";
        String via = "-";
        try
        {
            comune = DataManager.getInstance().readZona(getActivity(), mIDZona).getDescrizione();
            ((ImageButton)view.findViewById(R.id.buttonEditComune)).setImageResource(R.drawable.cancel_circle);
        }
        catch(Exception ee)
        {
            mIDVia = -1;
            mIDZona = -1;
            mServizi = null;
            mServiziSelezionati.clear();
            updateServiziGUI(view);
            ((ImageButton)view.findViewById(R.id.buttonEditComune)).setImageResource(R.drawable.pencil2);
        }
        ((TextView)view.findViewById(R.id.comune)).setText(comune);


        try
        {
            via = DataManager.getInstance().readVia(getActivity(), mIDVia).getNome();
            ((ImageButton)view.findViewById(R.id.buttonEditVia)).setImageResource(R.drawable.cancel_circle);
        }
        catch (Exception ee)
        {
            mIDVia = -1;
            mServizi = null;
            mServiziSelezionati.clear();
            updateServiziGUI(view);
            ((ImageButton)view.findViewById(R.id.buttonEditVia)).setImageResource(R.drawable.pencil2);
        }
        ((TextView)view.findViewById(R.id.via)).setText(via);



        view.findViewById(R.id.buttonEditComune).setOnClickListener(this);
        view.findViewById(R.id.buttonEditVia).setOnClickListener(this);

        // The panel acts as the subscribe button, and its clicks reach onClick and then subscribe.
        int color = getResources().getColor(R.color.actionbarColorRegistrazione);
        view.findViewById(R.id.panelButton).setBackgroundColor(color);
        view.findViewById(R.id.panelButton).setOnClickListener(this);
        ((TextView)view.findViewById(R.id.panelButton).findViewById(R.id.buttonPanel1)).setText("SOTTOSCRIVI");
    }

    /**
     * Rebuilds the checkbox list. Child 0 of the container is kept, and every other child is a
     * checkbox added here.
     */
    private void updateServiziGUI(View view)
    {
        ViewGroup petizioni = (ViewGroup)view.findViewById(R.id.checkboxes);
        // keep only the first child, drop the previously added checkboxes
        if(petizioni.getChildCount() > 1)
            petizioni.removeViews(1, petizioni.getChildCount() - 1);
        // A null list covers both the reset states and the empty-result case, and all of them show
        // the same message.
        if(mServizi == null || mServizi.size() == 0)
        {
            mMessage.setText("Nessun servizio disponibile");
            mMessage.setVisibility(View.VISIBLE);
        }
        else
        {
            mMessage.setVisibility(View.GONE);
            // Each checkbox is tagged with its index in mServizi, so the tags stay valid only
            // while mServizi is the list they were built from.
            for(int i=0; i<mServizi.size(); i++)
            {
                View subview = LayoutInflater.from(getActivity()).inflate(R.layout.checkbox_servizio, null);
                CheckBox cb = (CheckBox)subview.findViewById(R.id.checkbox);
                cb.setText(mServizi.get(i).Descrizione);
                cb.setTag(i);
                cb.setOnClickListener(this);


                petizioni.addView(subview);
            }
        }


    }

    @Override
    public void onClick(View v) {
        // Every checkbox shares the id R.id.checkbox, so a single case handles all of them.
        int id = v.getId();
        switch(id)
        {
            case R.id.buttonEditComune:
            {
                // With no zone set, the button asks the activity for the first missing level: the
                // client if it is unset, otherwise a zone.
                if(mIDZona == -1)
                {
                    if(mIDCliente == -1)
                    {
                        ((NewServizioSubscriptionListener) getActivity()).changeCliente();
                    }
                    else
                    {
                        if(mIDZona == -1)
                            ((NewServizioSubscriptionListener) getActivity()).changeZona(mIDCliente);
                    }
                }
                else
                {
                    // With a zone set, the button clears the zone and everything that depends on
                    // it, then redraws.
                    mIDZona = -1;
                    mIDVia = -1;

                    mServizi = null;
                    mServiziSelezionati.clear();

                    updateGUI(getView());
                    updateServiziGUI(getView());
                }
                break;
            }
            case R.id.buttonEditVia:
            {
                // With no street set, the button asks for the first missing level in the order
                // client, zone, street; the zone goes to changeVia as a one-element array.
                if(mIDVia == -1)
                {
                    if(mIDCliente == -1)
                    {
                        ((NewServizioSubscriptionListener) getActivity()).changeCliente();
                    }
                    else if(mIDZona == -1)
                    {
                        ((NewServizioSubscriptionListener) getActivity()).changeZona(mIDCliente);
                    }
                    else
                    {
                        ((NewServizioSubscriptionListener) getActivity()).changeVia(mIDCliente, new int[]{mIDZona});
                    }
                }
                else
                {
                    // Clearing the street keeps the client and the zone, so only the street has to
                    // be picked again.
                    mIDVia = -1;
                    mServizi = null;
                    mServiziSelezionati.clear();

                    updateGUI(getView());
                    updateServiziGUI(getView());
                }
                break;
            }
            case R.id.checkbox:
            {
                // The service is found by the checkbox's tag index; remove(Object) drops the first
                // element equal to that service.
                if(((CheckBox)v).isChecked())
                {
                    mServiziSelezionati.add(mServizi.get((int)v.getTag()));
                }
                else
                    mServiziSelezionati.remove(mServizi.get((int)v.getTag()));

                Log.i(TAG, "" + mServiziSelezionati);
                break;
            }
            case R.id.panelButton:
            {
                subscribe();
                break;
            }
        }
    }

    /**
     * The push token is checked before the fields, so a device without a token never gets the
     * missing-fields message.
     */
    private void subscribe()
    {
        String token = NotificationService.getLastToken(getActivity());
        if(token == null)
        {
            showAlertDialog("Errore", "Le notifiche push non sono attivate", null);
            return;
        }

        // mIDZona is not among the required fields and is sent as it stands, -1 included.
        if(mIDVia == -1 || mServiziSelezionati == null || mServiziSelezionati.size() == 0 || mIDCliente == -1)
        {
            showAlertDialog("Errore", "È necessario impostare tutti i campi", null);
            return;
        }

        // The progress dialog is dismissed in both callbacks before the result dialog appears.
        showProgressDialog(R.layout.alert_progress, "Sottoscrizione in corso...");

        RunnableResponse<Void> runnableResponse = new RunnableResponse<Void>() {
            @Override
            public void success(Void result) {
                super.success(result);
                dismissProgressDialog();
                showAlertDialog("Servizi", "Sottoscrizione effettuata", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Pressing OK after a successful subscription leaves the screen through
                        // the activity's back handling.
                        getActivity().onBackPressed();
                    }
                });
            }

            @Override
            public void failure(String mexage) {
                super.failure(mexage);
                dismissProgressDialog();
                // On failure the listener does nothing, so OK only closes the alert and the user
                // stays on the form.
                showAlertDialog("Errore", mexage, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            }
        };

        // Only the service ids are sent, in the order the boxes were ticked.
        ArrayList<Integer> idServizi = new ArrayList<>();
        for(Servizio s : mServiziSelezionati) idServizi.add(s.IDServizio);

        ServiceInterface.serviceSubscribe(getActivity(), AppConsts.IDENTE, token, mTipo, mIDCliente, mIDZona, mIDVia, idServizi, runnableResponse);
    }

    /**
     * Any earlier progress dialog is dismissed first, so the single field never loses track of a
     * shown dialog. The dialog is not cancelable, so it stays up until a callback dismisses it.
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
        // Setting the field to null after dismissing makes repeated calls do nothing.
        if(mProgressDialog != null)
        {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void showAlertDialog(String title, String message, DialogInterface.OnClickListener listener)
    {
        Context context = getActivity();
        // With a null listener, the OK button just closes the alert.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(true).setPositiveButton("Ok", listener).create().show();
    }
}
