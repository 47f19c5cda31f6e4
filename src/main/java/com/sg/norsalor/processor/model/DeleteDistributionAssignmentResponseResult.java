package com.sg.norsalor.processor.model;

import java.io.Serializable;

/**
 * The server's answer to deleting a distribution assignment: its status code.
 */
public class DeleteDistributionAssignmentResponseResult implements Serializable {

    private int status;

    public int getStatus() {
        return status;
    }
}
