// Stand-in for the text drawable library's ColorGenerator: the same key always gets the same
// colour out of a fixed list of material colours, dark enough for white letters.
package com.amulyakhare.textdrawable.util;

public class ColorGenerator {
    public static final ColorGenerator MATERIAL = new ColorGenerator(new int[]{
            0xffe53935, 0xffd81b60, 0xff8e24aa, 0xff5e35b1, 0xff3949ab, 0xff1e88e5,
            0xff00897b, 0xff43a047, 0xfff4511e, 0xff6d4c41, 0xff546e7a});
    private final int[] colors;

    private ColorGenerator(int[] colors) {
        this.colors = colors;
    }

    public int getColor(Object key) {
        return colors[Math.abs(key.hashCode() % colors.length)];
    }
}
