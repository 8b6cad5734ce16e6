package it.datamove.differenziatigenova;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import it.datamove.differenziatigenova.Cells.CellArea;
import it.datamove.differenziatigenova.RealmObjects.Area;

import java.util.List;

/**
 * Lists the collection areas read from the local database, filtered by client, waste category and
 * area type, or ordered by distance from a position; a tap passes the area to the activity.
 */
public class FragmentAree extends Fragment implements AdapterView.OnItemClickListener
{
    /**
     * Left at -1 when the factory does not set it. newInstanceWithLocation and
     * newInstanceWithLocationAndType list areas of any client.
     */
    private int             mIDCliente=-1;
    /**
     * Set only by newInstanceWithCategoriaRifiuto. Otherwise it is -1 and no category filter is
     * applied.
     */
    private int             mIDCategoriaRifiuto=-1;
    /**
     * Only areas of this type are listed; -1 means any type.
     */
    private int             mIDTipologia=-1;
    /**
     * Areas of this type are left out; -1 leaves none out.
     */
    private int             mEscludiIDTipologia=-1;
    /**
     * Null unless a location factory was used. The rows then show no distance.
     */
    private Location        mPosition=null;

    private ListView        mList;
    private TextView        mMessage;
    private AdapterAree     mAdapter;
    private List<Area>      mAree;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Arguments always exist, because every factory sets them. Keys a factory leaves out read
        // as -1, and the position reads as null.
        mIDCliente = getArguments().getInt(AppConsts.ARG_IDCLIENTE, -1);
        mIDCategoriaRifiuto = getArguments().getInt(AppConsts.ARG_IDCATEGORIARIFIUTO, -1);
        mIDTipologia = getArguments().getInt(AppConsts.ARG_IDTIPOLOGIAAREA, -1);
        mEscludiIDTipologia = getArguments().getInt(AppConsts.ARG_IDTIPOLOGIAAREA_FILTER, -1);
        mPosition = getArguments().getParcelable(AppConsts.ARG_POSITION);
    }

    /**
     * Areas of the client with the given type.
     */
    public static Fragment newInstanceWithTipologia(int idCliente, int idTipologia)
    {
        FragmentAree fragment = new FragmentAree();
        Bundle args = new Bundle();
        args.putInt(AppConsts.ARG_IDCLIENTE, idCliente);
        args.putInt(AppConsts.ARG_IDTIPOLOGIAAREA, idTipologia);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Areas of the client holding a container of the waste category, leaving out the given type.
     */
    public static Fragment newInstanceWithCategoriaRifiuto(int idCliente, int idCategoriaRifiuto, int escludiIdTipologia)
    {
        FragmentAree fragment = new FragmentAree();
        Bundle args = new Bundle();
        args.putInt(AppConsts.ARG_IDCLIENTE, idCliente);
        args.putInt(AppConsts.ARG_IDCATEGORIARIFIUTO, idCategoriaRifiuto);
        args.putInt(AppConsts.ARG_IDTIPOLOGIAAREA_FILTER, escludiIdTipologia);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Areas of any client nearest to the position first, leaving out the given type.
     */
    public static Fragment newInstanceWithLocation(Location position, int escludiIdTipologia)
    {
        FragmentAree fragment = new FragmentAree();
        Bundle args = new Bundle();
        args.putParcelable(AppConsts.ARG_POSITION, position);
        args.putInt(AppConsts.ARG_IDTIPOLOGIAAREA_FILTER, escludiIdTipologia);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Areas of any client with the given type, nearest to the position first (for type 2
     * DataManager.readAree keeps only the nearest one).
     */
    public static Fragment newInstanceWithLocationAndType(Location position, int idTipologia)
    {
        FragmentAree fragment = new FragmentAree();
        Bundle args = new Bundle();
        args.putParcelable(AppConsts.ARG_POSITION, position);
        args.putInt(AppConsts.ARG_IDTIPOLOGIAAREA, idTipologia);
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

        TextView title=(TextView) view.findViewById(R.id.title);
        title.setText("Seleziona l'area");

        mList = (ListView) view.findViewById(R.id.list);
        mMessage = (TextView) view.findViewById(R.id.message);

        // Read again each time the view is created, so coming back from the back stack reloads the
        // areas.
        mAree = DataManager.getInstance().readAree(getActivity(), mIDCliente, mIDCategoriaRifiuto, mIDTipologia, mEscludiIDTipologia, mPosition);

        // On an empty result the message is shown and the empty adapter is still attached.
        if (mAree.size()==0)
        {
            mMessage.setText("Nessuna area trovata");
        }

        mAdapter = new AdapterAree(getActivity(), mAree);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
    }

    /**
     * The position indexes mAree, the same list the adapter holds. The host activity must
     * implement AreaSelectListener.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        ((AreaSelectListener)getActivity()).onAreaChange(mAree.get(position));
    }

    private class AdapterAree extends ArrayAdapter<Area>
    {
        private final Context mContext;
        private int mResource=R.layout.cell_cliente;

        public AdapterAree(Context context, List<Area> aree)
        {
            super(context, R.layout.cell_cliente, aree);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Every row is a CellArea, so a recycled view can be cast back.
            CellArea view = (CellArea) convertView;
            // fromLocation is set only on new rows. mPosition does not change after onCreate, so
            // recycled rows already carry the right value.
            if (view==null)
            {
                view=new CellArea(mContext, null, mResource);
                // Set before setItem, which reads it while filling the row.
                view.fromLocation = mPosition!=null;
            }

            view.setItem(getItem(position));

            return view;
        }

    }
}
