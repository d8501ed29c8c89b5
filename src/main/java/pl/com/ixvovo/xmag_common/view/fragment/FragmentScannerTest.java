/*
 * Displays each barcode received from the scanner: the raw text, its length, and a per-character
 * breakdown. The scanner listener is created in onActivityCreated, registered with the host
 * activity in onResume and unregistered in onPause, so barcodes arrive only while the fragment is
 * in the foreground. The host activity must implement IChangeScannerListener.
 */
package pl.com.ixvovo.xmag_common.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import pl.com.ixvovo.scanner.BarcodeScannerListener;
import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.model.BaseBarcodeScannerListener;
import pl.com.ixvovo.xmag_common.model.CommonSettingsProvider;

public class FragmentScannerTest extends BaseFragment {
    TextView mTvBarcode, mTvBarcodeLength, mTvBarcodeDetails;

    private BarcodeScannerListener mScanner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scanner_test, container, false);
        mTvBarcode = (TextView) view.findViewById(R.id.tv_barcode);
        mTvBarcodeLength = (TextView) view.findViewById(R.id.tv_barcode_length);
        mTvBarcodeDetails = (TextView) view.findViewById(R.id.tv_barcode_details);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // No listener is created when the activity is finishing.
        if (getActivity().isFinishing()) {
            return;
        }
        Toast.makeText(getActivity(), R.string.please_use_scanner, Toast.LENGTH_SHORT).show();
        // create barcode scanner listener
        mScanner = new BaseBarcodeScannerListener(new CommonSettingsProvider(getActivity())) {
            @Override
            public void onReceiveBarcode(String barcode) {
                mTvBarcode.setText(barcode);
                mTvBarcodeLength.setText(String.valueOf(barcode.length()));

                // build a string with #index - character - hex value
                StringBuilder sb = new StringBuilder();
                int idx = 0;
                for (char c : barcode.toCharArray()) {
                    // One line per character with its 1-based index, the character and its code as
                    // four hex digits; for example, "A1" yields #1: "A" (0x0041) and #2: "1"
                    // (0x0031).
                    sb.append(String.format("#%d: \"%c\" (0x%04x)\n", ++idx, c, (int) c));
                }
                mTvBarcodeDetails.setText(sb.toString());
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // register scanner
        ((IChangeScannerListener) getActivity()).setScannerListener(mScanner);
    }

    @Override
    public void onPause() {
        super.onPause();
        // unregister scanner
        ((IChangeScannerListener) getActivity()).unsetScannerListener();
    }

    /**
     * Implemented by the host activity to route scanner events to one listener at a time.
     */
    public interface IChangeScannerListener {
        void setScannerListener(BarcodeScannerListener scanner);

        void unsetScannerListener();
    }
}
