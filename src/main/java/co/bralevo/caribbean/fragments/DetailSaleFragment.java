/*
 * Sets up the sales-detail screen. onCreateView inflates fragment_detail_sale, sets the title
 * through MainActivity, and stores the activity as context along with its framework
 * FragmentManager before calling init. init binds the date field, the search button, two cards,
 * the title and value text views and four lists into public fields. It then registers one
 * DetailSaleHandler, built with this fragment, on the date icon and the search button. Setup
 * failures are shown in an alert dialog with the exception message.
 */
package co.bralevo.caribbean.fragments;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.activities.MainActivity;
import co.bralevo.caribbean.handlers.DetailSaleHandler;
import co.bralevo.caribbean.help.Utilities;

public class DetailSaleFragment extends Fragment {

    /**
     * Framework FragmentManager of the hosting activity, set in onCreateView before init runs.
     */
    public FragmentManager fragment;
    public Context context;
    /**
     * Bound by init but given no listener here; only the date icon and the search button react to
     * clicks.
     */
    public EditText etDateDetail;
    public ImageView ivDateDetail;
    public ImageButton ivSearchDetail;
    public CardView cvInfo;
    public CardView cvRecharge;

    public TextView tvDateSearch, tvTotalVenta, tvSearchRecharge, tvHourTitle,
                    tvHour, tvNumberTitle, tvNumber, tvValueTitle, tvValue;
    /**
     * The four lists are bound by init.
     */
    public RecyclerView rvInfoLoterias, rvInfoFacturas, rvInfoRecargas, rvInfoPremios;

    /**
     * No factory method or arguments bundle is used, so the fragment is created directly with this
     * constructor.
     */
    public DetailSaleFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Stays null if inflation throws, in which case onCreateView returns null.
        View _v = null;
        try {
            // Inflate the layout for this fragment
            _v = inflater.inflate(R.layout.fragment_detail_sale, container, false);

            ((MainActivity)getActivity()).setActionBarTitle(getString(R.string.title_detalle_venta));

            // Assigned before init so the handler built there already sees context and fragment.
            context = getActivity();
            fragment = getActivity().getFragmentManager();

            init(_v);
        } catch (Exception er) {

            // Shows the failure in a dialog instead of rethrowing, so the method still returns
            // whatever view was inflated.
            Utilities.showAlertDialog(context, er.getMessage());
        }

        return _v;
    }

    /**
     * Has no try block of its own, so a failure here is reported by the catch in onCreateView.
     */
    private void init(View _v) {
        ivDateDetail = (ImageView) _v.findViewById(R.id.ivDateDetail);
        etDateDetail = (EditText) _v.findViewById(R.id.etDateDetail);
        ivSearchDetail = (ImageButton) _v.findViewById(R.id.ivSearchDetail);
        cvInfo = (CardView) _v.findViewById(R.id.cvInfo);
        cvRecharge = (CardView) _v.findViewById(R.id.cvRecharge);
        tvDateSearch = (TextView) _v.findViewById(R.id.tvDateSearch);
        tvTotalVenta = (TextView) _v.findViewById(R.id.tvTotalVenta);
        tvSearchRecharge = (TextView) _v.findViewById(R.id.tvSearchRecharge);
        rvInfoLoterias = (RecyclerView) _v.findViewById(R.id.rvInfoLoterias);
        rvInfoRecargas = (RecyclerView) _v.findViewById(R.id.rvInfoRecargas);
        rvInfoFacturas = (RecyclerView) _v.findViewById(R.id.rvInfoFacturas);
        rvInfoPremios = (RecyclerView) _v.findViewById(R.id.rvInfoPremios);
        tvHourTitle = (TextView) _v.findViewById(R.id.tvHourTitle);
        tvHour = (TextView) _v.findViewById(R.id.tvHour);
        tvNumberTitle = (TextView) _v.findViewById(R.id.tvNumberTitle);
        tvNumber = (TextView) _v.findViewById(R.id.tvNumber);
        tvValueTitle = (TextView) _v.findViewById(R.id.tvValueTitle);
        tvValue = (TextView) _v.findViewById(R.id.tvValue);
        // One handler instance serves both listeners below and receives this fragment, giving it
        // access to the public fields.
        DetailSaleHandler miSearchHandler = new DetailSaleHandler(this);

        // Clicks on the date icon and on the search button both go to the same handler.
        ivDateDetail.setOnClickListener(miSearchHandler);
        ivSearchDetail.setOnClickListener(miSearchHandler);

    }

}
