/*
 * Untitled dialog listing strings with check marks, used to pick which services a calendar shows.
 * The caller passes the items and a parallel boolean array through setItems, and sets a listener,
 * before the dialog is shown. The dialog and its adapter share that one array, so taps, select-all
 * and deselect-all edit it in place and redraw the list. Confirm hands the array and items to the
 * listener. Cancel only dismisses the dialog.
 */
package it.datamove.differenziatigenova;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

public class FilterCalendarioFragmentDialog extends DialogFragment {

    private ListView list;
    private ArrayList<String> items = new ArrayList<>();
    /**
     * Empty defaults give an empty list if setItems is never called.
     */
    private boolean[] selectedItems = new boolean[0];
    private ServicesAdapter sAdapter;

    private OnChangeFilterCalendarioListener ocListener;

    public static FilterCalendarioFragmentDialog newInstance() {

        Bundle args = new Bundle();
        FilterCalendarioFragmentDialog f = new FilterCalendarioFragmentDialog();
        f.setArguments(args);

        return f;
    }

    /**
     * Must run before onCreateView, which builds the adapter from these fields. selected needs an
     * entry for every item, because rows and clicks index it by position. The caller's array is
     * stored, not copied, so edits show up in it even when the dialog is cancelled.
     */
    public void setItems(ArrayList<String> items, boolean[] selected) {
        this.items = items;
        this.selectedItems = selected;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter_calendario, container, false);
        list = (ListView) view.findViewById(R.id.listview);
        ImageButton selectAll =(ImageButton) view.findViewById(R.id.select_all_services);
        ImageButton deselectAll =(ImageButton) view.findViewById(R.id.deselect_all_services);
        Button annulla =(Button) view.findViewById(R.id.annulla);
        Button conferma =(Button) view.findViewById(R.id.conferma);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (sAdapter != null) {
                    // Flips the flag for the tapped row. notifyDataSetChanged then redraws the
                    // check marks from the shared array.
                    selectedItems[i] = !selectedItems[i];
                    sAdapter.notifyDataSetChanged();
                }
            }
        });

        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sAdapter != null) {
                    for (int k = 0; k < selectedItems.length; k++){
                        selectedItems[k] = true;
                    }
                    sAdapter.notifyDataSetChanged();
                }
            }
        });

        deselectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sAdapter != null) {
                    for (int k = 0; k < selectedItems.length; k++) {
                        selectedItems[k] = false;
                    }
                    sAdapter.notifyDataSetChanged();
                }
            }
        });

        annulla.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        conferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With no listener set, confirming only closes the dialog.
                if (ocListener != null)
                    ocListener.onChangeFilter(selectedItems, items);

                dismiss();
            }
        });

        // The adapter receives the same array reference as selectedItems, so in-place changes
        // appear on the next redraw.
        sAdapter = new ServicesAdapter(getContext(), items, selectedItems);
        list.setAdapter(sAdapter);
        sAdapter.notifyDataSetChanged();

        return view;
    }


    public void setOcListener(OnChangeFilterCalendarioListener ocListener) {
        this.ocListener = ocListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must be called before the dialog is shown, to remove the title bar.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }


    public interface OnChangeFilterCalendarioListener {
        void onChangeFilter(boolean[] selectedItems, ArrayList<String> items);
    }

    /**
     * Caches the row's CheckedTextView in the view tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        CheckedTextView checkTV;
    }

    public class ServicesAdapter extends ArrayAdapter<String> {

        private boolean[] selectedItems;

        public ServicesAdapter(Context context, ArrayList<String> items, boolean[] selectedItems) {
            // Resource id 0 is passed because getView inflates its own row layout.
            super(context, 0, items);
            this.selectedItems = selectedItems;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            String item =getItem(position);


            ViewHolder viewHolder; // view lookup cache stored in tag

            final View result;

            // A null convertView means a new row must be inflated. Otherwise the recycled row is
            // reused and only its text and check state are reset below.
            if (convertView == null) {

                viewHolder = new ViewHolder();

                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.cell_filtro_servizi, parent, false);


                viewHolder.checkTV = (CheckedTextView) convertView.findViewById(R.id.check_tv);

                result=convertView;

                convertView.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolder) convertView.getTag();
                result=convertView;
            }

            viewHolder.checkTV.setText(item);
            viewHolder.checkTV.setChecked(selectedItems[position]);

            return result;
        }
    }

}
