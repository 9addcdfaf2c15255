// Replacement for the one member of com.cepmuvakkit.times.posAlgo.MATH (a prayer-times library, not on
// Maven Central) the app calls: rounding to the nearest int.
package com.cepmuvakkit.times.posAlgo;

public class MATH {
    private MATH() {
    }

    public static int round(float value) {
        return Math.round(value);
    }
}
