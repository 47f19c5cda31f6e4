package com.sg.norsalor.data.temporarypresenceduration;

public class TemporaryPresenceDurationData implements java.io.Serializable {
}
