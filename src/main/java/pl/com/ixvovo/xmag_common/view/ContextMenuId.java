/*
 * Defines integer ids for context menu items, grouped by the list they act on: document positions
 * and documents, then articles, then quantity codes, extra units, extra codes and pictures. Every
 * value differs from the others, so one id identifies one action.
 */
package pl.com.ixvovo.xmag_common.view;

public interface ContextMenuId {
    int EDIT_POSITION = 16;
    int DELETE_POSITION = 17;
    int EDIT_POSITION_QUANTITY = 18;
    int SELECT_ARTICLE = 19;
    int EDIT_QUANTITY_AND_DESCRIPTION = 20;
    int DELETE_DOCUMENT = 6;
    int RESTORE_DOCUMENT = 22;
    int PREVIEW_ARTICLE_FROM_POSITION_LIST = 23;
    int POSITION_BATCH_SPLIT = 24;
    int DOWNLOAD_POSITION_BATCH_SPLIT = 25;

    /**
     * Covers the document list actions that sit outside the position group above.
     */
    int EDIT_DOCUMENT = 4;
    int SEND_DOCUMENT = 8;

    int PREVIEW_ARTICLE_FROM_ARTICLE_LIST = 1;
    int ADD_ARTICLE_TO_DOCUMENT = 7;
    int EDIT_ARTICLE = 3;
    int DELETE_ARTICLE = 5;

    int EDIT_QTY_CODE = 12;
    int DELETE_QTY_CODE = 13;
    int EDIT_EXTRA_UNIT = 14;
    int DELETE_EXTRA_UNIT = 15;
    int EDIT_EXTRA_CODE= 10;
    int DELETE_EXTRA_CODE = 11;
    int CANCEL_PICTURE = 21;
}
