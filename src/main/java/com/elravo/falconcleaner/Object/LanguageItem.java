/*
 * Pairs a language name, fixed at construction, with a boxed chosen flag that starts false and can
 * be changed through its setter.
 */
package com.elravo.falconcleaner.Object;

public class LanguageItem {
    private Boolean chosen = false;
    private String languageName;
    public LanguageItem(String languageName) {
        this.languageName = languageName;
    }

    public Boolean getChosen() {
        return chosen;
    }

    public String getLanguageName() {
        return languageName;
    }

    public void setChosen(Boolean chosen) {
        this.chosen = chosen;
    }


}
