package com.sg.norsalor.processor.model;

public class AssignmentExtraInfo implements java.io.Serializable {
}
