/*
 * Callbacks that report a backup item's chosen action, and when multi-selection mode starts or
 * ends.
 */
package backup;

public interface BackupActionListener {



	public void onRestore(BackupMetadata backup);



	public void onDelete(BackupMetadata backup);



	public void onEmail(BackupMetadata backup);



	void onShare(BackupMetadata backup);



	public void onSelectionStarted();



	public void onSelectionEnded();



}
