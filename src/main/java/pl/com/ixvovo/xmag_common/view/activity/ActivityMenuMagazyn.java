/*
 * Supplies the warehouse document entries for the type menu. Which numeric type codes are used
 * depends on the entity's ERP type. Each entry carries its type code, which the base class uses
 * for counting and which the entry's click handlers pass to the create or list screens.
 */
package pl.com.ixvovo.xmag_common.view.activity;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.dataobject.db.AbsDocument;
import pl.com.ixvovo.xmag_common.view.DocumentTypeMenuEntry;

public class ActivityMenuMagazyn extends ActivityDocumentTypeMenu {
    @Override
    protected List<DocumentTypeMenuEntry> getMenuEntries(ViewGroup containerLayout) {
        List<DocumentTypeMenuEntry> menuEntries = new ArrayList<>();

        if (mPodmiot.getErpType() == 3) {
            menuEntries.add(new DocumentTypeMenuEntry(getLayoutInflater(),
                    containerLayout,
                    309,
                    "Zamówienie do dostawcy",
                    true,
                    view -> openDocumentCreateForm(309),
                    view -> openDocumentList(309)));

            menuEntries.add(new DocumentTypeMenuEntry(getLayoutInflater(),
                    containerLayout,
                    301,
                    "Faktura zakupu",
                    true,
                    view -> openDocumentCreateForm(301),
                    view -> openDocumentList(301)));

            menuEntries.add(new DocumentTypeMenuEntry(getLayoutInflater(),
                    containerLayout,
                    307,
                    "Przyjęcie zewnętrzne",
                    true,
                    view -> openDocumentCreateForm(307),
                    view -> openDocumentList(307)));

            menuEntries.add(new DocumentTypeMenuEntry(getLayoutInflater(),
                    containerLayout,
                    303,
                    "Przyjęcie wewnętrzne",
                    true,
                    view -> openDocumentCreateForm(303),
                    view -> openDocumentList(303)));

            menuEntries.add(new DocumentTypeMenuEntry(getLayoutInflater(),
                    containerLayout,
                    306,
                    "Wydanie zewnętrzne",
                    true,
                    view -> openDocumentCreateForm(306),
                    view -> openDocumentList(306)));

            menuEntries.add(new DocumentTypeMenuEntry(getLayoutInflater(),
                    containerLayout,
                    304,
                    "Rozchód wewnętrzny",
                    true,
                    view -> openDocumentCreateForm(304),
                    view -> openDocumentList(304)));

            menuEntries.add(new DocumentTypeMenuEntry(getLayoutInflater(),
                    containerLayout,
                    312,
                    "Przesunięcie międzymagazynowe",
                    true,
                    view -> openDocumentCreateForm(312),
                    view -> openDocumentList(312)));

            // For this type, both handlers open the document list, so no direct create form is
            // offered.
            menuEntries.add(new DocumentTypeMenuEntry(getLayoutInflater(),
                    containerLayout,
                    311,
                    "Arkusz inwentaryzacyjny",
                    true,
                    view -> openDocumentList(311),
                    view -> openDocumentList(311)));

            // The create handler passes the string create_new_document to openDocumentList instead
            // of calling openDocumentCreateForm.
            menuEntries.add(new DocumentTypeMenuEntry(getLayoutInflater(),
                    containerLayout,
                    100000,
                    "Arkusz inwentaryzacyjny pomocniczy",
                    true,
                    view -> openDocumentList(100000, "create_new_document"),
                    view -> openDocumentList(100000)));
        } else {
            // This branch covers every ERP type other than 3, including 2, which gets one more
            // entry further down.
            menuEntries.add(new DocumentTypeMenuEntry(getLayoutInflater(),
                    containerLayout,
                    -7,
                    "Zamówienie do dostawcy",
                    true,
                    view -> openDocumentCreateForm(-7),
                    view -> openDocumentList(-7)));

            menuEntries.add(new DocumentTypeMenuEntry(getLayoutInflater(),
                    containerLayout,
                    -1,
                    "Faktura zakupu",
                    true,
                    view -> openDocumentCreateForm(-1),
                    view -> openDocumentList(-1)));

            menuEntries.add(new DocumentTypeMenuEntry(getLayoutInflater(),
                    containerLayout,
                    -3,
                    "Przyjęcie zewnętrzne",
                    true,
                    view -> openDocumentCreateForm(-3),
                    view -> openDocumentList(-3)));

            menuEntries.add(new DocumentTypeMenuEntry(getLayoutInflater(),
                    containerLayout,
                    -5,
                    "Przyjęcie wewnętrzne",
                    true,
                    view -> openDocumentCreateForm(-5),
                    view -> openDocumentList(-5)));

            menuEntries.add(new DocumentTypeMenuEntry(getLayoutInflater(),
                    containerLayout,
                    -4,
                    "Wydanie zewnętrzne",
                    true,
                    view -> openDocumentCreateForm(-4),
                    view -> openDocumentList(-4)));

            // This entry, with its own code, exists only in this branch and has no counterpart
            // when the ERP type is 3.
            menuEntries.add(new DocumentTypeMenuEntry(getLayoutInflater(),
                    containerLayout,
                    -45,
                    "Wydanie zewnętrzne z VAT",
                    true,
                    view -> openDocumentCreateForm(-45),
                    view -> openDocumentList(-45)));

            menuEntries.add(new DocumentTypeMenuEntry(getLayoutInflater(),
                    containerLayout,
                    -6,
                    "Rozchód wewnętrzny",
                    true,
                    view -> openDocumentCreateForm(-6),
                    view -> openDocumentList(-6)));

            menuEntries.add(new DocumentTypeMenuEntry(getLayoutInflater(),
                    containerLayout,
                    -27,
                    "Przesunięcie międzymagazynowe",
                    true,
                    view -> openDocumentCreateForm(-27),
                    view -> openDocumentList(-27)));

            menuEntries.add(new DocumentTypeMenuEntry(getLayoutInflater(),
                    containerLayout,
                    -25,
                    "Inwentaryzacja",
                    true,
                    view -> openDocumentCreateForm(-25),
                    view -> openDocumentList(-25)));

            // Added only when getErpType returns 2, after the shared entries.
            if (mPodmiot.getErpType() == 2) {
                menuEntries.add(new DocumentTypeMenuEntry(getLayoutInflater(),
                        containerLayout,
                        1,
                        "Spis inwentaryzacyjny",
                        true,
                        view -> openDocumentCreateForm(1),
                        view -> openDocumentList(1)));
            }

            // Added only when the entity reports support for article ingredients, using the
            // AbsDocument constant as its type code.
            if (mPodmiot.supportsArticleIngredients()) {
                menuEntries.add(new DocumentTypeMenuEntry(getLayoutInflater(),
                        containerLayout,
                        AbsDocument.TYP_DOK_COR_PLUS,
                        "Montaż zestawu",
                        true,
                        view -> openDocumentCreateForm(AbsDocument.TYP_DOK_COR_PLUS),
                        view -> openDocumentList(AbsDocument.TYP_DOK_COR_PLUS)));
            }
        }

        // The returned order is the insertion order above, and setDocumentTypesCount updates the
        // entries in that order.
        return menuEntries;
    }
}
