/*
 * Loads the user's reports from the service for AppConsts.IDENTE and the phone number kept in the
 * stored profile, and lists them. A progress dialog that cannot be cancelled blocks the screen
 * until the request succeeds or fails. Success either shows an empty-result message or fills the
 * list, and failure shows a connection error. Tapping a row opens SegnalazioneDetailActivity for
 * that report's ticket. The dialog lives in a single field so that showing, the two callbacks and
 * view destruction all dismiss the same instance.
 */
package it.datamove.differenziatigenova;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import it.datamove.differenziatigenova.Cells.CellAvanzamento;
import it.datamove.differenziatigenova.objects.Avanzamento;
import it.knack.PreferencesManager;
import it.knack.network.RunnableResponse;

import java.util.List;

public class FragmentListaAvanzamenti extends Fragment {
    private ListView mList;


    private AdapterAvanzamenti mAdapter;
    private List<Avanzamento> mAvanzamenti;
    private TextView mTitle;
    private TextView mMessage;

    private String mNumCell;

    private AlertDialog mProgressDialog = null;

    public static Fragment newInstance() {
        return new FragmentListaAvanzamenti();
    }

    public FragmentListaAvanzamenti() {

    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Runs in onCreate so that mNumCell is set before onViewCreated sends the request.
        loadProfile();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_lista_avanzamenti, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mList = (ListView) view.findViewById(R.id.list);
        mMessage = (TextView) view.findViewById(R.id.message);
        mTitle = (TextView) view.findViewById(R.id.title);
        mTitle.setVisibility(View.VISIBLE);



        // The dialog cannot be cancelled. It is dismissed by the success or failure callback, or
        // with the view.
        showProgressDialog(R.layout.alert_progress, "Caricamento dati...");


        // The request is sent on every view creation, and its callbacks write into mMessage and
        // mList from that view.
        ServiceInterface.getAvanzamenti(getActivity(), AppConsts.IDENTE, mNumCell, new RunnableResponse<List<Avanzamento>>(){
            @Override
            public void success(List<Avanzamento> result) {
                super.success(result);

                dismissProgressDialog();

                // An empty result leaves the list with no adapter, so only the message is visible.
                if (result.size() == 0) {
                    mMessage.setText("Nessuna segnalazione trovata");
                } else {
                    mAvanzamenti = result;

                    mAdapter = new AdapterAvanzamenti(getActivity(), mAvanzamenti);
                    mList.setAdapter(mAdapter);
                }
            }

            @Override
            public void failure(String error) {
                super.failure(error);

                dismissProgressDialog();

                mMessage.setText("Errore di connessione");

            }
        });



        // mAdapter is set only by a non-empty success, and rows exist only then, so a click always
        // finds it set.
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Avanzamento avanzamento = mAdapter.getItem(position);

                Intent intent = new Intent(getActivity(), SegnalazioneDetailActivity.class);
                // The detail screen receives the ticket id under the key "idticket".
                intent.putExtra("idticket", avanzamento.getIDTicketCittadini());
                startActivity(intent);
            }
        });

    }


    @Override
    public void onDestroyView() {
        // The dialog cannot be cancelled, so if the view goes away before a callback runs, nothing
        // else would close it.
        dismissProgressDialog();
        super.onDestroyView();
    }

    /**
     * Reads the phone number from preferences under a key built from the package name plus
     * "_profile"; it needs an attached activity, which holds at onCreate.
     */
    public void loadProfile() {
        Context context = getActivity();
        mNumCell = PreferencesManager.readString(context, context.getPackageName() + "_profile", "phone_4");
    }



    private void showProgressDialog(int layoutId, String message) {
        // Dismissing any earlier dialog first means the field holds at most one dialog on screen.
        dismissProgressDialog();

        View view = LayoutInflater.from(getActivity()).inflate(layoutId, null);
        TextView textView = (TextView) view.findViewById(R.id.message);
        textView.setText(message);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());

        builder.setView(view);
        builder.setCancelable(false);
        mProgressDialog = builder.create();
        mProgressDialog.show();
    }

    /**
     * Setting the field to null makes later calls do nothing, so the callbacks and onDestroyView
     * can each call this safely in any order.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }


    private class AdapterAvanzamenti extends ArrayAdapter<Avanzamento> {

        private final Context mContext;
        private int mResource = R.layout.cell_avanzamento;

        public AdapterAvanzamenti(@NonNull Context context, @NonNull List<Avanzamento> objects) {
            super(context, R.layout.cell_avanzamento, objects);
            this.mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CellAvanzamento cell = (CellAvanzamento) convertView;

            if (cell == null) {
                cell = new CellAvanzamento(mContext, null, mResource);

            }

            cell.setItem(getItem(position));

            return cell;
        }
    }
}
