package app.model2;

import java.util.Date;
import java.util.List;

public class FormSection implements Identifiable {
	private String code;
	private String description;
	private Long id;
	private String label;
	private String name;
	private Document4 question;
	private Long serverPk;
	private Long srvPk;
	private String subtitle;
	private String title;
	private String hCode;

	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getLabel() { return label; }
	public void setLabel(String label) { this.label = label; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public Document4 getQuestion() { return question; }
	public void setQuestion(Document4 question) { this.question = question; }
	public Long getServerPk() { return serverPk; }
	public Long getFirstId() { return id; }
	public Long getSecondId() { return serverPk; }
	public void setServerPk(Long serverPk) { this.serverPk = serverPk; }
	public Long getSrvPk() { return srvPk; }
	public void setSrvPk(Long srvPk) { this.srvPk = srvPk; }
	public String getSubtitle() { return subtitle; }
	public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getHCode() { return hCode; }
	public void setHCode(String hCode) { this.hCode = hCode; }
}
