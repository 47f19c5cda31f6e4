package com.sg.norsalor.processor.model;

import app.model2.Profile;

/**
 * A payment agreement as the server sends it: server id, name, code and whether it is a credit
 * payment.
 */
public class PaymentAgreement implements ModelConvertor<Profile> {

    private Long id;
    private String name;
    private String code;
    private boolean creditPayment;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public boolean isCreditPayment() {
        return creditPayment;
    }

    @Override
    public void fromData(Profile data) {
        id = data.getOwnerId();
        name = data.getCode();
        creditPayment = data.isActive();
    }

    /** The agreement's name is kept as the Profile's code (its NAME column). */
    @Override
    public Profile toData() {
        Profile profile = new Profile();
        profile.setOwnerId(id);
        profile.setCode(name);
        profile.setActive(creditPayment);
        return profile;
    }
}
