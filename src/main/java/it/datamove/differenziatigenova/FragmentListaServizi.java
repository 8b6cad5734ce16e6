/*
 * Loads from the server the services for one client, street and optional day, and lets the user
 * pick one. newInstance packs the ids and the day, as milliseconds with -1 for none, into the
 * arguments, and onCreate unpacks them. onViewCreated shows an optional progress bar and calls
 * ServiceInterface.servizi. Its callbacks hide the bar and either fill the list or show a message.
 * The chosen Servizio goes to the host activity, which must implement ServizioSelectListener.
 */
package it.datamove.differenziatigenova;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import it.datamove.differenziatigenova.Cells.CellServizio;
import it.datamove.differenziatigenova.objects.Servizio;
import it.knack.network.RunnableResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FragmentListaServizi extends Fragment implements AdapterView.OnItemClickListener
{
    private int             mIdCliente=-1;
    private int             mIdVia=-1;
    /**
     * Null when no day was given; it is passed to ServiceInterface.servizi as it is.
     */
    private Date            mGiorno=null;

    private ListView        mList;

    private TextView        mMessage;
    private AdapterServizi mAdapter;
    private List<Servizio>  mItems;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mIdCliente = getArguments().getInt("IDC", -1);
        mIdVia = getArguments().getInt("IDVIA", -1);
        long time = getArguments().getLong("giorno", -1);
        // -1 is the sentinel written by newInstance for a null day, so it maps back to null.
        mGiorno = time!=-1? new Date(time) : null;
    }

    public static Fragment newInstance(int idCliente, int idVia, Date giorno)
    {
        FragmentListaServizi fragment = new FragmentListaServizi();
        Bundle args = new Bundle();
        args.putInt("IDC", idCliente);
        args.putInt("IDVIA", idVia);
        // A Date cannot go into a Bundle directly, so it is stored as epoch milliseconds.
        args.putLong("giorno", giorno!=null? giorno.getTime() : -1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_lista_aree, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        TextView       title=(TextView) view.findViewById(R.id.title);
        title.setText("Seleziona il servizio");

        mList = (ListView) view.findViewById(R.id.list);
        mMessage = (TextView) view.findViewById(R.id.message);

        // The progress bar is optional in the layout and is shown only if it exists.
        if (getView()!=null && getView().findViewById(R.id.progressBar2)!=null)
        {
            getView().findViewById(R.id.progressBar2).setVisibility(View.VISIBLE);
        }

        ServiceInterface.servizi(getActivity(), AppConsts.IDENTE, mIdCliente, mIdVia, mGiorno, new RunnableResponse<ArrayList<Servizio>>()
        {
            @Override
            public void success(ArrayList<Servizio> result)
            {
                super.success(result);

                // getView() may be null if the view was destroyed before the reply, so the bar is
                // touched only when present.
                if (getView()!=null && getView().findViewById(R.id.progressBar2)!=null)
                {
                    getView().findViewById(R.id.progressBar2).setVisibility(View.GONE);
                }

                // On an empty result, no adapter is set and mItems stays null.
                if (result.size()==0)
                {
                    mMessage.setText("Nessun servizio disponibile");
                    return;
                }

                // The same list object backs the adapter, so click positions index mItems
                // directly.
                mItems = result;
                mAdapter = new AdapterServizi(getActivity(), mItems);
                mList.setAdapter(mAdapter);
            }

            @Override
            public void failure(String message)
            {
                super.failure(message);

                if (getView()!=null && getView().findViewById(R.id.progressBar2)!=null)
                {
                    getView().findViewById(R.id.progressBar2).setVisibility(View.GONE);
                }

                // The failure text is shown to the user as received.
                mMessage.setText(message);
            }
        });


        // Set before any data arrives; rows, and so clicks, exist only after a successful reply.
        mList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        ((ServizioSelectListener)getActivity()).onServizioChange(mItems.get(position));
    }

    /**
     * Binds each Servizio to a CellServizio row built with the cell_rifiuto layout.
     */
    private class AdapterServizi<T> extends ArrayAdapter<Servizio>
    {
        private final Context mContext;
        private int mResource=R.layout.cell_rifiuto;

        public AdapterServizi(Context context, List<Servizio> rifiuti)
        {
            super(context, R.layout.cell_rifiuto, rifiuti);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A recycled row is reused; otherwise a new CellServizio is created.
            CellServizio view = (CellServizio) convertView;
            if (view==null)
            {
                view=new CellServizio(mContext, null, mResource);
            }

            view.setItem(getItem(position));

            return view;
        }

    }
}
