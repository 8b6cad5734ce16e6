/*
 * Shows a tappable list of zone sections and hands the one the user picks to the hosting activity.
 * The client id travels in the arguments bundle set by newInstance. onCreate reads it, and
 * onViewCreated uses it to decide whether the street-container row is added before the
 * ecological-island row. The inner adapter draws each entry with a CellSezioneZona, and
 * onItemClick passes the tapped entry to the activity, which must implement
 * SezioneZonaSelectListener.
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

import androidx.fragment.app.Fragment;

import it.datamove.differenziatigenova.Cells.CellSezioneZona;

import java.util.ArrayList;
import java.util.List;

public class FragmentSezioniZona extends Fragment implements AdapterView.OnItemClickListener {
  private static final String TAG = "FragmentSezioniZona";

  /**
   * -1 means no client id, and the field keeps that value when the "IDC" argument is missing.
   */
  private int mIDCliente = -1;

  private ListView mList;

  private List<SezioneZona> mSezioni;
  private AdapterSezioni mAdapter;



  /** Use this factory method to create a new instance of
   * this fragment using the provided parameters.
   *
   *@return A new instance of fragment FragmentSezioniZona.
   */
  public static Fragment newInstance(int idcliente) {
    FragmentSezioniZona frag = new FragmentSezioniZona();
    Bundle args = new Bundle();
    // The id is kept in the arguments bundle rather than a field, so it survives the system
    // recreating the fragment through the empty constructor.
    args.putInt("IDC", idcliente);
    frag.setArguments(args);
    return frag;
  }


  public FragmentSezioniZona() {
    // Required empty public constructor
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // getArguments() is null if the fragment was built with the empty constructor and no
    // setArguments call, so newInstance is the expected way to create it.
    mIDCliente = getArguments().getInt("IDC", -1);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_lista_sezioni_zona, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    mList = view.findViewById(R.id.list);

    mSezioni = new ArrayList<SezioneZona>();

    // For example, a Genova client gets two rows, containers then islands, while any other id,
    // including -1, gets only the islands row.
    if (mIDCliente == AppConsts.IDCLIENTE_GENOVA)
      mSezioni.add(new SezioneZona( getString( R.string.altre_raccolte) , R.drawable.sec_contenitori_stradali, SezioneZona.SezioneZonaType.contenitori));

    mSezioni.add(new SezioneZona( getString( R.string.isole_ecologiche) , R.drawable.sec_isole_ecologiche, SezioneZona.SezioneZonaType.isole));

    mAdapter = new AdapterSezioni(getActivity(), R.layout.cell_sezione_zona, mSezioni);

    mList.setAdapter(mAdapter);
    mList.setOnItemClickListener(this);
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    // Position i indexes mSezioni directly, which is valid because the adapter was built on this
    // same list.
    SezioneZona sezione = mSezioni.get(i);


    // The cast throws ClassCastException if the host activity does not implement
    // SezioneZonaSelectListener.
    SezioneZonaSelectListener listener = (SezioneZonaSelectListener) getActivity();
    listener.onSezioneZonaChange(sezione);
  }

  private class AdapterSezioni extends ArrayAdapter<SezioneZona> {


    private final Context mContext;
    private int mResource;


    public AdapterSezioni(Context context, int resource, List<SezioneZona> objects) {
      super(context, resource, objects);
      mResource = resource;
      mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // A recycled row is reused as it is, a new cell is built only when convertView is null, and
      // setItem then fills it for this position.
      CellSezioneZona cell = (CellSezioneZona) convertView;

      if(cell == null) {
        cell = new CellSezioneZona ( mContext, null, mResource );
      }

      cell.setItem( getItem(position) );
      return cell;
    }
  }
}
