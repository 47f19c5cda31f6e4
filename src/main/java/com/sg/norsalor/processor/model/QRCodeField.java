/*
 * Maps a QR code field's position and type to and from a Membership: the position travels as the
 * plan id and the type as the sort key of a contact NamedEntry coded QRCODE_FIELD_TYPE.
 */
package com.sg.norsalor.processor.model;

import app.model2.Membership;
import app.model2.NamedEntry;

public class QRCodeField implements ModelConvertor<Membership> {
    private Long position;
    private Long type;

    public Long getPosition() {
        return this.position;
    }

    public Long getType() {
        return this.type;
    }

    public void setPosition(Long position) {
        this.position = position;
    }

    public void setType(Long type) {
        this.type = type;
    }

    @Override
    public void fromData(Membership membership) {
        this.position = membership.getPlanId();
        if (membership.getContact() != null) {
            // Long.valueOf parses the sort key string, so a non-numeric key throws
            // NumberFormatException; with no contact, type keeps its earlier value.
            setType(Long.valueOf(membership.getContact().getSortKey()));
        }
    }

    @Override
    public Membership toData() {
        Membership membership = new Membership();
        membership.setPlanId(this.position);
        NamedEntry namedEntry = new NamedEntry();
        // type must be set before toData, because toString on a null type throws
        // NullPointerException.
        namedEntry.setSortKey(this.type.toString());
        namedEntry.setCode("QRCODE_FIELD_TYPE");
        membership.setContact(namedEntry);
        return membership;
    }
}
