package com.galnelia.common;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * count consecutive integers starting at begin: new Range(1, 31) gives 1 to 31 and
 * new Range(0, 7) gives 0 to 6.
 */
public class Range implements Iterable<Integer> {

    private final int begin;
    private final int count;

    public Range(int begin, int count) {
        this.begin = begin;
        this.count = count;
    }

    @Override
    public Iterator<Integer> iterator() {
        return new Iterator<Integer>() {
            private int next = begin;

            @Override
            public boolean hasNext() {
                return next < begin + count;
            }

            @Override
            public Integer next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return next++;
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }
}
