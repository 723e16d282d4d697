/*
 * Small mutable holder types with public fields: wrappers around an int, a generic value or a pair
 * of strings, plus classes with no members.
 */
package com.renrilia.autocharge.notify;

public class Models {
    /**
     * Whoever shares an instance sees writes to value, which lets a method hand back an int
     * through an argument.
     */
    public static class IntRef {
        public IntRef(int value) {
            this.value = value;
        }

        public int value;
    }
    public static class Box<T> {
        public Box(T value) {
            this.value = value;
        }

        public T value;
    }

    public static class IntValue {
        public IntValue(int value) {
            this.value = value;
        }

        public int value;
    }
    @SuppressWarnings("ALL")
    public static class Placeholder {

    }
    public static class GenericBox<T> {
        public GenericBox(T value) {
            this.value = value;
        }

        public T value;
    }


    /**
     * Has no fields; only its type carries meaning.
     */
    public static class ReceiveOrderStateChange {

    }
    public static class StringPair {
        public StringPair(String first, String second) {
            this.first = first;
            this.second = second;
        }

        public String first;
        public String second;
    }

}
