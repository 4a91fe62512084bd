package tol.utils;

/**
 * Gives fresh ids to the id fields of the Editor's property form (EditorIdField). Global object
 * ids are 1000 and up and must be free in every zone; the others only within the edited zone.
 */
public interface IdGiver {
	int getNewEntryId();

	int getNewObjectId();

	int getNewGlobalObjectId();

	int getNewCameraId();
}
