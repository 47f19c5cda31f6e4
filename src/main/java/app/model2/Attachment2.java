/*
 * Holds one attachment's bytes and lookups, and turns image bytes into bitmaps. The second id is
 * one field with several accessor names: getSecondId, getSecondIdValue, getServerId, getSrvPk and
 * getServerPrimaryKey all return it. getData and getContent also share one byte array.
 * getThumbnail decodes the bytes at full size and scaledThumbnail shrinks them to a bounding box;
 * both return null instead of a bitmap when none can be made. scaledThumbnail also needs mimeType
 * to be set first.
 */
package app.model2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import javax.annotation.Nullable;

import app.ui.helpers.AppUtils;
import app.ui.helpers.ImageUtils;

public class Attachment2 implements Identifiable {

    private static final long serialVersionUID = -7177565290477713039L;

    /**
     * Local key; setId and setFirstId both write it.
     */
    private Long firstId;
    /**
     * Server key, printed as srvPk by toString and written by setSecondId, setServerId and
     * setSrvPk alike.
     */
    private Long secondId;
    /**
     * Content bytes: isImage checks only that this array is non-null, and both thumbnail methods
     * decode it.
     */
    private byte[] data;
    private String name;
    /**
     * Boxed so it can be unset: isPrimary maps null to false, while getPrimary and getIsPrimary
     * return the raw value, null included.
     */
    private Boolean primary;
    /**
     * Separate from the type field below: equals and hashCode compare this one, while getType and
     * setType use the other.
     */
    private NamedEntry attachmentType;
    private NamedEntry mimeType;
    private Product2 product;
    /**
     * Both flags are boxed and stay null until setVisible or setEnabled runs, so getVisible and
     * getEnabled can return null.
     */
    private Boolean visible;
    private Boolean enabled;
    /** The attachment type lookup (FK_LKP_TYPE). */
    private NamedEntry type;
    /** Sync flags: the server changed or deleted this attachment. */
    private boolean changed;
    private boolean deleted;

    public void setFirstId(Long firstId) {
        this.firstId = firstId;
    }

    public void setPrimary(Boolean primary) {
        this.primary = primary;
    }

    public void setMimeType(NamedEntry mimeType) {
        this.mimeType = mimeType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSecondId(Long secondId) {
        this.secondId = secondId;
    }

    public NamedEntry getAttachmentType() {
        return this.attachmentType;
    }

    /**
     * Null-safe comparison of firstId, secondId, name, primary, attachmentType, mimeType and
     * product; data, visible, enabled, type, changed and deleted have no effect on equality.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // An exact class match is required, so an instance of a subclass never equals an
        // Attachment2, even with the same field values.
        if (!getClass().equals(obj.getClass()))
            return false;
        Attachment2 other = (Attachment2) obj;
        if (firstId == null) {
            if (other.firstId != null)
                return false;
        } else if (!firstId.equals(other.firstId))
            return false;
        if (secondId == null) {
            if (other.secondId != null)
                return false;
        } else if (!secondId.equals(other.secondId))
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (primary == null) {
            if (other.primary != null)
                return false;
        } else if (!primary.equals(other.primary))
            return false;
        if (attachmentType == null) {
            if (other.attachmentType != null)
                return false;
        } else if (!attachmentType.equals(other.attachmentType))
            return false;
        if (mimeType == null) {
            if (other.mimeType != null)
                return false;
        } else if (!mimeType.equals(other.mimeType))
            return false;
        if (product == null) {
            if (other.product != null)
                return false;
        } else if (!product.equals(other.product))
            return false;
        return true;
    }

    @Nullable
    public Bitmap getThumbnail() {
        Bitmap bitmap = null;
        // Returns null when mimeType or data is missing or the mime type is not an image type;
        // decodeByteArray itself returns null for bytes it cannot decode.
        if (mimeType != null) {
            if (data != null && AppUtils.isImageMimeType(mimeType.getName())) {
                // Default options decode the image at full size, so the bitmap costs the full
                // pixel memory of the image.
                final BitmapFactory.Options options = new BitmapFactory.Options();
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            }
        }
        return bitmap;
    }

    public byte[] getData() {
        return this.data;
    }

    @Override
    public Long getFirstId() {
        return this.firstId;
    }

    @Override
    public Long getSecondId() {
        return this.secondId;
    }

    /**
     * Folds the same seven fields as equals, in the same order, as result = 31 * result + h, with
     * a null field counting as 0; with every field null the result is 31^7 wrapped to int,
     * 1742810335.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((firstId == null) ? 0 : firstId.hashCode());
        result = prime * result + ((secondId == null) ? 0 : secondId.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((primary == null) ? 0 : primary.hashCode());
        result = prime * result + ((attachmentType == null) ? 0 : attachmentType.hashCode());
        result = prime * result + ((mimeType == null) ? 0 : mimeType.hashCode());
        result = prime * result + ((product == null) ? 0 : product.hashCode());
        return result;
    }

    public Boolean getPrimary() {
        return this.primary;
    }

    public NamedEntry getMimeType() {
        return this.mimeType;
    }

    public java.lang.String getName() {
        return this.name;
    }

    /**
     * mimeType must be set before this is called, because its name is read before any check; for a
     * non-image mime type the result is null.
     */
    public Bitmap scaledThumbnail(final int width, final int height) {
        Bitmap bitmap = null;

        if (AppUtils.isImageMimeType(this.mimeType.getName())) {
            try {
                final Bitmap decoded = ImageUtils.bytesToBitmap(data);
                // Scale only if bitmap exceeds desired dimensions
                bitmap = ImageUtils.bitmapExceedsDimensions(decoded, width, height)
                        ? ImageUtils.scaleToFit(decoded, width, height, false)
                        : decoded;
            } catch (final OutOfMemoryError oome) {
                // Not enough memory for the image: no thumbnail
            }
        }

        // Still null here when the type is not an image or decoding ran out of memory.
        return bitmap;
    }

    public Long getSecondIdValue() {
        return this.secondId;
    }

    public Boolean getEnabled() {
        return this.enabled;
    }

    public Boolean getVisible() {
        return this.visible;
    }

    @Override
    public java.lang.String toString() {
        // Labels secondId as srvPk and primary as isPrimary; the content bytes are left out, so
        // the length of the text does not depend on the attachment's size.
        return "[id = " + firstId + ", srvPk = " + secondId + ", name = " + name + ", isPrimary = "
                + primary + ", attachmentType = " + attachmentType + ", mimeType = " + mimeType
                + ", product = " + product + "]";
    }

    public void setAttachmentType(NamedEntry attachmentType) {
        this.attachmentType = attachmentType;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

	public void setId(Long id) {
		this.firstId = id;
	}

	/** The attachment's content (the image bytes). */
	public byte[] getContent() {
		return data;
	}

	public void setContent(byte[] content) {
		this.data = content;
	}

	/** An attachment with content is shown as an image. */
	public boolean isImage() {
		// Unlike getThumbnail, this ignores mimeType, so any non-null bytes count, even bytes that
		// would not decode.
		return data != null;
	}

	public Boolean getIsPrimary() {
		return primary;
	}

	public boolean isPrimary() {
		// A null or FALSE primary both give false.
		return Boolean.TRUE.equals(primary);
	}

	/** The server's key of the attachment. */
	public Long getServerId() {
		return secondId;
	}

	public void setServerId(Long serverId) {
		this.secondId = serverId;
	}

	public Long getSrvPk() {
		return secondId;
	}

	public void setSrvPk(Long srvPk) {
		this.secondId = srvPk;
	}

	public Long getServerPrimaryKey() {
		return secondId;
	}

	public NamedEntry getType() {
		return type;
	}

	public void setType(NamedEntry type) {
		this.type = type;
	}

	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
}
