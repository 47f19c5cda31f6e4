package app.model2;

import com.sg.norsalor.data.UserData;

import com.sg.norsalor.data.MainBrokerData;

import java.io.Serializable;

/**
 * The header a quick document's form fragment fills (OrderAndPelriVoRequestFormFragment): the
 * customer, the chosen role (meta), contract (item type), seller (user, read back as the channel),
 * receiver account (rule), sales area (status), plant (question), store (section), payment
 * agreement (layout), sales type (workflow), delivery (calculation), document item (category) and
 * the two texts (name, title). The host turns it into the order and the return permit request.
 */
public class FormContext implements Serializable {
	private Customer2 customer;
	private CodeRef meta;
	private NamedEntry itemType;
	private UserData user;
	private Suggestion rule;
	private ContactLink status;
	private Document4 question;
	private FormSection section;
	private Profile layout;
	private SalesArea2 workflow;
	private Order2 calculation;
	private Settings2 category;
	private String name;
	private String title;
	private MainBrokerData mainBroker;

	public Customer2 getCustomer() { return customer; }
	public void setCustomer(Customer2 customer) { this.customer = customer; }
	/** The customer, under the name the item dialog reads it by. */
	public Customer2 getAnswer() { return customer; }
	public CodeRef getMeta() { return meta; }
	public void setMeta(CodeRef meta) { this.meta = meta; }
	public NamedEntry getItemType() { return itemType; }
	public void setItemType(NamedEntry itemType) { this.itemType = itemType; }
	public UserData getUser() { return user; }
	public void setUser(UserData user) { this.user = user; }
	/** The seller chosen on the form: contracts and receiver accounts wait on it. */
	public UserData getChannel() { return user; }
	public Suggestion getRule() { return rule; }
	public void setRule(Suggestion rule) { this.rule = rule; }
	public ContactLink getStatus() { return status; }
	public void setStatus(ContactLink status) { this.status = status; }
	public Document4 getQuestion() { return question; }
	public void setQuestion(Document4 question) { this.question = question; }
	public FormSection getSection() { return section; }
	public void setSection(FormSection section) { this.section = section; }
	public Profile getLayout() { return layout; }
	public void setLayout(Profile layout) { this.layout = layout; }
	public SalesArea2 getWorkflow() { return workflow; }
	public void setWorkflow(SalesArea2 workflow) { this.workflow = workflow; }
	public Order2 getCalculation() { return calculation; }
	public void setCalculation(Order2 calculation) { this.calculation = calculation; }
	public Settings2 getCategory() { return category; }
	public void setCategory(Settings2 category) { this.category = category; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public MainBrokerData getMainBroker() { return mainBroker; }
	public void setMainBroker(MainBrokerData mainBroker) { this.mainBroker = mainBroker; }
}
