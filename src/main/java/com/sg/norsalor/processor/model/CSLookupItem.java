package com.sg.norsalor.processor.model;

public class CSLookupItem implements java.io.Serializable {
}
