/*
 * Shows the history of push notifications of one type, fetched from the server when the view is
 * created. onViewCreated opens a non-cancelable progress dialog, looks up the push token, and
 * either shows an error alert when there is no token or calls ServiceInterface.lastNotifications.
 * The success and failure callbacks close the dialog and then fill the list through
 * AdapterNotifiche or write a message into mMessage. mProgressDialog is shared by
 * showProgressDialog and dismissProgressDialog, so only one progress dialog is tracked at a time.
 */
package it.datamove.differenziatigenova;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import it.datamove.differenziatigenova.Cells.CellNotification;
import it.datamove.differenziatigenova.objects.NotificationHistory;
import it.knack.network.RunnableResponse;

import java.util.ArrayList;
import java.util.List;

public class FragmentListaNotifiche extends Fragment
{
    public static final int                 TYPE_NEWS=1;
    public static final int                 TYPE_SERVIZI_1=2;
    /**
     * Private, so callers cannot pass it to newInstance; notifications of this type still appear
     * in the TYPE_SERVIZI_1 list through the filter in success.
     */
    private static final int                TYPE_SERVIZI_2=3;

    private ListView                        mList;

    private TextView mMessage;
    private AdapterNotifiche mAdapter;
    private List<NotificationHistory> mNotifiche;
    /**
     * Null whenever no progress dialog is open. showProgressDialog sets it and
     * dismissProgressDialog clears it.
     */
    private AlertDialog mProgressDialog=null;
    /**
     * Stays 0 until newInstance assigns it, and is compared with each NotificationHistory.Tipo.
     */
    private int                             mType=0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    public static Fragment newInstance(int type)
    {
        FragmentListaNotifiche fragment = new FragmentListaNotifiche();
        // Stored in a plain field rather than in the arguments Bundle.
        fragment.mType=type;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_lista_avanzamenti, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        mList = (ListView) view.findViewById(R.id.list);
        mMessage = (TextView) view.findViewById(R.id.message);

        // Opened before the token check, so both the no-token path and both callbacks must dismiss
        // it.
        showProgressDialog(R.layout.alert_progress, "Caricamento dati...");

        String token=NotificationService.getLastToken(getActivity());
        // Without a token no request is sent and the list stays empty.
        if (token==null)
        {
            dismissProgressDialog();
            showAlertDialog("Errore", "Le notifiche push non sono attivate", null);
            return;
        }

        ServiceInterface.lastNotifications(getActivity(), token, new RunnableResponse<ArrayList<NotificationHistory>>()
        {
            @Override
            public void success(ArrayList<NotificationHistory> result)
            {
                super.success(result);

                dismissProgressDialog();

                // A null or empty result goes straight to the "no notifications" message.
                if (result!=null && result.size()!=0)
                {
                    mNotifiche=new ArrayList<NotificationHistory>();
                    for (NotificationHistory cur: result)
                    {
                        // mType 2 (TYPE_SERVIZI_1) accepts Tipo 2 and 3, while mType 1 (TYPE_NEWS)
                        // accepts only Tipo 1.
                        if (cur.Tipo==mType || (cur.Tipo==TYPE_SERVIZI_2 && mType==TYPE_SERVIZI_1))
                        {
                            // Inserting at index 0 reverses the server order, so server items [A,
                            // B, C] are shown as [C, B, A].
                            mNotifiche.add(0, cur);
                        }
                    }
                    mAdapter = new AdapterNotifiche(getActivity(), mNotifiche);
                    mList.setAdapter(mAdapter);
                }
                else
                {
                    mMessage.setText("Nessuna notifica trovata");
                }

                // Also covers a non-empty result in which no item matched mType: the adapter is
                // set on an empty list and this message is shown.
                if (mNotifiche==null || mNotifiche.size()==0)
                    mMessage.setText("Nessuna notifica trovata");
            }

            @Override
            public void failure(String message)
            {
                super.failure(message);

                dismissProgressDialog();

                // The server's failure text is not shown, only this fixed message.
                mMessage.setText("Errore di connessione");
            }
        });
    }

    private void showProgressDialog(int layout, String message)
    {
        // Any open dialog is closed first so its reference is not overwritten while it is still
        // showing.
        dismissProgressDialog();

        // The layout must contain a TextView with id message, or text is null and setText throws.
        View view = LayoutInflater.from(getActivity()).inflate(layout, null);

        TextView text = (TextView) view.findViewById(R.id.message);
        text.setText(message);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        // Back and outside taps cannot close it; only dismissProgressDialog does.
        builder.setCancelable(false);
        mProgressDialog = builder.create();
        mProgressDialog.show();
    }

    private void dismissProgressDialog()
    {
        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * listener may be null, as in onViewCreated; the Ok button then just closes the dialog.
     */
    private void showAlertDialog(String title, String message, DialogInterface.OnClickListener listener)
    {
        FragmentActivity activity = getActivity();

        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton("Ok", listener)
                .create()
                .show();
    }

    /**
     * Binds each NotificationHistory to a CellNotification row.
     */
    private class AdapterNotifiche extends ArrayAdapter<NotificationHistory>
    {
        private final Context mContext;
        private int mResource=R.layout.cell_notification;

        public AdapterNotifiche(Context context, List<NotificationHistory> posts)
        {
            super(context, R.layout.cell_notification, posts);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A recycled row is reused as is. The cast only holds because this adapter creates
            // every row as a CellNotification.
            CellNotification view = (CellNotification) convertView;
            if (view==null)
            {
                view=new CellNotification(mContext, null, mResource);
            }

            view.setItem(getItem(position));

            return view;
        }
    }
}
