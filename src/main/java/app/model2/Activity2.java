package app.model2;

import java.util.Date;
import java.util.List;

public class Activity2 implements java.io.Serializable {
	private NamedEntry documentType;
	private ServiceOrder grade;
	private Long id;
	private NamedEntry status;

	public NamedEntry getDocumentType() { return documentType; }
	public void setDocumentType(NamedEntry documentType) { this.documentType = documentType; }
	public ServiceOrder getGrade() { return grade; }
	public void setGrade(ServiceOrder grade) { this.grade = grade; }
	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public NamedEntry getStatus() { return status; }
	public void setStatus(NamedEntry status) { this.status = status; }
}
