package com.sg.norsalor.processor.model;

public class CustomerUnavailability implements java.io.Serializable {
}
