/*
 * Prints a label for one article. printArticle first requests the Bluetooth connect permission
 * when the printer link is "bt" on Android 12 or later and stops there; otherwise it opens
 * DialogLabelSettings prefilled with the saved template, size and margin. On confirmation the
 * chosen values are saved, LabelSettings is built from them and the printer type, and
 * TaskPrintArticle runs with a generator and data link from LabelPrinterFactory. The template list
 * is the two built-in templates followed by the files from LabelTemplateRepository.
 */
package pl.com.ixvovo.xmag_common.presenter;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.CechyDao;
import pl.com.ixvovo.xmag_common.dao.LabelTemplateRepository;
import pl.com.ixvovo.xmag_common.dataobject.db.CechaTowaru;
import pl.com.ixvovo.xmag_common.dataobject.db.Towar;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.model.LabelPrinterFactory;
import pl.com.ixvovo.xmag_common.model.LabelTemplate;
import pl.com.ixvovo.xmag_common.model.MessageDisplay;
import pl.com.ixvovo.xmag_common.model.SpinnerItem;
import pl.com.ixvovo.xmag_common.model.asynctask.TaskPrintArticle;
import pl.com.ixvovo.xmag_common.view.dialog.DialogLabelSettings;
import pl.com.ixvovo.xmag_label_printer.LabelSettings;
import pl.com.ixvovo.xmag_label_printer.datalink.PrinterDataLink;

/**
 * Print article label operation
 */
public class PrintArticle {

    /**
     * Passed to requestPermissions with request code 0.
     */
    private static final String[] BLUETOOTH_PERMISSION_ARRAY = {Manifest.permission.BLUETOOTH_CONNECT};

    protected final DbSettingsProvider mDbSettingsProvider;

    protected final AppCompatActivity mContext;

    /**
     * Display names, paired by index with mPrinterLabelSizesValues.
     */
    private final String[] mPrinterLabelSizes;

    /**
     * Values paired by index with mPrinterLabelSizes; the loop in printArticle stops at the
     * shorter array, so extra entries in the longer one are dropped.
     */
    private final String[] mPrinterLabelSizesValues;

    private final LabelTemplateRepository mLabelRepository;
    protected final SQLiteDatabase mDb;

    protected final List<CechaTowaru> mCechy;

    protected final MessageDisplay mMessageDisplay;



    public PrintArticle(AppCompatActivity context, DbSettingsProvider dbSettingsProvider
            , SQLiteDatabase db, MessageDisplay msg
    ) {
        mMessageDisplay = msg;
        mContext = context;
        mDb = db;
        mPrinterLabelSizes = mContext.getResources().getStringArray(R.array.printer_label_sizes);
        mPrinterLabelSizesValues = mContext.getResources().getStringArray(R.array.printer_label_sizes_values);
        mLabelRepository = new LabelTemplateRepository(context);

        mDbSettingsProvider = dbSettingsProvider;

        // Read once here and handed to every print task, so later database changes are not seen by
        // this instance.
        mCechy = new CechyDao().findAll(mDb);
    }

    public void printArticle(Towar article) {
        // Defaults to "ip" when nothing is set, which never triggers the permission check.
        final String printerConnType = mDbSettingsProvider.getString("pref_printer_data_link", "ip");
        if (printerConnType.equals("bt")
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && ActivityCompat.checkSelfPermission(mContext
                , Manifest.permission.BLUETOOTH_CONNECT)
                != PackageManager.PERMISSION_GRANTED) {
            // This call ends after the request; the dialog opens only on a later call made once
            // the permission is granted.
            ActivityCompat.requestPermissions(mContext, BLUETOOTH_PERMISSION_ARRAY, 0);
            return;
        }

        String currentLabelTemplate = mDbSettingsProvider.getLabelTemplate();
        Point labelMargin = mDbSettingsProvider.getLabelMargin();
        String labelSize = mDbSettingsProvider.getLabelSize();
        List<LabelTemplate> labels = getLabelTemplates();
        List<SpinnerItem> labelSizes = new ArrayList<>();
        for (int i = 0; i < mPrinterLabelSizes.length && i < mPrinterLabelSizesValues.length; i++) {
            labelSizes.add(new SpinnerItem(mPrinterLabelSizes[i], mPrinterLabelSizesValues[i]));
        }
        DialogLabelSettings dialogLabelSettings = new DialogLabelSettings(labels, labelSizes);
        dialogLabelSettings.show(mContext, 1, currentLabelTemplate, labelSize,
                labelMargin.x, labelMargin.y,
                (labelNumber, labelTemplate, labelSizeName, paddingLeftPx, paddingTopPx, saveAsDefaults) -> {
                    // The chosen template, margin and size are stored on every confirmation,
                    // whatever saveAsDefaults says; that flag goes to the task instead.
                    mDbSettingsProvider.setLabelTemplate(labelTemplate);
                    mDbSettingsProvider.setLabelMargin(paddingLeftPx, paddingTopPx);
                    mDbSettingsProvider.setLabelSize(labelSizeName);

                    int resolution = mDbSettingsProvider.getPrefResolution();
                    // Pixel size depends on both the size name and the resolution setting.
                    Point labelSizeInPixels = LabelPrinterFactory.getLabelSizeDots(labelSizeName, resolution);

                    String printerType = mDbSettingsProvider.getString("pref_printer_type", "zpl");
                    // Tax data is printed only for the "gzpl" and "gepl" printer types. The
                    // default type "zpl" omits it.
                    boolean showTaxData = printerType.equals("gzpl") || printerType.equals("gepl");
                    LabelSettings printLabelSettings = new LabelSettings(labelNumber, labelTemplate,
                            paddingLeftPx, paddingTopPx, labelSizeInPixels.x, labelSizeInPixels.y
                            , showTaxData, resolution, false);

                    PrinterDataLink printerDataLink = LabelPrinterFactory.getPrinterDataLinkInstance(mDbSettingsProvider);
                    // Without a usable data link, an error message is shown and nothing is
                    // printed.
                    if (printerDataLink == null) {
                        mMessageDisplay.showMessage(mContext.getString(R.string.error)
                                , mContext.getString(R.string.err_incorrect_printer_conn_settings)
                                , null);
                    } else {
                        TaskPrintArticle task = new TaskPrintArticle(mContext, printLabelSettings,
                                LabelPrinterFactory.getLabelGeneratorInstance(printerType
                                        , printLabelSettings.labelTemplate, mContext),
                                printerDataLink, mCechy, saveAsDefaults
                        );
                        task.execute(article);
                    }
                });
    }

    /**
     * Returns labels templates provided by application and defined by user
     */
    private List<LabelTemplate> getLabelTemplates() {
        // Built-in templates come first, so they are listed before the user's files.
        List<LabelTemplate> templates = new ArrayList<>();
        templates.addAll(getBuiltinTemplates());
        templates.addAll(getUserTemplates());
        return templates;
    }

    private List<LabelTemplate> getBuiltinTemplates() {
        List<LabelTemplate> list = new ArrayList<>();
        list.add(new LabelTemplate("Wyróżniona cena", "xmag_price_label", false));
        list.add(new LabelTemplate("Wyróżniony kod", "xmag_barcode_label", false));
        return list;
    }

    private List<LabelTemplate> getUserTemplates() {
        List<LabelTemplate> list = new ArrayList<>();
        List<String> filenames = mLabelRepository.getFileNames();
        for (String filename : filenames) {
            // TODO labelTemplate nie powinien zawieac rozszerzenia .txt
            list.add(new LabelTemplate(filename.replaceAll("\\.txt$",""), filename, true));
        }
        return list;
    }
}
