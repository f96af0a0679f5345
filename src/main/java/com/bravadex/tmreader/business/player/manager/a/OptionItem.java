package com.bravadex.tmreader.business.player.manager.a;

/**
 * One entry of an option sheet: its id and the name shown.
 */
public class OptionItem {
    private int id;
    private String name;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
