/*
 * An extension node that carries an attribute test: an attribute name, one of five comparison
 * operators and an operand of any JSON type. Jackson builds it from JSON and maps the operator by
 * constant name. Its visit writes only a line with the node name, and no test is rendered here.
 * Equality and hashing add the three test fields to those of the extension node.
 */
package com.esri.vcga.service.datatypes;

import com.esri.vcga.service.VisualCGATranslationBuilder;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

public class VisualCGAFilterNode extends VisualCGAExtensionNode {

    private final String attributeName;

    public String getAttributeName() {
        return this.attributeName;
    }

    private final FilterOperator operator;

    public FilterOperator getOperator() {
        return this.operator;
    }

    private final Object operand;

    public Object getOperand() {
        return this.operand;
    }

    /**
     * JSON values must match a constant name exactly, such as "LESS_EQUAL_THAN".
     */
    public enum FilterOperator {
        LESS_THAN,
        LESS_EQUAL_THAN,
        GREATER_THAN,
        GREATER_EQUAL_THAN,
        EQUAL
    }

    @JsonCreator
    public VisualCGAFilterNode(@JsonProperty("id") String id,
                                @JsonProperty("name") String name,
                                @JsonProperty("attributeName") String attributeName,
                                @JsonProperty("operator") FilterOperator operator,
                                @JsonProperty("operand") Object operand,
                                @JsonProperty("extensionSlots") VisualCGAExtensionSlot[] extensionSlots){
        super(id,
                name,
                extensionSlots);
        this.attributeName = attributeName;
        this.operator = operator;
        this.operand = operand;

    }

    @Override
    public void visit(VisualCGATranslationBuilder builder) {
        builder.appendLine("visited filter node:"+getName());
    }


    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Objects.hash runs over the same three fields that equals compares, so equal nodes hash
        // alike.
        result = prime * result + Objects.hash(this.attributeName,
                this.operand,
                this.operator);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (!super.equals(obj)) return false;

        if (getClass() != obj.getClass()) return false;

        VisualCGAFilterNode that = (VisualCGAFilterNode) obj;
        if (Objects.equals(this.attributeName, that.attributeName) &&
                Objects.equals(this.operand, that.operand) &&
                this.operator == that.operator) {
            return true;
        }
        return false;
    }
}
