/*
 * Turns a two-slot node into a named CGA rule that branches on an attribute test. The first slot's
 * children form the then branch and the second slot's children form the else branch. Jackson
 * builds the node from JSON, and a sibling valueType property chooses the Java type of the
 * compared value. visit writes the full rule, while emitOverrideCode returns only the rule name,
 * so a parent node's slot code refers to it. Equality adds the test fields to the inherited
 * checks.
 */
package com.esri.vcga.service.datatypes;

import com.esri.vcga.service.VisualCGATranslationBuilder;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Objects;

public class VisualCGAConditionalFlowControlNode extends VisualCGAExtensionNode {
    /**
     * The valueType string selects the type: "number" yields a Double, "numberArray" a
     * two-dimensional Double array, and "null" falls back to Object.
     */
    @JsonTypeInfo(
            use = JsonTypeInfo.Id.NAME,
            include = JsonTypeInfo.As.EXTERNAL_PROPERTY,
            property = "valueType")
    @JsonSubTypes({
        @JsonSubTypes.Type(value = Boolean.class, name = "boolean"),
        @JsonSubTypes.Type(value = Double.class, name = "number"),
        @JsonSubTypes.Type(value = String.class, name = "string"),
        @JsonSubTypes.Type(value = Boolean[][].class, name = "booleanArray"),
        @JsonSubTypes.Type(value = Double[][].class, name = "numberArray"),
        @JsonSubTypes.Type(value = String[][].class, name = "stringArray"),
        @JsonSubTypes.Type(value = Object.class, name = "null")
    })
    private final Object value;

    /**
     * visit calls length() on this field and on condition, so both are expected to be non-null; if
     * either is empty, visit emits only the then branch.
     */
    private final String selectedAttr;

    private final String condition;

    @JsonCreator
    public VisualCGAConditionalFlowControlNode(@JsonProperty("id") String id,
                                               @JsonProperty("name") String name,
                                               @JsonProperty("selectedAttr") String selectedAttr,
                                               @JsonProperty("condition") String condition,
                                               @JsonProperty("value") Object value,
                                               @JsonProperty("extensionSlots") VisualCGAExtensionSlot[] extensionSlots) {
        super(id,
                name,
                extensionSlots);
        this.selectedAttr = selectedAttr;
        this.condition = condition;
        this.value = value;
    }

    @Override
    public void visit(VisualCGATranslationBuilder builder) {
        // The rule head is written before the slot count is checked, so a node without exactly two
        // slots yields a head with no body.
        builder.append(this.getName() + VCGACommon.RULE_DEFINITION);

        VisualCGAExtensionSlot[] extensionSlots = this.getExtensionSlots();

        if (extensionSlots.length == 2) {
            // Both branches are rendered before the condition is checked. Every child id in both
            // slots is therefore resolved, and an invalid child throws, even when only the then
            // branch ends up written.
            String thenStatement = getGenerateSlotChildren(extensionSlots[0], builder);
            String elseStatement = getGenerateSlotChildren(extensionSlots[1], builder);

            String stringValue = VCGACommon.valueObjectToString(this.value);

            // A value rendered as a quoted empty string counts as missing. Example: selectedAttr
            // "height", condition ">" and a non-empty value give CASE, a space, "height>", the
            // rendered value and COLON on one line.
            if (stringValue != null && this.selectedAttr.length() > 0 && this.condition.length() > 0
                    && !stringValue.equals("\"\"")) {
                builder.appendLine(VCGACommon.CASE + " " + this.selectedAttr + this.condition + stringValue + VCGACommon.COLON);
                builder.append(thenStatement);
                builder.appendLine(VCGACommon.ELSE + VCGACommon.COLON);

                builder.appendLine(elseStatement);
            } else {
                // Incomplete condition: only the first slot's children are emitted
                builder.appendLine(thenStatement);
            }
        }
    }

    @Override
    public String emitOverrideCode(VisualCGATranslationBuilder builder) {
        // Only the name is returned, because the rule body itself comes from visit.
        return this.getName();
    }

    @Override
    public int hashCode() {
        // Only inherited fields feed the hash; equal nodes still hash alike because equals also
        // requires super.equals.
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!super.equals(obj)) return false;
        if (getClass() != obj.getClass()) return false;
        VisualCGAConditionalFlowControlNode other = (VisualCGAConditionalFlowControlNode) obj;
        // deepEquals compares the two-dimensional value arrays element by element rather than by
        // reference.
        if (Objects.equals(this.selectedAttr, other.selectedAttr) &&
                Objects.equals(this.condition, other.condition) &&
                Objects.deepEquals(this.value, other.value)) {
            return true;
        }
        return false;
    }


}
