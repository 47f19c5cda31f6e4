package com.sg.norsalor.processor.model;

public class UserMessage implements java.io.Serializable {
}
