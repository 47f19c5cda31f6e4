package com.sg.norsalor.processor.model;

public class ReportParameterLookup implements java.io.Serializable {
}
