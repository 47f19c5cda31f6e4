package app.model2;

/**
 * A plant (storage centre) as the stock and inventory services hand it out: the plant row of
 * Document4 (CODE as title, NAME as subtitle, SRV_PK as second id).
 */
public class Plan extends Document4 {

	private static final long serialVersionUID = 1L;

	public void setId(Long id) { setFirstId(id); }

	/** The plant's server key. */
	public Long getParentId() { return getSecondId(); }
	public void setParentId(Long parentId) { setSecondId(parentId); }
	/** The server key, as the DAOs look the plant up by it (Document4 keeps it under parentId, which setParentId here doesn't set). */
	@Override
	public Long getSrvPk() { return getSecondId(); }
}
