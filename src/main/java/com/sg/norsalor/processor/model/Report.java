/*
 * Turns a report definition into a Publication; only toData fills anything. The id becomes the
 * revision id, the name the title and the title the subtitle. Each object type code becomes one
 * NamedEntry page, and each ReportParameter becomes one Contract chapter through its own toData,
 * so pages and chapters follow the source order.
 */
package com.sg.norsalor.processor.model;

import app.model2.Contract;
import app.model2.NamedEntry;
import app.model2.Publication;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class Report implements ModelConvertor<Publication> {
    private Long id;
    private String name;
    /**
     * One string of comma-separated codes, split only when toData builds the pages.
     */
    private String objectTypes;
    private List<ReportParameter> parameters;
    private String title;

    public Long getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getObjectTypes() {
        return this.objectTypes;
    }

    public List<ReportParameter> getParameters() {
        return this.parameters;
    }

    public String getTitle() {
        return this.title;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setObjectTypes(String objectTypes) {
        this.objectTypes = objectTypes;
    }

    public void setParameters(List<ReportParameter> parameters) {
        this.parameters = parameters;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void fromData(Publication publication) {
    }

    @Override
    public Publication toData() {
        Publication publication = new Publication();
        publication.setRevisionId(this.id);
        publication.setTitle(this.name);
        publication.setSubtitle(this.title);
        // Pages and chapters are always set to a list, empty when the source is null and never
        // null themselves.
        List<NamedEntry> objectTypeEntries = new ArrayList<>();
        if (this.objectTypes != null) {
            // objectTypes holds a comma-separated list of type codes
            StringTokenizer stringTokenizer = new StringTokenizer(this.objectTypes, ",");
            // StringTokenizer skips empty tokens but keeps spaces, so "1,,2" gives two entries and
            // "1, 2" gives "1" and " 2".
            while (stringTokenizer.hasMoreTokens()) {
                NamedEntry namedEntry = new NamedEntry();
                namedEntry.setCode("REPORT_OBJECT_TYPE");
                namedEntry.setSortKey(stringTokenizer.nextToken());
                objectTypeEntries.add(namedEntry);
            }
        }
        publication.setPages(objectTypeEntries);
        List<Contract> parameterData = new ArrayList<>();
        List<ReportParameter> parameters = this.parameters;
        if (parameters != null) {
            // Each parameter converts itself, and chapters keep the parameters' order.
            for (ReportParameter data : parameters) {
                parameterData.add(data.toData());
            }
        }
        publication.setChapters(parameterData);
        return publication;
    }
}
