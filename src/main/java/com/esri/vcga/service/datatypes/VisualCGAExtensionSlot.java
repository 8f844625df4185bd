/*
 * A named slot with an active flag and an ordered list of child node ids; its equality and hash
 * extend the inherited ones with the contents of the id array.
 */
package com.esri.vcga.service.datatypes;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

public class VisualCGAExtensionSlot extends VisualCGASlot {

    private final String[] childNodeIds;

    public final String[] getChildNodeIds() {
        return childNodeIds;
    }

    @JsonCreator
    public VisualCGAExtensionSlot(@JsonProperty("name") String name,
                                  @JsonProperty("active") boolean active,
                                  @JsonProperty("childNodeIds") String[] childNodeIds) {
        super(name,
                active);
        // The array is kept as given; getGenerateSlotChildren expects it to be non-null because it
        // reads its length.
        this.childNodeIds = childNodeIds;

    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + Arrays.hashCode(this.childNodeIds);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (!super.equals(obj)) return false;

        if (getClass() != obj.getClass()) return false;

        VisualCGAExtensionSlot that = (VisualCGAExtensionSlot) obj;

        // Order matters: ids [a, b] and [b, a] make unequal slots.
        return Arrays.equals(this.childNodeIds, that.childNodeIds);
    }


}
