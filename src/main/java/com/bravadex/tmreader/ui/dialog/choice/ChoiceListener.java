package com.bravadex.tmreader.ui.dialog.choice;

/**
 * Told which item of a choice dialog was picked.
 */
public interface ChoiceListener {
    void onItemSelected(int which);
}
