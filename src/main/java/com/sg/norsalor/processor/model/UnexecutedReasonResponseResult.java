package com.sg.norsalor.processor.model;

public class UnexecutedReasonResponseResult implements java.io.Serializable {
}
