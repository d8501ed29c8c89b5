/*
 * The yes-or-no rights a user has for working with one document type, including picking.
 */
package pl.com.ixvovo.xmag_common.dao;

public interface DocTypeAuth {
	boolean canCreateDocument();
	boolean canPick();
	boolean canAddPositionsOnPicking();
	boolean canExeedTargetQuantity();
	boolean canViewAvailability();
	boolean canPickWithoutScanning();
	boolean canSendUnfinishedPicking();
}
