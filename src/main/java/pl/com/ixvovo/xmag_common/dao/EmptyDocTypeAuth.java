/*
 * Implements DocTypeAuth by denying every permission, shared through one lazily created instance.
 */
package pl.com.ixvovo.xmag_common.dao;

public class EmptyDocTypeAuth implements DocTypeAuth {
    private static DocTypeAuth instance;

    /**
     * Creates the instance on first call and then returns the same object.
     */
    public static DocTypeAuth getInstance() {
        if (instance == null) {
            instance = new EmptyDocTypeAuth();
        }

        return instance;
    }

    /**
     * Every permission method here returns false, so callers given this object allow no document
     * action.
     */
    @Override
    public boolean canCreateDocument() {
        return false;
    }

    @Override
    public boolean canPick() {
        return false;
    }

    @Override
    public boolean canExeedTargetQuantity() {
        return false;
    }

    @Override
    public boolean canViewAvailability() {
        return false;
    }

    @Override
    public boolean canSendUnfinishedPicking() {
        return false;
    }

    @Override
    public boolean canPickWithoutScanning() {
        return false;
    }

    @Override
    public boolean canAddPositionsOnPicking() {
        return false;
    }

}
