/*
 * Lists the zones stored for the customer id in the arguments. If allowed ids are passed, a zone
 * is kept only when its id is among them. A tapped zone is reported to the host activity, which
 * must implement ZonaSelectListener.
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

import it.datamove.differenziatigenova.Cells.CellZona;
import it.datamove.differenziatigenova.RealmObjects.Zona;

import java.util.ArrayList;
import java.util.List;

public class FragmentListaZone extends Fragment implements AdapterView.OnItemClickListener
{
    private int mIDCliente;
    private ListView mList;
    private AdapterZone mAdapter;
    private List<Zona> mZone;
    /**
     * Zone ids the list is restricted to; the single-argument factory leaves this null.
     */
    private int[] allowedZones;

    public static Fragment newInstance(int IDC)
    {
        FragmentListaZone listaZone = new FragmentListaZone();
        Bundle args = new Bundle();
        args.putInt("IDC", IDC);
        listaZone.setArguments(args);
        return listaZone;
    }

    public static Fragment newInstance(int IDC, int[] allowedZones)
    {
        FragmentListaZone listaZone = new FragmentListaZone();
        Bundle args = new Bundle();
        args.putInt("IDC", IDC);
        args.putIntArray("allowed_zones", allowedZones);
        listaZone.setArguments(args);
        return listaZone;
    }

    public FragmentListaZone()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to -1 when no id was passed.
        mIDCliente = getArguments().getInt("IDC", -1);
        // Null when the single-argument factory was used.
        allowedZones = getArguments().getIntArray("allowed_zones");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lista_zone, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView textView = (TextView)view.findViewById(R.id.title);
        textView.setText(R.string.seleziona_quartiere);

        mList = (ListView)view.findViewById(R.id.list);
        mZone = DataManager.getInstance().readZone(getContext(), mIDCliente);
        // Null or empty means no restriction.
        if(allowedZones != null && allowedZones.length > 0){
            mZone = filterZones(mZone);
        }
        mAdapter = new AdapterZone(getActivity(), mZone);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
    }

    /**
     * mZone is the list the adapter shows, so the tapped position indexes it directly, filtered or
     * not.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        ((ZonaSelectListener)getActivity()).onZonaChange(mZone.get(position));
    }

    /**
     * Keeps the order of the input list. A zone whose id appears twice in allowedZones is added
     * twice. Example: allowed ids 2 and 5 over zones with ids 1, 2 and 5 keep zones 2 and 5.
     */
    private List<Zona> filterZones(List<Zona> zones){
        List<Zona> zones1 = new ArrayList<>();

        for(int i = 0; i < zones.size(); i++){
            for(int j = 0; j < allowedZones.length; j++){
                if(allowedZones[j] == zones.get(i).getIDZona())
                    zones1.add(zones.get(i));
            }
        }
        return zones1;
    }

    /**
     * Binds each zone to a recycled or newly built CellZona row using the cell_zona layout.
     */
    private class AdapterZone extends ArrayAdapter<Zona> {
        private final Context mContext;
        private int mResource = R.layout.cell_zona;

        public AdapterZone(Context context, List<Zona> items) {
            super(context, R.layout.cell_zona, items);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only CellZona views are created here, so a recycled view can be cast directly.
            CellZona c = (CellZona)convertView;

            if (c == null)
                c = new CellZona(mContext, null, mResource);

            c.setItem(getItem(position));

            return c;
        }
    }
}
