/*
 * Copies a quota item to and from a FormLink field by field: type as id, typeReference as server
 * key, amount as name, and description unchanged. plantId travels as the parent id of a Document4
 * question and storeId as the server key of a FormSection. Both nested objects are optional in
 * both directions, so a null plantId or storeId round-trips as an absent question or section.
 */
package com.sg.norsalor.processor.model;

import app.model2.Document4;
import app.model2.FormLink;
import app.model2.FormSection;

public class QuotaItem implements ModelConvertor<FormLink> {
    private String amount;
    private String description;
    private Long plantId;
    private Long storeId;
    private Long type;
    private Long typeReference;

    public String getAmount() {
        return this.amount;
    }

    public String getDescription() {
        return this.description;
    }

    public Long getPlantId() {
        return this.plantId;
    }

    public Long getStoreId() {
        return this.storeId;
    }

    public Long getType() {
        return this.type;
    }

    public Long getTypeReference() {
        return this.typeReference;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPlantId(Long plantId) {
        this.plantId = plantId;
    }

    public void setStoreId(Long storeId) {
        this.storeId = storeId;
    }

    public void setType(Long type) {
        this.type = type;
    }

    public void setTypeReference(Long typeReference) {
        this.typeReference = typeReference;
    }

    @Override
    public void fromData(FormLink formLink) {
        this.type = formLink.getId();
        this.typeReference = formLink.getServerPk();
        this.amount = formLink.getName();
        // With no question or section, plantId and storeId keep their earlier values instead of
        // being cleared to null.
        if (formLink.getQuestion() != null) {
            this.plantId = formLink.getQuestion().getParentId();
        }
        if (formLink.getSection() != null) {
            this.storeId = formLink.getSection().getSrvPk();
        }
        this.description = formLink.getDescription();
    }

    @Override
    public FormLink toData() {
        FormLink formLink = new FormLink();
        formLink.setId(this.type);
        formLink.setServerPk(this.typeReference);
        formLink.setName(this.amount);
        // A new Document4 holds only the parent id; every other Document4 field stays at its
        // default.
        if (this.plantId != null) {
            Document4 document4 = new Document4();
            document4.setParentId(this.plantId);
            formLink.setQuestion(document4);
        } else {
            // Setting null here means a missing plantId yields a FormLink without a question,
            // which fromData reads back as no plant.
            formLink.setQuestion(null);
        }
        if (this.storeId != null) {
            // A new FormSection holds only the server key taken from storeId.
            FormSection formSection = new FormSection();
            formSection.setSrvPk(this.storeId);
            formLink.setSection(formSection);
        } else {
            formLink.setSection(null);
        }
        formLink.setDescription(this.description);
        return formLink;
    }
}
