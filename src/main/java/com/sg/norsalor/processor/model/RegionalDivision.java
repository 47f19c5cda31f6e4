package com.sg.norsalor.processor.model;

public class RegionalDivision implements java.io.Serializable {
}
