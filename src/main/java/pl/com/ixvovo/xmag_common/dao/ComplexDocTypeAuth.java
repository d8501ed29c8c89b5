/*
 * Plain permission record for one document type, in which each DocTypeAuth check returns its own
 * flag. The fields are package-private and are filled by code in this package, and docType is
 * matched against the requested type.
 */
package pl.com.ixvovo.xmag_common.dao;

public class ComplexDocTypeAuth implements DocTypeAuth {
	long authId;
	int docType;

	boolean create;
	boolean picking;
	boolean pickingAddPosition;
	boolean pickingExceedQuantity;
	boolean viewAvailability;
	boolean pickWithoutScanning;
	boolean sendUnfinishedPicking;
	
	ComplexDocTypeAuth() {	}
	
	@Override
	public boolean canCreateDocument() {
		return create;
	}

	@Override
	public boolean canPick() {
		return picking;
	}

	@Override
	public boolean canAddPositionsOnPicking() {
		return pickingAddPosition;
	}

	@Override
	public boolean canExeedTargetQuantity() {
		return pickingExceedQuantity;
	}

	@Override
	public boolean canViewAvailability() {
		return viewAvailability;
	}

	@Override
	public boolean canPickWithoutScanning() {
		return pickWithoutScanning;
	}

	@Override
	public boolean canSendUnfinishedPicking() {
		return sendUnfinishedPicking;
	}

}
