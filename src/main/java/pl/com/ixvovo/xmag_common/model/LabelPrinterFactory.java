package pl.com.ixvovo.xmag_common.model;

import android.content.Context;
import android.graphics.Point;

import pl.com.ixvovo.xmag_common.dao.LabelTemplateRepository;
import pl.com.ixvovo.xmag_label_printer.LabelGenerator;
import pl.com.ixvovo.xmag_label_printer.TemplateLabelGenerator;
import pl.com.ixvovo.xmag_label_printer.datalink.BluetoothDataLink;
import pl.com.ixvovo.xmag_label_printer.datalink.IpDataLink;
import pl.com.ixvovo.xmag_label_printer.datalink.PrinterDataLink;
import pl.com.ixvovo.xmag_label_printer.epl.EplLabelGenerator;
import pl.com.ixvovo.xmag_label_printer.zpl.ZplLabelGenerator;

public class LabelPrinterFactory {

	public interface LabelSizeMm {
		String SIZE_40x40 = "1";
		String SIZE_57x41 = "2";
	}

	/**
	 * Shared by all callers. It is built once from settings and kept until
	 * deletePrinterDataLinkInstance, so later settings changes take effect only after that call.
	 */
	private static PrinterDataLink sPrinterDataLink;

	/**
	 * Returns a Generator for the given template. At the same time, is responsible for choosing between ZPL and EPL as
	 * the default templates for std. and round labels.
	 * 
	 * @param protocol One of: zpl/epl/gzpl/gepl.
	 * @param template Technical name of the template.
	 * @param context Context used to access the templates.
	 */
	public static LabelGenerator getLabelGeneratorInstance(String protocol, String template, Context context) {
		String content;
		LabelTemplateRepository templateRepository = new LabelTemplateRepository(context);

		// Built-in templates get a protocol-specific generator, and an unknown protocol yields
		// null. Any other name is read as a stored template.
		if (template.equals("xmag_price_label")
				|| template.equals("xmag_barcode_label")) {
			switch (protocol) {
				case "zpl":
				case "gzpl":
					return new ZplLabelGenerator();
				case "epl":
				case "gepl":
					return new EplLabelGenerator(context);
				default:
					return null;
			}
		}

		// If it's a user-created template, just get the content and create a generator
		content = templateRepository.getContent(template);
		return new TemplateLabelGenerator(content);
	}

	public static PrinterDataLink getPrinterDataLinkInstance(DbSettingsProvider settingsProvider) {
		// A null result is not cached, so incomplete settings are tried again on the next call.
		if (sPrinterDataLink == null) {
			sPrinterDataLink = initializePrinterDataLinkInstance(settingsProvider);
		}
		return sPrinterDataLink;
	}

	private static PrinterDataLink initializePrinterDataLinkInstance(DbSettingsProvider settingsProvider) {
		String dataLink = settingsProvider.getString("pref_printer_data_link", "ip");
		String ip = settingsProvider.getString("pref_printer_ip", "");
		int port = settingsProvider.getPrefPrinterPort();
		String mac = settingsProvider.getString("pref_printer_mac", "").toUpperCase();

		// Bluetooth needs a MAC; IP needs an address and a positive port. Otherwise no link is
		// created.
		if ("bt".equals(dataLink) && !mac.isEmpty()) {
			return new BluetoothDataLink(mac);
		} else if ("ip".equals(dataLink) && !ip.isEmpty() && port > 0) {
			return new IpDataLink(ip, port, 3000);
		}
		return null;
	}

	/**
	 * Picks the right parameters and returns a Point containing width and height (x and y) of the label in
	 * printer-specific units (dots).
	 * 
	 * @param templateSize One of the {@link LabelSizeMm} constants.
	 * @param dpi Printer resolution in dots per inch.
	 */
	public static Point getLabelSizeDots(String templateSize, int dpi) {
		Point result = null;

		switch (templateSize) {
			case LabelSizeMm.SIZE_40x40:
				// Label size in inches multiplied by the resolution
				int side = (int) (dpi * 1.496063F);
				result = new Point(side, side);
				break;
			case LabelSizeMm.SIZE_57x41:
				// Example at 203 dpi: 432 x 311 dots. An unknown size returns null.
				result = new Point((int) (2.1318898F * dpi), (int) (dpi * 1.5334646F));
				break;
		}

		return result;
	}

	public static void deletePrinterDataLinkInstance() {
		if (sPrinterDataLink != null) {
			// Disconnects before dropping the reference, so the next get builds a fresh link from
			// current settings.
			sPrinterDataLink.disconnect();
			sPrinterDataLink = null;
		}
	}

}
