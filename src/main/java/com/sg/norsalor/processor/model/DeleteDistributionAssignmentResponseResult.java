package com.sg.norsalor.processor.model;

public class DeleteDistributionAssignmentResponseResult implements java.io.Serializable {
}
