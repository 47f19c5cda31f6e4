package app.model2;

import java.util.Date;
import java.util.List;

public class ListContainer extends ExtendedSalesDocument {
	private Object agent2;
	private Object answer;
	private Object bank;
	private Object calculation;
	private Object category;
	private Object container;
	private Object createdBy;
	private Date documentDate;
	private Boolean locked;
	private String name;
	private String name2;
	private Object previousPhase;
	private String quantityText;
	private Boolean released;
	private Object result;
	private Object rule;
	private Object stage;
	private List<Ticket> steps;
	private NamedEntry type;
	private Long uniqueId;
	private Object workflow;

	public Object getAgent2() { return agent2; }
	public void setAgent2(Object agent2) { this.agent2 = agent2; }
	public Object getAnswer() { return answer; }
	public void setAnswer(Object answer) { this.answer = answer; }
	public Object getBank() { return bank; }
	public void setBank(Object bank) { this.bank = bank; }
	public Object getCalculation() { return calculation; }
	public void setCalculation(Object calculation) { this.calculation = calculation; }
	public Object getCategory() { return category; }
	public void setCategory(Object category) { this.category = category; }
	public Object getContainer() { return container; }
	public void setContainer(Object container) { this.container = container; }
	public Object getCreatedBy() { return createdBy; }
	public void setCreatedBy(Object createdBy) { this.createdBy = createdBy; }
	public Date getDocumentDate() { return documentDate; }
	public void setDocumentDate(Date documentDate) { this.documentDate = documentDate; }
	/** The invoice's lines (the document's items, which the editor fills and the DAO reads back). */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public List<ExpandableNode> getItemList() { return (List) getDrataNoItems(); }
	public void setItemList(List<ExpandableNode> itemList) { setDrataNoItems(itemList); }
	public Boolean getLocked() { return locked; }
	public void setLocked(Boolean locked) { this.locked = locked; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getName2() { return name2; }
	public void setName2(String name2) { this.name2 = name2; }
	public Object getPreviousPhase() { return previousPhase; }
	public void setPreviousPhase(Object previousPhase) { this.previousPhase = previousPhase; }
	public String getQuantityText() { return quantityText; }
	public void setQuantityText(String quantityText) { this.quantityText = quantityText; }
	public Boolean getReleased() { return released; }
	public void setReleased(Boolean released) { this.released = released; }
	public Object getResult() { return result; }
	public void setResult(Object result) { this.result = result; }
	public Object getRule() { return rule; }
	public void setRule(Object rule) { this.rule = rule; }
	public Object getStage() { return stage; }
	public void setStage(Object stage) { this.stage = stage; }
	public List<Ticket> getSteps() { return steps; }
	public void setSteps(List<Ticket> steps) { this.steps = steps; }
	public NamedEntry getType() { return type; }
	public void setType(NamedEntry type) { this.type = type; }
	/** The sales account (FK_SLACC_ACCOUNT); only Suggestions are put here. */
	@Override
	public Suggestion getTourActivity() { return (Suggestion) super.getTourActivity(); }
	public Long getUniqueId() { return uniqueId; }
	public void setUniqueId(Long uniqueId) { this.uniqueId = uniqueId; }
	public Object getWorkflow() { return workflow; }
	public void setWorkflow(Object workflow) { this.workflow = workflow; }
	public boolean isLocked() { return Boolean.TRUE.equals(locked); }

}
