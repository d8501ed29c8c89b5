/*
 * Answers permission questions with a fixed set of grants built from three constructor flags. Two
 * DocTypeAuth objects are made once in the constructor, and getDocumentTypeAuth picks between them
 * per document type, so callers get the same instance on every call. Every price view and edit
 * check returns true.
 */
package pl.com.ixvovo.xmag_common.dao;

import pl.com.ixvovo.xmag_common.server_api.ErpConfig;

public class LegacyAuthorizations implements Authorizations {
    private final DocTypeAuth legacyDocTypeAuth;
    private final DocTypeAuth inventoryDocTypeAuth;
    private final int mErpType;

    public LegacyAuthorizations(int erpType, final boolean pickingAddPositions, final boolean pickingExceedTargetQuantity, final boolean viewAvailabilityOnInventory) {
        mErpType = erpType;
        // Used for every document type that ErpConfig.isInventory does not accept; it shares the
        // two picking flags with the inventory variant but always allows viewing availability.
        legacyDocTypeAuth = new DocTypeAuth() {
            @Override
            public boolean canAddPositionsOnPicking() {
                return pickingAddPositions;
            }

            @Override
            public boolean canExeedTargetQuantity() {
                return pickingExceedTargetQuantity;
            }

            @Override
            public boolean canCreateDocument() {
                return true;
            }

            @Override
            public boolean canPick() {
                return true;
            }

            @Override
            public boolean canPickWithoutScanning() {
                return true;
            }

            @Override
            public boolean canSendUnfinishedPicking() {
                return true;
            }

            @Override
            public boolean canViewAvailability() {
                return true;
            }
        };

        // Differs from the legacy variant only in canViewAvailability, which follows the
        // viewAvailabilityOnInventory flag; creating, picking, picking without scanning and
        // sending unfinished picking are always allowed.
        inventoryDocTypeAuth = new DocTypeAuth() {
            @Override
            public boolean canAddPositionsOnPicking() {
                return pickingAddPositions;
            }

            @Override
            public boolean canExeedTargetQuantity() {
                return pickingExceedTargetQuantity;
            }

            @Override
            public boolean canViewAvailability() {
                return viewAvailabilityOnInventory;
            }

            @Override
            public boolean canCreateDocument() {
                return true;
            }

            @Override
            public boolean canPick() {
                return true;
            }

            @Override
            public boolean canPickWithoutScanning() {
                return true;
            }

            @Override
            public boolean canSendUnfinishedPicking() {
                return true;
            }
        };
    }

    @Override
    public DocTypeAuth getDocumentTypeAuth(int documentType) {
        // The ERP type given to the constructor is passed to ErpConfig.isInventory together with
        // the document type, so the choice of variant depends on both values.
        if(ErpConfig.isInventory(mErpType, documentType)) {
            return inventoryDocTypeAuth;
        }
        return legacyDocTypeAuth;
    }

    @Override
    public boolean canViewEditPrice1() {
        return true;
    }

    @Override
    public boolean canViewEditPrice2() {
        return true;
    }

    @Override
    public boolean canViewEditPrice3() {
        return true;
    }

    @Override
    public boolean canViewPrice1() {
        return true;
    }

    @Override
    public boolean canViewPrice2() {
        return true;
    }

    @Override
    public boolean canViewPrice3() {
        return true;
    }
}
