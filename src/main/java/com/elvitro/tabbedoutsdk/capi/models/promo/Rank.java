/*
 * Serializable rank inside a promotion: a name, an icon string, a float progress, an integer
 * remainder, a capstone string and a Next object. It is a plain bean with a getter and setter for
 * each field and no logic.
 */
package com.elvitro.tabbedoutsdk.capi.models.promo;

import java.io.Serializable;

public class Rank implements Serializable {

    private String name;
    private String icon;
    /**
     * Primitive, like remainder, so a missing value reads as 0 rather than null.
     */
    private float progress;
    private int remainder;
    private String capstone;
    private Next next;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public int getRemainder() {
        return remainder;
    }

    public void setRemainder(int remainder) {
        this.remainder = remainder;
    }

    public String getCapstone() {
        return capstone;
    }

    public void setCapstone(String capstone) {
        this.capstone = capstone;
    }

    public Next getNext() {
        return next;
    }

    public void setNext(Next next) {
        this.next = next;
    }
}
