/*
 * Builds the list of container waste categories for one client, with a synthetic "Calendario porta
 * a porta" entry always at the top. onViewCreated reads the categories from DataManager, and
 * adjustRifiuti rebuilds them into mRifiuti. For the Genova client, adjustRifiuti moves known
 * categories into fixed positions chosen by substrings of their description. A tap passes the
 * chosen entry, including the synthetic one, to the host activity, which must implement
 * RifiutoContenitoreSelectListener.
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

import it.datamove.differenziatigenova.Cells.CellRifiutoContenitore;
import it.datamove.differenziatigenova.RealmObjects.RifiutoContenitore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FragmentListaRifiutiContenitori extends Fragment implements AdapterView.OnItemClickListener
{
    /**
     * Category id given to the synthetic calendar entry. It is public so code outside this class
     * can recognize that entry when it is selected.
     */
    public static final int FAKE_RIFIUTO_CALENDAR=-100;

    private ListView mList;
    private int mIDCliente = -1;
    private AdapterRifiuti mAdapter;
    private List<RifiutoContenitore> mRifiuti;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Requires creation through newInstance, since getArguments() is otherwise null.
        mIDCliente = getArguments().getInt("IDC", -1);
    }

    public static Fragment newInstance(int idCliente)
    {
        FragmentListaRifiutiContenitori fragment = new FragmentListaRifiutiContenitori();
        Bundle args = new Bundle();
        args.putInt("IDC", idCliente);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_lista_rifiuti, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        TextView title=(TextView) view.findViewById(R.id.title);
        title.setText("Seleziona il tipo di rifiuto");

        mList = (ListView) view.findViewById(R.id.list);

        List<RifiutoContenitore> rifiuti = DataManager.getInstance().readAllRifiutiContenitori(getActivity(), mIDCliente);
        // adjustRifiuti assigns mRifiuti, so it must run before the adapter is built on that
        // field.
        adjustRifiuti(rifiuti);

        mAdapter = new AdapterRifiuti(getActivity(), mRifiuti);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
    }

    private void adjustRifiuti(List<RifiutoContenitore> rifiuti)
    {
        mRifiuti=new ArrayList<RifiutoContenitore>();

        // Built before the branch but added only at the end, after the placeholder removal.
        RifiutoContenitore calendar = new RifiutoContenitore();
        calendar.setDescrizione("Calendario porta a porta");
        calendar.setIDCategoriaRifiuto(FAKE_RIFIUTO_CALENDAR);

        // Other clients keep the read order, with only the calendar entry put in front.
        if (mIDCliente==AppConsts.IDCLIENTE_GENOVA)
        {
            // placeholder slots for the categories shown in a fixed order
            for (int i=mRifiuti.size(); i<7; i++)
            {
                // mRifiuti is still empty here, so exactly seven placeholders fill indices 0 to 6.
                mRifiuti.add(new RifiutoContenitore());
            }

            for (int i=0; i<rifiuti.size(); i++)
            {
                try
                {
                    RifiutoContenitore r = rifiuti.get(i);
                    // The checks run in order and the first substring that matches wins. contains
                    // is case-sensitive, and a later item matching the same slot replaces the
                    // earlier one. A null description throws, and the catch skips that item.
                    if (r.getDescrizione().contains("ecopunti"))
                    {
                        mRifiuti.set(0, r);
                    }
                    else if (r.getDescrizione().contains("piccoli elettrodomestici"))
                    {
                        mRifiuti.set(1, r);
                    }
                    else if (r.getDescrizione().contains("abiti usati"))
                    {
                        mRifiuti.set(2, r);
                    }
                    else if (r.getDescrizione().contains("scarpe da ginnastica"))
                    {
                        mRifiuti.set(3, r);
                    }
                    else if (r.getDescrizione().contains("pile"))
                    {
                        mRifiuti.set(4, r);
                    }
                    else if (r.getDescrizione().contains("farmaci"))
                    {
                        mRifiuti.set(5, r);
                    }
                    else if (r.getDescrizione().contains("olio alimentare"))
                    {
                        mRifiuti.set(6, r);
                    }
                    else
                    {
                        // Items that match no slot follow the placeholders, in their read order.
                        mRifiuti.add(r);
                    }
                }
                catch (Exception e)
                {
                    // The item that failed is left out of the list, and the loop continues.
                    e.printStackTrace();
                }
            }

            // drop the placeholder slots that were not filled
            Iterator<RifiutoContenitore>     iterator=mRifiuti.iterator();
            while (iterator.hasNext())
            {
                RifiutoContenitore curRifiuto=iterator.next();

                // Drops entries whose category id is 0 or less, which relies on default-built
                // placeholders having such an id. For example, read items "ecopunti", "pile" and
                // "vetro" become [ecopunti, ph, ph, ph, pile, ph, ph, vetro], then [ecopunti,
                // pile, vetro].
                if (curRifiuto!=null && curRifiuto.getIDCategoriaRifiuto()<=0)
                    iterator.remove();
            }
        }
        else
            mRifiuti.addAll(rifiuti);

        // Added after the removal loop, so its negative id does not remove it, and at index 0 in
        // both branches. The example above ends as [calendar, ecopunti, pile, vetro].
        mRifiuti.add(0, calendar);
    }

    /**
     * Positions match mRifiuti because the adapter shows that same list. The cast throws if the
     * activity does not implement RifiutoContenitoreSelectListener.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
         ((RifiutoContenitoreSelectListener)getActivity()).onRifiutoChange(mRifiuti.get(position));
    }

    private class AdapterRifiuti extends ArrayAdapter<RifiutoContenitore>
    {
        private final Context mContext;
        private int mResource=R.layout.cell_rifiuto;

        public AdapterRifiuti(Context context, List<RifiutoContenitore> rifiuti)
        {
            super(context, R.layout.cell_rifiuto, rifiuti);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A recycled row is reused; otherwise a CellRifiutoContenitore is created with
            // cell_rifiuto.
            CellRifiutoContenitore view = (CellRifiutoContenitore) convertView;
            if (view==null)
            {
                view=new CellRifiutoContenitore(mContext, null, mResource);
            }

            view.setItem(getItem(position));

            return view;
        }

    }
}
