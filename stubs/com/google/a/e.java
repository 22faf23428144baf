// Stand-in for a renamed library class (can't be had here): base of int-coded enums; each constant has a
// code and a name, and a(code) gives back the constant with that code.
package com.google.a;

public abstract class e {
    public final int value;
    public final String name;

    protected e(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public abstract e a(int value);

    @Override
    public String toString() {
        return name;
    }
}
