// Stand-in for the Bixolon SDK's config editor (com.bxl.config.editor.BXLConfigLoader), not on a
// public registry. Entries live in memory; saveFile makes them visible to jpos.POSPrinter.open.
package com.fenvilia.config.editor;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jpos.config.JposEntry;

public class BXLConfigLoader {
    private static final Map<String, String> saved = new HashMap<>();
    private final List<JposEntry> entries = new ArrayList<>();
    private final Map<String, String> addresses = new HashMap<>();

    public BXLConfigLoader(Context context) {
    }

    public static boolean hasEntry(String logicalName) {
        synchronized (saved) {
            return saved.containsKey(logicalName);
        }
    }

    public List<JposEntry> getEntries() {
        return entries;
    }

    public void removeEntry(String logicalName) {
        entries.removeIf(e -> e.getLogicalName().equals(logicalName));
        addresses.remove(logicalName);
    }

    public void addEntry(String logicalName, int deviceCategory, String productName, int deviceBus, String address) {
        entries.add(() -> logicalName);
        addresses.put(logicalName, address);
    }

    public void saveFile() {
        synchronized (saved) {
            saved.putAll(addresses);
        }
    }
}
