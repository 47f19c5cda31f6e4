package com.sg.norsalor.processor.model;

import app.model2.CodeRef;

/** A broker related to the user, as the server sends it; kept as a CodeRef (broker code as parent id, name as code). */
public class RelatedBroker implements ModelConvertor<CodeRef> {
    private Long brokerCode;
    private String name;

    @Override
    public void fromData(CodeRef data) {
        brokerCode = data.getParentId();
        name = data.getCode();
    }

    @Override
    public CodeRef toData() {
        CodeRef data = new CodeRef();
        data.setParentId(brokerCode);
        data.setCode(name);
        return data;
    }
}
