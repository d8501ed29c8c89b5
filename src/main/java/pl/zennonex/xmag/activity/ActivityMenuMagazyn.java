/*
 * Builds the document-type entries for a warehouse menu screen, which the base
 * ActivityDocumentTypeMenu requests through getMenuEntries along with the container to inflate
 * into. Each entry pairs a numeric type id and a label with two click handlers for that same id:
 * one opens a create form and one opens the document list. Nine entries are always added, and two
 * more depend on what the current entity in mPodmiot supports.
 */
package pl.zennonex.xmag.activity;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.view.DocumentTypeMenuEntry;

public class ActivityMenuMagazyn
		extends ActivityDocumentTypeMenu
{
	@Override
	protected List<DocumentTypeMenuEntry> getMenuEntries(ViewGroup container)
	{
		List<DocumentTypeMenuEntry> entries = new ArrayList<>();
		// Each entry repeats its id three times: in the entry, in the create handler and in the
		// list handler. When changing or adding a type, keep all three equal, or the buttons will
		// open a different type than the label shows.
		entries.add(new DocumentTypeMenuEntry(this.getLayoutInflater(), container, -7, "Zamówienie do dostawcy", true,
				v -> openDocumentCreateForm(-7),
				v -> openDocumentList(-7)));

		entries.add(new DocumentTypeMenuEntry(this.getLayoutInflater(), container, -1, "Faktura zakupu", true,
				v -> openDocumentCreateForm(-1),
				v -> openDocumentList(-1)));

		entries.add(new DocumentTypeMenuEntry(this.getLayoutInflater(), container, -3, "Przyjęcie zewnętrzne", true,
				v -> openDocumentCreateForm(-3),
				v -> openDocumentList(-3)));

		entries.add(new DocumentTypeMenuEntry(this.getLayoutInflater(), container, -5, "Przyjęcie wewnętrzne", true,
				v -> openDocumentCreateForm(-5),
				v -> openDocumentList(-5)));

		entries.add(new DocumentTypeMenuEntry(this.getLayoutInflater(), container, -4, "Wydanie zewnętrzne", true,
				v -> openDocumentCreateForm(-4),
				v -> openDocumentList(-4)));

		entries.add(new DocumentTypeMenuEntry(this.getLayoutInflater(), container, -45, "Wydanie zewnętrzne z VAT", true,
				v -> openDocumentCreateForm(-45),
				v -> openDocumentList(-45)));

		entries.add(new DocumentTypeMenuEntry(this.getLayoutInflater(), container, -6, "Rozchód wewnętrzny", true,
				v -> openDocumentCreateForm(-6),
				v -> openDocumentList(-6)));

		entries.add(new DocumentTypeMenuEntry(this.getLayoutInflater(), container, -27, "Przesunięcie międzymagazynowe", true,
				v -> openDocumentCreateForm(-27),
				v -> openDocumentList(-27)));

		entries.add(new DocumentTypeMenuEntry(this.getLayoutInflater(), container, -25, "Inwentaryzacja", true,
				v -> openDocumentCreateForm(-25),
				v -> openDocumentList(-25)));

		// This entry is added only when mPodmiot reports an ERP type of 2; for any other value it
		// is left out.
		if(mPodmiot.getErpType() == 2)
		{
			entries.add(new DocumentTypeMenuEntry(this.getLayoutInflater(), container, 1, "Spis inwentaryzacyjny", true,
					v -> openDocumentCreateForm(1),
					v -> openDocumentList(1)));
		}

		// This entry is added only when supportsArticleIngredients() is true. Because these two
		// checks run in this order, the conditional entries always follow the nine fixed ones.
		if(mPodmiot.supportsArticleIngredients())
		{
			entries.add(new DocumentTypeMenuEntry(this.getLayoutInflater(), container, -999000001, "Montaż zestawu", true,
					v -> openDocumentCreateForm(-999000001),
					v -> openDocumentList(-999000001)));
		}

		// The list keeps insertion order, and it is handed back to the base menu in that order.
		return entries;
	}
}
