/*
 * A mutable holder of three strings, read and replaced one at a time through getters and setters;
 * it does no checks, so any of them may be null.
 */
package com.sylavik.games.sdk.bean;

public class StringTriple {
    private String first;
    private String second;
    private String third;

    public StringTriple(String first, String second, String third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public String getSecond() {
        return second;
    }

    public String getThird() {
        return third;
    }

    public String getFirst() {
        return first;
    }
    public void setSecond(String value) {
        second = value;
    }

    public void setThird(String value) {
        this.third = value;
    }

    public void setFirst(String first) {
        this.first = first;
    }
}
