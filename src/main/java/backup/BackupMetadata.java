/*
 * Describes one backup archive: its directory, file name, user, version, creation date and crash
 * flag. serialize writes these as one comma-separated line, and the String constructor parses such
 * a line back, also accepting an older five-field form that has no version. Equality and hash code
 * depend only on the file name.
 */
package backup;

import app.model2.Identifiable;
import app.util.DateTimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BackupMetadata implements Identifiable {

	private static final long serialVersionUID = 712361623789160L;



	private String directory;

	private String fileName;

	private String user;

	private String version;

	private Date date;

	private boolean crashed;



	public BackupMetadata() {

	}




	public String getFileName() {

		return fileName;

	}



	@Override

	public boolean equals(final Object obj) {

		if (this == obj) {

			return true;

		}

		if (obj == null) {

			return false;

		}

		if (getClass() != obj.getClass()) {

			return false;

		}

		final BackupMetadata other = (BackupMetadata) obj;

		// Two instances with null file names count as equal, which matches hashCode returning 0
		// for a null name.
		if (fileName == null) {

			if (other.fileName != null) {

				return false;

			}

		} else if (!fileName.equals(other.fileName)) {

			return false;

		}

		return true;

	}



	@Override

	public int hashCode() {

		return fileName == null ? 0 : fileName.hashCode();

	}



	public String getVersion() {

		return version;

	}



	public String getUser() {

		return user;

	}



	/**
	 * Both ids are null, so instances are told apart only by file name through equals.
	 */
	@Override

	public Long getFirstId() {

		return null;

	}



	@Override

	public Long getSecondId() {

		return null;

	}



	public Date getDate() {

		return date;

	}



	public void setDate(final Date date) {

		this.date = date;

	}



	public void setFileName(final String fileName) {

		this.fileName = fileName;

	}



	public void setDirectory(final String directory) {

		this.directory = directory;

	}



	public void setVersion(final String version) {

		this.version = version;

	}



	public void setUser(final String user) {

		this.user = user;

	}



	/**
	 * Fields appear in the order directory, file name, user, version, date as yyyyMMdd-HHmmss,
	 * crashed. No value may contain a comma, because the constructor splits on every comma.
	 */
	public String serialize() {

		return String.format("%s,%s,%s,%s,%s,%s", directory, fileName, user, version,

				new SimpleDateFormat("yyyyMMdd-HHmmss").format(date), crashed);

	}



	public BackupMetadata(final String backupMetadata) {

		final String[] fields = backupMetadata.split(",");

		// A five-field line is the older form: the date is at index 3 and the crash flag at 4, and
		// version stays null. Any other length is read with six-field indexes.
		final boolean oldBackup = fields.length == 5;



		directory = fields[0];

		fileName = fields[1];

		user = fields[2];

		if (!oldBackup) {

			version = fields[3];

		}

		try {

			date = new SimpleDateFormat("yyyyMMdd-HHmmss").parse(fields[oldBackup ? 3 : 4]);

		} catch (final ParseException e) {

			// An unparseable date falls back to the current time, so the entry still loads and
			// still sorts.
			date = new Date(DateTimeUtils.getCurrentTimeMillis());

		}

		// parseBoolean gives true only for "true" in any letter case; anything else reads as not
		// crashed.
		crashed = Boolean.parseBoolean(oldBackup ? fields[4] : fields[5]);

	}



}
