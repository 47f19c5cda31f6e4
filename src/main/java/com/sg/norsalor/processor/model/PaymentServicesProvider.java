/*
 * Converts a payment services provider to and from a PersonName in both directions. The id,
 * abbreviation, name, separator and description template map to single fields. The QR code fields
 * map one-to-one onto the record's Membership items through QRCodeField's own fromData and toData.
 * Both directions skip the list when it is null or empty.
 */
package com.sg.norsalor.processor.model;

import app.model2.Membership;
import app.model2.PersonName;

import java.util.ArrayList;
import java.util.List;

public class PaymentServicesProvider implements ModelConvertor<PersonName> {

    private Long id;

    private String pspAbb;

    private String name;

    private String separator;

    private List<QRCodeField> qrCodeFields;

    private String descriptionTemplate;

    public String getDescriptionTemplate() {
        return descriptionTemplate;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPspAbb() {
        return pspAbb;
    }

    public List<QRCodeField> getQrCodeFields() {
        return qrCodeFields;
    }

    public String getSeparator() {
        return separator;
    }

    public void setDescriptionTemplate(String descriptionTemplate) {
        this.descriptionTemplate = descriptionTemplate;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPspAbb(String pspAbb) {
        this.pspAbb = pspAbb;
    }

    public void setQrCodeFields(List<QRCodeField> qrCodeFields) {
        this.qrCodeFields = qrCodeFields;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

    @Override
    public void fromData(PersonName data) {
        // The abbreviation is read from the subtitle, the name from the title and the separator
        // from the detail. toData writes these same fields back.
        this.id = data.getSecondId3();
        this.pspAbb = data.getSubtitle();
        this.name = data.getTitle();
        this.separator = data.getDetail();
        // The list is assigned only when the source has at least one item. A null or empty source
        // leaves qrCodeFields at its current value, null on a fresh instance, rather than setting
        // an empty list.
        if (data.getItems() != null && data.getItems().isEmpty() == false) {
            List<QRCodeField> fields = new ArrayList<>();
            // Items are converted in source order, so field order is kept.
            for (Membership d : data.getItems()) {
                QRCodeField codeField = new QRCodeField();
                codeField.fromData(d);
                fields.add(codeField);
            }
            setQrCodeFields(fields);
        }
        this.descriptionTemplate = data.getNote();
    }

    @Override
    public PersonName toData() {
        // A new record is built on each call, so changes to it do not flow back into this object.
        PersonName result = new PersonName();
        result.setSecondId(this.id);
        result.setSubtitle(this.pspAbb);
        result.setTitle(this.name);
        result.setDetail(this.separator);
        // With no QR code fields, setItems is never called and the record keeps whatever items
        // list it starts with.
        if (this.qrCodeFields != null && this.qrCodeFields.isEmpty() == false) {
            List<Membership> lst = new ArrayList<Membership>();
            for (QRCodeField qrCodeField : qrCodeFields) {
                // Each QRCodeField produces one Membership, appended in list order.
                lst.add(qrCodeField.toData());
            }
            result.setItems(lst);
        }
        result.setNote(this.descriptionTemplate);
        return result;
    }
}
