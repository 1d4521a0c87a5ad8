/*
 * Holds two final references of any type, and callers cast them back. For example, getUUID stores
 * two boxed Long values.
 */
package com.tencent.hawk.bridge;

public class Pair {
    private final Object left;
    private final Object right;

    public Pair(Object left, Object right) {
        this.left = left;
        this.right = right;
    }

    public Object getLeft() {
        return left;
    }

    public Object getRight() {
        return right;
    }
}
