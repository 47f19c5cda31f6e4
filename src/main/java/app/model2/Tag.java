package app.model2;

/**
 * A payer type (TBL_DM_PAYER_TYPE). The DAO stores name in CODE and code in NAME.
 */
public class Tag implements Identifiable {

	private static final long serialVersionUID = 1L;

	private Long firstId;
	private String name;
	private String code;

	@Override
	public Long getFirstId() { return firstId; }
	public void setFirstId(Long firstId) { this.firstId = firstId; }
	public Long getId() { return firstId; }
	@Override
	public Long getSecondId() { return null; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }

	@Override
	public String toString() { return name; }
}
