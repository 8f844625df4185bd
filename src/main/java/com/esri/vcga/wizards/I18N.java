/*
 * Resolves the wizard's user-facing texts from a resource bundle that is loaded once when the enum
 * initializes, using each constant's name as the lookup key. value() returns the plain text and
 * value(args) formats it with MessageFormat. Both fall back to I18Ncaf.flagText of the key when
 * the bundle failed to load or lacks the key, so a missing translation never throws.
 */
package com.esri.vcga.wizards;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import org.corebounce.caf.I18Ncaf;

public enum I18N {

    VCGA_DESIGN_FILE,

    THIS_WIZARD_CREATES_A_NEW_VCGA_DESIGN_FILE_WITH_VCGA_EXTENSION_THAT_CAN_BE_OPENED_BY_A_VCGA_EDITOR,

    CREATE_A_PROJECT_BEFORE_CREATING_A_DESIGN,

    PROJECT_FOLDER_MUST_BE_SPECIFIED,

    PROJECT_FOLDER_MUST_EXIST,

    PROJECT_FOLDER_MUST_BE_WRITABLE,

    FILE_NAME_MUST_BE_SPECIFIED,

    FILE_NAME_MUST_BE_VALID,

    FILE_ALREADY_EXISTS,

    VCGA_SHOULD_BE_PLACED_IN_THE_RULES_FOLDER,
    
    FILE_NAME,

    FILE_EXTENSION_MUST_BE_VCGA_EXT,

    CHARACTER_NOT_ALLOWED_IN_DESIGN,

    RULE_FILE_MUST_NOT_COEXIST,    

    ;

    private final static ResourceBundle RESOURCE_BUNDLE = getBundle();

    /**
     * Rewrites the standard bundle name into the /OSGI-INF/l10n/ folder: for base name I18N and
     * locale de_CH the name becomes /OSGI-INF/l10n/I18N_de_CH. Any failure is printed and yields
     * null, which makes every value() call take the fallback.
     */
    static ResourceBundle getBundle()
    {
        try {
            return ResourceBundle.getBundle(I18N.class.getSimpleName(), Locale.getDefault(), new ResourceBundle.Control() {
                @Override
                public String toBundleName(String baseName, Locale locale)
                {
                    String bundleName = super.toBundleName(baseName, locale);
                    return "/OSGI-INF/l10n/" + bundleName;
                }
            });
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public String value() 
    {
        if (RESOURCE_BUNDLE == null || !RESOURCE_BUNDLE.containsKey(this.toString())) {
            return I18Ncaf.flagText(this.toString()); 
        }
        return RESOURCE_BUNDLE.getString(this.toString());
    }


    public String value(Object ...args) 
    {
        if (RESOURCE_BUNDLE == null || !RESOURCE_BUNDLE.containsKey(this.toString()))
            return I18Ncaf.flagText(this.toString());
        // MessageFormat fills placeholders such as {0} from args in order; the page, for example,
        // passes "vcga" to FILE_EXTENSION_MUST_BE_VCGA_EXT.
        return MessageFormat.format(RESOURCE_BUNDLE.getString(this.toString()), args);
    }

}
