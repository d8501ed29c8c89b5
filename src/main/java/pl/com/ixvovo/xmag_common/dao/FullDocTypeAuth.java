/*
 * DocTypeAuth that grants every permission, since each check it overrides returns true with no
 * condition. getInstance creates one shared instance on its first call and returns that same
 * instance afterwards, so callers never construct their own.
 */
package pl.com.ixvovo.xmag_common.dao;

public class FullDocTypeAuth implements DocTypeAuth {

    private static DocTypeAuth instance = null;

    public static DocTypeAuth getInstance() {
        if (FullDocTypeAuth.instance == null) {
            FullDocTypeAuth.instance = new FullDocTypeAuth();
        }
        return FullDocTypeAuth.instance;
    }

    @Override
    public boolean canCreateDocument() {
        return true;
    }

    @Override
    public boolean canExeedTargetQuantity() {
        return true;
    }

    @Override
    public boolean canPick() {
        return true;
    }

    @Override
    public boolean canViewAvailability() {
        return true;
    }

    @Override
    public boolean canAddPositionsOnPicking() {
        return true;
    }

    @Override
    public boolean canSendUnfinishedPicking() {
        return true;
    }

    @Override
    public boolean canPickWithoutScanning() {
        return true;
    }
}
