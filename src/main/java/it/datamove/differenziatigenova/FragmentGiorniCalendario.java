/*
 * Fetches the door-to-door calendar of one street between two dates through
 * ServiceInterface.calendario4week and shows one row per day. In one pass the flat answer is
 * grouped by its Data string into CalendarioGiorno entries, and the distinct service names are
 * collected into mServizi, with mSelected as a parallel array. The filter dialog edits a copy of
 * mSelected. On confirmation mSelected is replaced and mSelectedServices is refilled in place;
 * because each CellCalendarioGiorno holds that same list, notifyDataSetChanged is enough to redraw
 * the rows.
 */
package it.datamove.differenziatigenova;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import it.datamove.differenziatigenova.Cells.CellCalendarioGiorno;
import it.datamove.differenziatigenova.objects.CalendarioGiorno;
import it.datamove.differenziatigenova.objects.CalendarioGiornoSingolo;
import it.knack.network.RunnableResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

/**
 * Door-to-door calendar of a street between two dates: one row per day with its services. Tapping
 * the title opens FilterCalendarioFragmentDialog to choose the services shown.
 */
public class FragmentGiorniCalendario extends Fragment
{
    /**
     * The end date has its own local key; the start date uses the shared
     * AppConsts.ARG_GIORNO_START.
     */
    private static final String ARG_GIORNO_END = "giorno_end";

    private int             mIdCliente=-1;
    private int             mIdVia=-1;
    /**
     * Both dates are rebuilt in onCreate from the milliseconds stored by newInstance.
     */
    private Date            mDataInizio;
    private Date            mDataFine;

    private ListView        mList;
    private TextView        mMessage;
    private AdapterGiorni   mAdapter;
    private List<CalendarioGiorno> mItems;

    /**
     * Distinct service names in the order they first appear, with their checked state.
     */
    private ArrayList<String> mServizi = new ArrayList<>();
    /**
     * Parallel to mServizi: mSelected[i] is the checked state of mServizi.get(i); it stays empty
     * until the calendar loads.
     */
    private boolean[]       mSelected = new boolean[0];
    /**
     * The list the cells hold; it is changed in place, so the cells see every new choice.
     */
    private ArrayList<String> mSelectedServices = new ArrayList<>();

    /**
     * Both dates are stored as getTime() milliseconds in the arguments, so they are still there
     * when the system recreates the fragment.
     */
    public static FragmentGiorniCalendario newInstance(int idCliente, int idVia, Date dataInizio, Date dataFine)
    {
        FragmentGiorniCalendario fragment = new FragmentGiorniCalendario();
        Bundle args = new Bundle();
        args.putInt(AppConsts.ARG_IDCLIENTE, idCliente);
        args.putInt(AppConsts.ARG_IDVIA, idVia);
        args.putLong(AppConsts.ARG_GIORNO_START, dataInizio.getTime());
        args.putLong(ARG_GIORNO_END, dataFine.getTime());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mIdCliente = getArguments().getInt(AppConsts.ARG_IDCLIENTE, -1);
        mIdVia = getArguments().getInt(AppConsts.ARG_IDVIA, -1);
        mDataInizio = new Date(getArguments().getLong(AppConsts.ARG_GIORNO_START));
        mDataFine = new Date(getArguments().getLong(ARG_GIORNO_END));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Reuses the areas list layout for its title, list and message views.
        return inflater.inflate(R.layout.fragment_lista_aree, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        TextView       title=(TextView) view.findViewById(R.id.title);
        // The title doubles as the button that opens the service filter.
        title.setText("Filtra servizi");
        title.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showFilter();
            }
        });

        mList = (ListView) view.findViewById(R.id.list);
        mMessage = (TextView) view.findViewById(R.id.message);

        // The progress bar is optional in the layout and is shown only if it is found.
        if (getView()!=null && getView().findViewById(R.id.progressBar2)!=null)
        {
            getView().findViewById(R.id.progressBar2).setVisibility(View.VISIBLE);
        }

        ServiceInterface.calendario4week(getActivity(), AppConsts.IDENTE, mIdCliente, mIdVia, mDataInizio, mDataFine, new RunnableResponse<ArrayList<CalendarioGiornoSingolo>>()
        {
            @Override
            public void success(ArrayList<CalendarioGiornoSingolo> result)
            {
                super.success(result);

                // getView() is null once the view has been destroyed, so the spinner is looked up
                // again rather than kept in a field.
                if (getView()!=null && getView().findViewById(R.id.progressBar2)!=null)
                {
                    getView().findViewById(R.id.progressBar2).setVisibility(View.GONE);
                }

                // On an empty answer mServizi stays empty and no adapter is set, so the filter
                // dialog would get an empty list.
                if (result.size()==0)
                {
                    mMessage.setText("Nessun servizio in calendario");
                    return;
                }

                // One CalendarioGiorno per Data; the ISO-like strings sort by date.
                TreeMap<String, CalendarioGiorno> giorni = new TreeMap<>();
                for (CalendarioGiornoSingolo singolo : result)
                {
                    CalendarioGiorno giorno = giorni.get(singolo.Data);
                    if (giorno==null)
                    {
                        giorno = new CalendarioGiorno();
                        giorno.data = singolo.Data;
                        giorni.put(singolo.Data, giorno);
                    }
                    giorno.calendariSingoli.add(singolo);

                    // contains keeps first-seen order without duplicates; for example services X,
                    // Y, X give mServizi [X, Y].
                    if (!mServizi.contains(singolo.Servizio))
                        mServizi.add(singolo.Servizio);
                }

                // At first every service is shown.
                mSelected = new boolean[mServizi.size()];
                for (int i=0; i<mSelected.length; i++)
                    mSelected[i] = true;
                // addAll fills the existing list instead of assigning a new one, so it stays the
                // list that showFilter refills and the cells share.
                mSelectedServices.addAll(mServizi);

                // TreeMap values come out in ascending key order, so the rows run by date.
                mItems = new ArrayList<>(giorni.values());
                mAdapter = new AdapterGiorni(getActivity(), mItems);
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

                // On failure the message is shown as it is, and mServizi stays empty.
                mMessage.setText(message);
            }
        });
    }

    private void showFilter()
    {
        FilterCalendarioFragmentDialog dialog = FilterCalendarioFragmentDialog.newInstance();
        // The dialog changes the array it is given even on Annulla, so it gets a copy and only a
        // confirmed choice is kept.
        dialog.setItems(mServizi, mSelected.clone());
        // Runs only on confirmation. Worked example: items [X, Y, Z] with selection [true, false,
        // true] leave mSelectedServices as [X, Z], in mServizi order.
        dialog.setOcListener(new FilterCalendarioFragmentDialog.OnChangeFilterCalendarioListener()
        {
            @Override
            public void onChangeFilter(boolean[] selectedItems, ArrayList<String> items)
            {
                // The dialog's array becomes the stored state, and the next showFilter clones it
                // again.
                mSelected = selectedItems;
                // Cleared and refilled rather than replaced, so the cells, which hold this list
                // object, see the new choice.
                mSelectedServices.clear();
                for (int i=0; i<items.size(); i++)
                {
                    if (selectedItems[i])
                        mSelectedServices.add(items.get(i));
                }
                // The adapter is null if the calendar never loaded; in that case the choice is
                // only stored.
                if (mAdapter!=null)
                    mAdapter.notifyDataSetChanged();
            }
        });
        // The child fragment manager ties the dialog to this fragment rather than to the activity.
        dialog.show(getChildFragmentManager(), "filter");
    }

    private class AdapterGiorni extends ArrayAdapter<CalendarioGiorno>
    {
        private final Context mContext;
        private int mResource=R.layout.cell_calendario_giorno;

        public AdapterGiorni(Context context, List<CalendarioGiorno> giorni)
        {
            super(context, R.layout.cell_calendario_giorno, giorni);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            CellCalendarioGiorno view = (CellCalendarioGiorno) convertView;
            if (view==null)
            {
                // Every new cell gets the same mSelectedServices list; the day and its position go
                // to setItem on each bind.
                view=new CellCalendarioGiorno(mContext, null, mResource, mSelectedServices);
            }

            view.setItem(getItem(position), position);

            return view;
        }

    }
}
