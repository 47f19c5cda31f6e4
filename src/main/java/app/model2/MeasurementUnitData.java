package app.model2;

import java.util.Date;
import java.util.List;

public class MeasurementUnitData implements java.io.Serializable {
	private Long serverId;

	public Long getServerId() { return serverId; }
	public void setServerId(Long serverId) { this.serverId = serverId; }
}
