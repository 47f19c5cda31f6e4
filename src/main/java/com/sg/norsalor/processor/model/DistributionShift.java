package com.sg.norsalor.processor.model;

public class DistributionShift implements java.io.Serializable {
}
