package app.model2;

/**
 * The name parts of a customer as the printed documents show them: first and last name, national id
 * and salutation.
 */
public class ContactNames implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private final String firstName;
	private final String lastName;
	private final String nationalId;
	private final String salutation;

	public ContactNames(String firstName, String lastName, String nationalId, String salutation) {
		this.firstName = firstName;
		this.lastName = lastName;
		this.nationalId = nationalId;
		this.salutation = salutation;
	}

	public String getFirstName() { return firstName; }
	public String getLastName() { return lastName; }
	public String getNationalId() { return nationalId; }
	public String getSalutation() { return salutation; }
}
