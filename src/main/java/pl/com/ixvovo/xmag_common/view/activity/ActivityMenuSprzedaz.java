/*
 * Builds the document-type menu from one of two fixed sets of four entries, chosen by the entity's
 * ERP type. Type 3 gets codes 302, 320, 305 and 308; every other type gets -2, -8, -9 and -16.
 */
package pl.com.ixvovo.xmag_common.view.activity;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.view.DocumentTypeMenuEntry;

public class ActivityMenuSprzedaz extends ActivityDocumentTypeMenu
{
    /**
     * Each entry passes its code three times: to the entry, to its create action and to its list
     * action. Changing a code means editing all three.
     */
    @Override protected List<DocumentTypeMenuEntry> getMenuEntries(ViewGroup container){
        List<DocumentTypeMenuEntry> entries = new ArrayList<>();
        // mPodmiot comes from the base class; any value other than 3 falls to the second set.
        if(mPodmiot.getErpType() == 3){
            entries.add(new DocumentTypeMenuEntry(getLayoutInflater(), container, 302, "Faktura sprzeda\u017cy", true, v -> openDocumentCreateForm(302), v -> openDocumentList(302)));
            entries.add(new DocumentTypeMenuEntry(getLayoutInflater(), container, 320, "Faktura pro forma", true, v -> openDocumentCreateForm(320), v -> openDocumentList(320)));
            entries.add(new DocumentTypeMenuEntry(getLayoutInflater(), container, 305, "Paragon", true, v -> openDocumentCreateForm(305), v -> openDocumentList(305)));
            entries.add(new DocumentTypeMenuEntry(getLayoutInflater(), container, 308, "Rezerwacja odbiorcy", true, v -> openDocumentCreateForm(308), v -> openDocumentList(308)));
        }else{
            entries.add(new DocumentTypeMenuEntry(getLayoutInflater(), container, -2, "Faktura sprzeda\u017cy", true, v -> openDocumentCreateForm(-2), v -> openDocumentList(-2)));
            entries.add(new DocumentTypeMenuEntry(getLayoutInflater(), container, -8, "Zam\u00f3wienie od klienta", true, v -> openDocumentCreateForm(-8), v -> openDocumentList(-8)));
            entries.add(new DocumentTypeMenuEntry(getLayoutInflater(), container, -9, "Paragon", true, v -> openDocumentCreateForm(-9), v -> openDocumentList(-9)));
            entries.add(new DocumentTypeMenuEntry(getLayoutInflater(), container, -16, "Paragon imienny", true, v -> openDocumentCreateForm(-16), v -> openDocumentList(-16)));
        }
        return entries;
    }
}
