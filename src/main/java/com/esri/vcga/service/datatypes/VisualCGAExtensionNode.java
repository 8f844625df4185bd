/*
 * Base for nodes whose outgoing links are held in named slots, each slot listing child node ids.
 * It derives the node's output ids from those slots. It also renders a slot's children into text
 * through the translation builder, and subclasses call this from visit or emitOverrideCode.
 * Equality and hashing extend the inherited ones, with the slot array compared element by element.
 */
package com.esri.vcga.service.datatypes;

import com.esri.vcga.service.VisualCGATranslationBuilder;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;
import java.util.LinkedHashSet;

public class VisualCGAExtensionNode extends VisualCGANode {
    private final VisualCGAExtensionSlot[] extensionSlots;

    public VisualCGAExtensionSlot[] getExtensionSlots() {
        return this.extensionSlots;
    }

    @Override
    public LinkedHashSet<String> getOutputNodeIds() {
        // A null slot array yields null rather than an empty set, and VisualCGAGraph then adds no
        // output edges for this node.
        if (this.extensionSlots == null) {
            return null;
        }

        // The linked set keeps first-seen order across slots and drops ids repeated in several
        // slots; for example, slots [a, b] and [b, c] give a, b, c.
        LinkedHashSet<String> result = new LinkedHashSet<>();

        for (VisualCGAExtensionSlot extensionSlot : extensionSlots) {
            if (extensionSlot != null) {
                result.addAll(Arrays.asList(extensionSlot.getChildNodeIds()));
            }
        }

        return result;
    }

    @JsonCreator
    public VisualCGAExtensionNode(@JsonProperty("id") String id,
                                  @JsonProperty("name") String name,
                                  @JsonProperty("extensionSlots") VisualCGAExtensionSlot[] extensionSlots) {
        super(id,
                name);
        this.extensionSlots = extensionSlots;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        return prime * result + Arrays.hashCode(this.extensionSlots);
    }

    protected String getGenerateSlotChildren(VisualCGAExtensionSlot slot, VisualCGATranslationBuilder builder) {

        String[] childNodeIds = slot.getChildNodeIds();
        StringBuilder childrenStringBuilder = new StringBuilder();

        if (childNodeIds.length > 0) {
            for (String childNodeId : childNodeIds) {
                // Each child contributes its emitOverrideCode text, one per line; a null text
                // marks a node type that cannot sit in a slot.
                VisualCGANode childNode = builder.getNode(childNodeId);
                String childString = childNode.emitOverrideCode(builder);
                if (childString == null) {
                    throw new IllegalArgumentException(childNode.getName() + " node is not a valid extension node");
                }
                childrenStringBuilder.append(childString + System.lineSeparator());
            }
        } else {
            // An empty slot still produces one line, the leaf shape, so a branch is never blank.
            childrenStringBuilder.append(VCGACommon.LEAF_SHAPE + System.lineSeparator());
        }

        return childrenStringBuilder.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (!super.equals(obj)) return false;

        if (getClass() != obj.getClass()) return false;

        VisualCGAExtensionNode that = (VisualCGAExtensionNode) obj;

        // Slots are compared in order using VisualCGAExtensionSlot.equals.
        return Arrays.equals(this.extensionSlots, that.extensionSlots);
    }

}
