package com.sg.norsalor.processor.model;

public class AccessPermissionDefinition implements java.io.Serializable {
}
