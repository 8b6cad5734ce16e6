/*
 * Fetches the EcoCar and EcoVan stops of one client through ServiceInterface.calendarioEcocarVan
 * and shows them with one row per day. The flat list of single stops is grouped by its Data string
 * into CalendarioEcocarVanGiorno entries, which the adapter turns into
 * CellCalendarioEcocarVanGiorno rows. mServiceType is shared between the radio group, which sets
 * it, and the adapter, which passes it to every row on each bind. Switching service therefore
 * needs only notifyDataSetChanged, not a new request.
 */
package it.datamove.differenziatigenova;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import it.datamove.differenziatigenova.Cells.CellCalendarioEcocarVanGiorno;
import it.datamove.differenziatigenova.objects.CalendarioEcocarVanGiorno;
import it.datamove.differenziatigenova.objects.CalendarioEcocarVanGiornoSingolo;
import it.knack.network.RunnableResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * EcoCar / EcoVan stops of a client, one row per day; the radio group chooses which of the two
 * services is shown.
 */
public class FragmentEcocarVanCalendario extends Fragment
{
    /**
     * The two values mServiceType can hold; EcoCar is the default until the radio group is read.
     */
    private static final String TYPE_ECOCAR = "EcoCar";
    private static final String TYPE_ECOVAN = "EcoVan";

    /**
     * Stays -1 if the arguments lack the client id; newInstance always supplies it.
     */
    private int             mIdCliente=-1;
    private String          mServiceType=TYPE_ECOCAR;

    private ListView        mList;
    private TextView        mMessage;
    private AdapterGiorni   mAdapter;
    /**
     * Set only after a non-empty answer, so it stays null on failure or on an empty result.
     */
    private List<CalendarioEcocarVanGiorno> mItems;

    /**
     * The client id travels in the arguments, so it is still there when the system recreates the
     * fragment.
     */
    public static Fragment newInstance(int idCliente)
    {
        FragmentEcocarVanCalendario fragment = new FragmentEcocarVanCalendario();
        Bundle args = new Bundle();
        args.putInt(AppConsts.ARG_IDCLIENTE, idCliente);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mIdCliente = getArguments().getInt(AppConsts.ARG_IDCLIENTE, -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_ecocar_van_calendario, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        mList = (ListView) view.findViewById(R.id.list);
        mMessage = (TextView) view.findViewById(R.id.message);

        RadioGroup selector = (RadioGroup) view.findViewById(R.id.selector_eco);
        // The checked button is read before the listener is set, so a layout that checks EcoVan
        // starts on EcoVan; any other id, including -1 for none checked, means EcoCar.
        mServiceType = selector.getCheckedRadioButtonId() == R.id.ecovan ? TYPE_ECOVAN : TYPE_ECOCAR;
        selector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                mServiceType = checkedId == R.id.ecovan ? TYPE_ECOVAN : TYPE_ECOCAR;
                // The adapter is null until the calendar has loaded; a change made before that
                // only updates mServiceType, which the adapter reads once it exists.
                if (mAdapter!=null)
                    mAdapter.notifyDataSetChanged();
            }
        });

        // The answer comes back through the RunnableResponse callbacks; each override calls super
        // first and then writes to mList or mMessage found above.
        ServiceInterface.calendarioEcocarVan(getActivity(), AppConsts.IDENTE, mIdCliente, new RunnableResponse<ArrayList<CalendarioEcocarVanGiornoSingolo>>()
        {
            @Override
            public void success(ArrayList<CalendarioEcocarVanGiornoSingolo> result)
            {
                super.success(result);

                // On an empty answer no adapter is set, so only the message is shown.
                if (result.size()==0)
                {
                    mMessage.setText("Nessuna fermata in calendario");
                    return;
                }

                // One CalendarioEcocarVanGiorno per Data; the ISO-like strings sort by date.
                TreeMap<String, CalendarioEcocarVanGiorno> giorni = new TreeMap<>();
                for (CalendarioEcocarVanGiornoSingolo singolo : result)
                {
                    // Worked example: stops dated A, A and B become two days, A holding two stops
                    // and B holding one.
                    CalendarioEcocarVanGiorno giorno = giorni.get(singolo.Data);
                    if (giorno==null)
                    {
                        giorno = new CalendarioEcocarVanGiorno();
                        giorno.data = singolo.Data;
                        giorni.put(singolo.Data, giorno);
                    }
                    giorno.calendariSingoli.add(singolo);
                }

                // TreeMap values come out in ascending key order, so the rows run by date.
                mItems = new ArrayList<>(giorni.values());
                mAdapter = new AdapterGiorni(getActivity(), mItems);
                mList.setAdapter(mAdapter);
            }

            @Override
            public void failure(String message)
            {
                // On failure the service message is shown as it is, and the list stays empty.
                super.failure(message);

                mMessage.setText(message);
            }
        });
    }

    private class AdapterGiorni extends ArrayAdapter<CalendarioEcocarVanGiorno>
    {
        private final Context mContext;
        private int mResource=R.layout.cell_calendario_giorno;

        public AdapterGiorni(Context context, List<CalendarioEcocarVanGiorno> giorni)
        {
            super(context, R.layout.cell_calendario_giorno, giorni);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            CellCalendarioEcocarVanGiorno view = (CellCalendarioEcocarVanGiorno) convertView;
            if (view==null)
            {
                // The type given here fixes only how a new row is built; a recycled row gets the
                // current mServiceType again through setItem.
                view=new CellCalendarioEcocarVanGiorno(mContext, null, mResource, mServiceType, false);
            }

            // The month header opens the list and every change of month ("yyyy-MM").
            CalendarioEcocarVanGiorno item = getItem(position);
            // substring(0, 7) of a "yyyy-MM-dd" string keeps "yyyy-MM", so two rows in the same
            // month compare equal and only the first of them shows the header.
            boolean showMonth = position==0 || !getItem(position-1).data.substring(0, 7).equals(item.data.substring(0, 7));
            view.setItem(item, position, mServiceType, showMonth);

            return view;
        }

    }
}
