/*
 * A broker record shown in autocomplete lists, carrying role flags and a selection state. The
 * autocomplete text is the name and the code is the code, with no summary. getFirstId returns the
 * server key srvPk and getSecondId the local id, which is the reverse of UserData and BarCodeData.
 * Equality checks the ids, name, code and the four role flags but not selected. The hash uses only
 * the ids, name and code, so equal objects still hash alike.
 */
package com.sg.norsalor.data;

import app.ui.numeric.AutoCompleteItem;

import androidx.annotation.Keep;

@Keep
public class MainBrokerData implements AutoCompleteItem {

    private static final long serialVersionUID = 378927963592452881L;

    private Long id;
    private Long srvPk;
    private String name;
    private String code;
    private boolean isVisitor;
    private boolean isCollector;
    private boolean isDistributionAgent;
    private boolean isHotSeller;
    /**
     * This is selection state only. It is left out of equals and hashCode, so toggling it does not
     * change how the object behaves in sets or maps.
     */
    private boolean selected;

    public MainBrokerData() {
    }

    @Override
    public String getAutoCompleteCode() {
        return code;
    }

    @Override
    public String getAutoCompleteSummary() {
        // No summary line is offered, so callers always receive null.
        return null;
    }

    @Override
    public String getAutoCompleteText() {
        return name;
    }

 

    public String getCode() {
        return code;
    }

    @Override
    public Long getFirstId() {
        // The server key comes first here, so a key-based message lists srvPk under the id label
        // and the local id under the second-id label.
        return srvPk;
    }

    public Long getId() {
        return id;
    }

    public boolean getIsCollector() {
        return isCollector;
    }

    public boolean getIsDistributionAgent() {
        return isDistributionAgent;
    }

    public boolean getIsHotSeller() {
        return isHotSeller;
    }

    public boolean getIsVisitor() {
        return isVisitor;
    }

    public String getName() {
        return name;
    }

    @Override
    public Long getSecondId() {
        return id;
    }

    public Long getSrvPk() {
        return srvPk;
    }

    @Override
    public int hashCode() {
        // This is a 31-based hash over id, srvPk, name and code, with null counted as 0. The flags
        // are omitted, which stays consistent because equal objects share these four fields.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((srvPk == null) ? 0 : srvPk.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((code == null) ? 0 : code.hashCode());
        return result;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        MainBrokerData other = (MainBrokerData) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        if (srvPk == null) {
            if (other.srvPk != null)
                return false;
        } else if (!srvPk.equals(other.srvPk))
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (code == null) {
            if (other.code != null)
                return false;
        } else if (!code.equals(other.code))
            return false;
        // Differing role flags make two brokers with the same ids and name unequal, though their
        // hashes still match.
        if (isDistributionAgent != other.isDistributionAgent) {
            return false;
        }
        if (isHotSeller != other.isHotSeller) {
            return false;
        }
        if (isCollector != other.isCollector) {
          return false;  
        }
        if(isVisitor != other.isVisitor) {
            return false;
        }
        return true;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsCollector(boolean value) {
        this.isCollector = value;
    }

    public void setIsDistributionAgent(boolean value) {
        this.isDistributionAgent = value;
    }

    public void setIsHotSeller(boolean value) {
        this.isHotSeller = value;
    }

    public void setIsVisitor(boolean value) {
        this.isVisitor = value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSrvPk(Long srvPk) {
        this.srvPk = srvPk;
    }

    /**
     * Convenience constructor: code stays null, and every flag and selected start false.
     */
    public MainBrokerData(Long id, Long srvPk, String name) {
        this.id = id;
        this.srvPk = srvPk;
        this.name = name;
    }

}
