/*
 * The start node of the graph: visit writes a start-rule annotation and a rule head named Rule,
 * then the code of every child in all slots, in slot order. Equality and hashing add nothing to
 * the extension node's.
 */
package com.esri.vcga.service.datatypes;

import com.esri.lang.cga.ast.Annotation;
import com.esri.vcga.service.VisualCGATranslationBuilder;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class VisualCGAShapeNode extends VisualCGAExtensionNode {

    @JsonCreator
    public VisualCGAShapeNode(@JsonProperty("id") String id,
                              @JsonProperty("name") String name,
                              @JsonProperty("extensionSlots") VisualCGAExtensionSlot[] extensionSlots) {
        super(id,
                name,
                extensionSlots);

    }

    @Override
    public void visit(VisualCGATranslationBuilder builder) {
        // The annotation line must come before the rule head it marks.
        builder.appendLine(Annotation.Enum.START_RULE.label);

        builder.appendLine("start Rule " + VCGACommon.RULE_DEFINITION + " ");

        VisualCGAExtensionSlot[] extensionSlots = this.getExtensionSlots();

        for (int i = 0; i < extensionSlots.length; i++) {
            // Slots are appended back to back, and an empty slot contributes the leaf shape line.
            builder.append(getGenerateSlotChildren(extensionSlots[i], builder));
        }
    }






    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (!super.equals(obj)) return false;

        if (getClass() != obj.getClass()) return false;

        return true;
    }
}
