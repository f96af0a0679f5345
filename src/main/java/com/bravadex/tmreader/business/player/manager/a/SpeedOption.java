/*
 * An OptionItem that also carries a float speed value, with its id and name set through the
 * inherited setters.
 */
package com.bravadex.tmreader.business.player.manager.a;

public class SpeedOption extends OptionItem {

    private float speed;

    public SpeedOption(int id, String name, float speed) {
        this.speed = speed;
        setId(id);
        setName(name);
    }

    public float getSpeed() {
        return speed;
    }
}
