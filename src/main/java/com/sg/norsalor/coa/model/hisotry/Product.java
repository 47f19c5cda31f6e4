package com.sg.norsalor.coa.model.hisotry;

import java.io.Serializable;

/**
 * The product of an order history line, read through Gson.
 */
public class Product implements Serializable {
    private String name;

    public String getName() {
        return name;
    }
}
