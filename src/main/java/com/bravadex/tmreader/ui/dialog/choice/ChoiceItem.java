package com.bravadex.tmreader.ui.dialog.choice;

/**
 * One row of a {@link ChoiceDialogBuilder}: the id reported when it is picked, and its text.
 */
public class ChoiceItem {
    public final int id;
    public final String text;

    public ChoiceItem(int id, String text) {
        this.id = id;
        this.text = text;
    }
}
