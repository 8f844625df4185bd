// Stand-in for the host application's view of a .vcga file: the CGA it holds and when it was written.
package com.procedural.lang.cga;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VisualCGAFileCGAContents {

	protected long cgaTs;

	protected String cga;

	@JsonCreator
	public VisualCGAFileCGAContents(@JsonProperty("cgaTs") long cgaTs, @JsonProperty("cga") String cga) {
		this.cgaTs = cgaTs;
		this.cga = cga;
	}

	public long getCgaTs() {
		return cgaTs;
	}

	public String getCga() {
		return cga;
	}
}
