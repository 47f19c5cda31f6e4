package app.model2;

/**
 * A customer bank account (TBL_DM_CUSTOMER_BANK_ACCOUNT): server key (kept as amount), account
 * number as code, branch name as summary, branch code as name, and its bank as type.
 */
public class SelectableItem implements app.ui.numeric.AutoCompleteItem {

	private static final long serialVersionUID = 1L;

	private Long id;
	/** SRV_PK */
	private Long amount;
	/** ACCOUNT_NUMBER */
	private String code;
	/** BRANCH_NAME */
	private String summary;
	/** BRANCH_CODE */
	private String name;
	/** FK_BANK */
	private SelectableItem3 type;
	private boolean selected;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public Long getAmount() { return amount; }
	public void setAmount(Long amount) { this.amount = amount; }
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public String getSummary() { return summary; }
	public void setSummary(String summary) { this.summary = summary; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public SelectableItem3 getType() { return type; }
	public void setType(SelectableItem3 type) { this.type = type; }

	// The names the customer DAO uses for the same columns.
	public Long getServerId() { return amount; }
	public String getAccountNumber() { return code; }
	public String getBranchName() { return summary; }
	public String getBranchCode() { return name; }
	public SelectableItem3 getBank() { return type; }
	public void setBank(SelectableItem3 bank) { this.type = bank; }

	@Override
	public Long getFirstId() { return id; }
	@Override
	public Long getSecondId() { return amount; }
	@Override
	public String getAutoCompleteCode() { return code; }
	@Override
	public String getAutoCompleteText() { return code; }
	@Override
	public String getAutoCompleteSummary() { return summary; }
	@Override
	public boolean isSelected() { return selected; }
	public void setSelected(boolean selected) { this.selected = selected; }
}
