package pl.zennonex.xmag.activity;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.view.DocumentTypeMenuEntry;

/**
 * Sales document-type menu. Each type id is passed to the entry and to both handlers, and must
 * match in all three. Rows appear in the order they are added.
 */
public class ActivityMenuSprzedaz
    extends ActivityDocumentTypeMenu
{
    @Override
    protected List<DocumentTypeMenuEntry> getMenuEntries(ViewGroup container)
    {
        List<DocumentTypeMenuEntry> entries = new ArrayList<>();
        entries.add(new DocumentTypeMenuEntry(this.getLayoutInflater(), container, -2, "Faktura sprzedaży", true,
                v -> openDocumentCreateForm(-2),
                v -> openDocumentList(-2)));

        entries.add(new DocumentTypeMenuEntry(this.getLayoutInflater(), container, -8, "Zamówienie od klienta", true,
                v -> openDocumentCreateForm(-8),
                v -> openDocumentList(-8)));

        entries.add(new DocumentTypeMenuEntry(this.getLayoutInflater(), container, -16, "Paragon imienny", true,
                v -> openDocumentCreateForm(-16),
                v -> openDocumentList(-16)));

        return entries;
    }
}
