package com.sg.norsalor.processor.model;

public class GarlaToInstance implements java.io.Serializable {
}
