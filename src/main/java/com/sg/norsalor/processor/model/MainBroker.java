/*
 * Carries a broker's id, name, code and four role flags, and copies them into a new MainBrokerData
 * on each toData call, with the id stored as the server key.
 */
package com.sg.norsalor.processor.model;

import com.sg.norsalor.data.MainBrokerData;

public class MainBroker implements ModelConvertor<MainBrokerData> {
    private Long id;
    private String name;
    private String code;
    /**
     * Each of the four role flags defaults to false and is copied unchanged into the data object.
     */
    private boolean isVisitor;
    private boolean isCollector;
    private boolean isDistributionAgent;
    private boolean isHotSeller;

    @Override
    public void fromData(MainBrokerData data) {

    }

    public String getCode() {
        return code;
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

    public void setCode(String code) {
        this.code = code;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsCollector(boolean isCollector) {
        this.isCollector = isCollector;
    }

    public void setIsDistributionAgent(boolean isDistributionAgent) {
        this.isDistributionAgent = isDistributionAgent;
    }

    public void setIsHotSeller(boolean isHotSeller) {
        this.isHotSeller = isHotSeller;
    }

    public void setIsVisitor(boolean isVisitor) {
        this.isVisitor = isVisitor;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public MainBrokerData toData() {
        MainBrokerData result = new MainBrokerData();
        // The model id becomes the record's server key, the same slot that UserData uses for user
        // ids in LatestInvoicesInfo.
        result.setSrvPk(this.id);
        result.setName(this.name);
        result.setCode(this.code);
        // The flags are read through their getters, which return the fields directly, so the
        // record gets the field values.
        result.setIsDistributionAgent(this.getIsDistributionAgent());
        result.setIsCollector(this.getIsCollector());
        result.setIsHotSeller(this.getIsHotSeller());
        result.setIsVisitor(this.getIsVisitor());
        return result;
    }

}
