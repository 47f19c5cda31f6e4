package app.model2;

/**
 * A text record, such as a warning message (TBL_DM_WARNING_MESSAGE).
 */
public class TextValue implements Identifiable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String text;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getText() { return text; }
	public void setText(String text) { this.text = text; }
	public Long getFirstId() { return id; }
	public Long getSecondId() { return null; }
}
