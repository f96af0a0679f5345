/*
 * An OptionItem that also carries a whole number of minutes, with its id and name set through the
 * inherited setters.
 */
package com.bravadex.tmreader.business.player.manager.a;

public class TimerOption extends OptionItem {
    private int minutes;

    public TimerOption(int id, String name, int minutes) {
        this.minutes = minutes;

        setId(id);
        setName(name);
    }

    public int getMinutes() {
        return minutes;
    }
}
