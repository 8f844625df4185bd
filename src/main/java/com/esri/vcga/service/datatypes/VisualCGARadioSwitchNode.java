/*
 * A switch whose slots are mutually exclusive options. visit declares an enum-annotated attribute
 * named after the node; it lists every slot name and is set to the active one. emitOverrideCode is
 * used when this node sits in another node's slot. It produces a case chain that tests that
 * attribute against each slot name and emits that slot's children, followed by a closing else part
 * from the superclass.
 */
package com.esri.vcga.service.datatypes;

import com.esri.lang.cga.ast.Annotation;
import com.esri.vcga.service.VisualCGATranslationBuilder;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public class VisualCGARadioSwitchNode extends VisualCGASwitch {

    @JsonCreator
    public VisualCGARadioSwitchNode(@JsonProperty("id") String id,
                                    @JsonProperty("name") String name,
                                    @JsonProperty("extensionSlots") VisualCGAExtensionSlot[] extensionSlots) {
        super(id,
                name,
                extensionSlots);

    }


    @Override
    public void visit(VisualCGATranslationBuilder builder) {

        //EG
        //   @Enum("noand", "yesand", "onlyAnd")
        // attr i = "onlyAnd"
        VisualCGAExtensionSlot[] extensionSlots = this.getExtensionSlots();
        String name = this.getName();
        builder.append(Annotation.Enum.ENUM.label);
        builder.append(VCGACommon.PROP_OPEN);

        List<String> propNames = new ArrayList<>();

        // Slot order sets the order of the enum choices.
        for (int i = 0; i < extensionSlots.length; i++) {
            propNames.add(getPropQuotesString(extensionSlots[i]));
        }

        builder.append(String.join(VCGACommon.COMMA, propNames));
        builder.appendLine(VCGACommon.PROP_CLOSE);

        builder.append("attr " + name + VCGACommon.EQUALS);

        // Only the first active slot counts. Example: slots "low" and "high" with only "high"
        // active give the choices "low", "high" and the attribute set to "high".
        Optional<VisualCGAExtensionSlot> activeSlotOpt = Arrays.stream(extensionSlots)
                .filter(s -> s.isActive())
                .findFirst();

        if (activeSlotOpt.isPresent()) {
            VisualCGAExtensionSlot slot = activeSlotOpt.get();
            String valStr = getPropQuotesString(slot);
            builder.appendLine(valStr);
        } else {
            // With no active slot, the attribute is set to an empty quoted string.
            builder.appendLine(VCGACommon.STRING_QUOTE + VCGACommon.STRING_QUOTE);
        }
    }

    @Override
    public String emitOverrideCode(VisualCGATranslationBuilder builder) {


        VisualCGAExtensionSlot[] extensionSlots = this.getExtensionSlots();
        String name = this.getName();
        StringBuilder code = new StringBuilder();

        code.append(VCGACommon.ARRAY_OPEN);

        // Each case compares the attribute with one slot's quoted name. The children text already
        // ends in a line separator, so the next case starts on a new line.
        for (int i = 0; i < extensionSlots.length; i++) {
            code.append(VCGACommon.CASE + " " + name);
            code.append(VCGACommon.EQUAL);
            code.append(getPropQuotesString(extensionSlots[i]));
            code.append(VCGACommon.COLON);
            code.append(getGenerateSlotChildren(extensionSlots[i], builder));
        }

        // The else part is appended after all cases, even when there are no slots.
        code.append(getNILElseStatement(builder));

        return code.toString();
    }

    /**
     * Slot names are wrapped in quotes as they are, with no escaping.
     */
    private String getPropQuotesString(VisualCGAExtensionSlot extensionSlot) {
        return VCGACommon.STRING_QUOTE + extensionSlot.getName() + VCGACommon.STRING_QUOTE;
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

        // No fields are added, so equality is the inherited check plus an exact class match.
        return true;
    }
}
