/*
 * Screen for trying out the barcode scanner. While the screen is resumed, it registers a listener
 * with the host activity. Each scan shows the barcode, its length and one line per character
 * giving its position, the character and its hex code. The host activity must implement
 * IChangeScannerListener, because onResume and onPause cast it. The listener is set in onResume
 * and removed in onPause, so scans reach this screen only while it is in the foreground.
 */
package pl.zennonex.xmag.prefs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.fragment.BaseFragment;
import pl.zennonex.xmag.scanner.BarcodeScannerListener;

public class FragmentScannerTest extends BaseFragment {


    public interface IChangeScannerListener {
        void setScannerListener(BarcodeScannerListener scanner);
        void unsetScannerListener();
    }

    TextView mTvBarcode, mTvBarcodeLength, mTvBarcodeDetails;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_scanner_test, container, false);

        mTvBarcode = (TextView) v.findViewById(R.id.tv_barcode);
        mTvBarcodeLength = (TextView) v.findViewById(R.id.tv_barcode_length);
        mTvBarcodeDetails = (TextView) v.findViewById(R.id.tv_barcode_details);

        Toast.makeText(getActivity(), R.string.please_use_scanner, Toast.LENGTH_SHORT).show();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((IChangeScannerListener) getActivity()).setScannerListener(mScanner);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((IChangeScannerListener) getActivity()).unsetScannerListener();
    }

    /**
     * Writes to the text views found in onCreateView, so scans are expected only after the view
     * exists.
     */
    private BarcodeScannerListener mScanner = info -> {
        String barcode = info.getBarcode();
        mTvBarcode.setText(barcode);
        mTvBarcodeLength.setText(String.valueOf(barcode.length()));
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (char c : barcode.toCharArray()) {
            i++;
            // Positions count from 1; "A1" gives #1: "A" (0x0041) and #2: "1" (0x0031).
            sb.append(String.format("#%d: \"%c\" (0x%04x)\n", i, c, (int) c));
        }

        mTvBarcodeDetails.setText(sb.toString());
    };
}
