package com.sg.norsalor.processor.model;

public class TrackingFactor implements java.io.Serializable {
}
