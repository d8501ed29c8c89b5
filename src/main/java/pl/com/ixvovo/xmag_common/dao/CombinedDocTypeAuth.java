/*
 * Combines several document-type permission sets into one. A check passes only when every wrapped
 * DocTypeAuth passes it, and the loop stops at the first refusal. With no wrapped objects, every
 * check returns true.
 */
package pl.com.ixvovo.xmag_common.dao;

public class CombinedDocTypeAuth implements DocTypeAuth {
	private DocTypeAuth[] documentTypes;
	
	public CombinedDocTypeAuth(DocTypeAuth... documentTypes) {
		this.documentTypes = documentTypes;
	}

	@Override
	public boolean canCreateDocument() {
		for (DocTypeAuth docType : documentTypes) {
			// Example: wrapping one set that allows picking and one that does not makes canPick
			// false, so a combined document gets only the rights that all its parts share.
			if (!docType.canCreateDocument())
				return false;
		}
		return true;
	}

	@Override
	public boolean canPick() {
		for (DocTypeAuth docType : documentTypes) {
			if (!docType.canPick())
				return false;
		}
		return true;
	}

	@Override
	public boolean canAddPositionsOnPicking() {
		for (DocTypeAuth docType : documentTypes) {
			if (!docType.canAddPositionsOnPicking())
				return false;
		}
		return true;
	}

	@Override
	public boolean canExeedTargetQuantity() {
		for (DocTypeAuth docType : documentTypes) {
			if (!docType.canExeedTargetQuantity())
				return false;
		}
		return true;
	}

	@Override
	public boolean canViewAvailability() {
		for (DocTypeAuth docType : documentTypes) {
			if (!docType.canViewAvailability())
				return false;
		}
		return true;
	}

	@Override
	public boolean canPickWithoutScanning() {
		for (DocTypeAuth docType : documentTypes) {
			if (!docType.canPickWithoutScanning())
				return false;
		}
		return true;
	}

	@Override
	public boolean canSendUnfinishedPicking() {
		for (DocTypeAuth docType : documentTypes) {
			if (!docType.canSendUnfinishedPicking())
				return false;
		}
		return true;
	}
	
}
