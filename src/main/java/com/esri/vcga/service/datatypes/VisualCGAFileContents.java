/*
 * Holds the JSON contents of a visual CGA file: a format version and an untyped flow structure,
 * alongside the CGA text and its timestamp kept by the inherited class.
 */
package com.esri.vcga.service.datatypes;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.procedural.lang.cga.VisualCGAFileCGAContents;

/**
 * Unknown JSON properties are dropped instead of making deserialization fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VisualCGAFileContents extends VisualCGAFileCGAContents {

    public static final String VCGA_VERSION = "0.1";

    private String version;
    public String getVersion() { return this.version; }
    public void setVersion(String version) { this.version = version; }

    private Object flow;
    public Object getFlow() { return this.flow; }
    public void setFlow(Object flow) { this.flow = flow; }

    public void setCgaTs(long cgaTs) {
        this.cgaTs = cgaTs;
    }

    public void setCga(String cga) {
        this.cga = cga;
    }

    public VisualCGAFileContents() {
        // A new file starts with the current time as its timestamp, empty CGA text and the current
        // format version.
        super(System.currentTimeMillis(), "");
        this.version = VCGA_VERSION;
    }

    /**
     * version and flow must be present in the JSON. A missing cgaTs arrives as 0 because it is a
     * primitive long, and a missing cga arrives as null.
     */
    @JsonCreator
    public VisualCGAFileContents(@JsonProperty(value = "version", required = true) String version,
                                 @JsonProperty(value = "flow", required = true) Object flow,
                                 // Optional fields
                                 @JsonProperty("cgaTs") long cgaTs,
                                 @JsonProperty("cga") String cga) {

        super(cgaTs, cga);

        this.version = version;
        this.flow = flow;
    }
}
