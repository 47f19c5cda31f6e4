package com.sg.norsalor.processor.model;

public class ReceiptResponseResult implements java.io.Serializable {
}
