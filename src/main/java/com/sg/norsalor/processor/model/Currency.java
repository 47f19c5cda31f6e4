/*
 * Converts a currency to and from an Order2 record by reusing generic Order2 slots for currency
 * data. toData writes exactly the five slots that fromData reads, so a round trip keeps the id,
 * title, symbol, main flag and precision.
 */
package com.sg.norsalor.processor.model;

import app.model2.Order2;

public class Currency implements ModelConvertor<Order2> {

    /**
     * Primitive, so an unset precision is 0 and toData sends 0.
     */
    private int currencyPrecision;
    private Long id;
    /**
     * Its setter is setMain, not setIsMain.
     */
    private boolean isMain;
    private String symbol;
    private String title;

    public Currency() {
    }

    public int getCurrencyPrecision() {
        return currencyPrecision;
    }

    public Long getId() {
        return id;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getTitle() {
        return title;
    }

    public boolean isMain() {
        return isMain;
    }

    public void setCurrencyPrecision(int currencyPrecision) {
        this.currencyPrecision = currencyPrecision;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMain(boolean main) {
        isMain = main;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void fromData(Order2 data) {
        // The id is stored in ownerId, the symbol in note, the main flag in enabled and the
        // precision in priority; LanriMex also reads the currency id from ownerId.
        this.id = data.getOwnerId();
        this.title = data.getTitle();
        this.symbol = data.getNote();
        this.isMain = data.getEnabled();
        this.currencyPrecision = data.getPriority();
    }

    @Override
    public Order2 toData() {
        Order2 currencyData = new Order2();
        currencyData.setOwnerId(this.id);
        currencyData.setTitle(this.title);
        currencyData.setNote(this.symbol);
        currencyData.setEnabled(this.isMain);
        currencyData.setPriority(this.currencyPrecision);
        return currencyData;
    }

}
