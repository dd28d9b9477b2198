/*
 * A Java 5 program whose printed output is the reference for the rewritten copies. It uses boxing,
 * Number methods, generic interfaces that need bridge methods, its own Comparable and Iterable
 * classes, an enum with a constant body, a switch on an enum, a failing valueOf, an assert and
 * class literals. Each step's results go to System.out.
 */
package sample;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Java 5 program that the tests translate and run.
 */
@Main.Tag("main")
public class Main {

    @interface Tag {
        String value() default "none";
    }

    enum Color {
        /**
         * GREEN has a body, so it is an instance of an anonymous subclass of Color, and its label
         * returns go.
         */
        RED, GREEN {
            String label() {
                return "go";
            }
        }, BLUE;

        String label() {
            return name().toLowerCase();
        }
    }

    interface Sink<T> {
        void put(T value);
    }

    /**
     * Implementing Sink<Number> makes the compiler add a bridge put(Object) that casts to Number
     * and calls this method.
     */
    static class Box implements Sink<Number> {
        double total;

        public void put(Number value) {
            total += value.doubleValue();
        }
    }

    static class Shelf implements Sink<Iterable<?>> {
        public void put(Iterable<?> value) {
            System.out.println(join(value));
        }
    }

    static class Item implements Comparable<Item>, Iterable<Integer> {
        final int rank;

        Item(int rank) {
            this.rank = rank;
        }

        public int compareTo(Item other) {
            return rank - other.rank;
        }

        public Iterator<Integer> iterator() {
            return Arrays.asList(rank, -rank).iterator();
        }
    }

    static void sort(Comparable[] values) {
        for (int i = 1; i < values.length; i++) {
            // Insertion sort through raw compareTo works for both Item ranks and String words:
            // 3,1,2 becomes 1,2,3 and pear, apple, fig becomes apple, fig, pear.
            for (int j = i; j > 0 && values[j - 1].compareTo(values[j]) > 0; j--) {
                Comparable swap = values[j];
                values[j] = values[j - 1];
                values[j - 1] = swap;
            }
        }
    }

    static String join(Iterable<?> values) {
        StringBuilder text = new StringBuilder();
        for (Object value : values) {
            text.append(value).append(' ');
        }
        return text.toString();
    }

    public static void main(@Tag("args") String[] args) {
        // Boxes an Integer, a Double and a Long. ints adds 3 + 2 + 0, because (int) 2^40 is 0,
        // while doubles keeps 2^40 + 5.5.
        List<Number> numbers = new ArrayList<Number>(Arrays.asList(3, 2.5, 1L << 40));
        long ints = 0;
        double doubles = 0;
        for (Number n : numbers) {
            ints += n.intValue();
            doubles += n.doubleValue();
        }
        Object word = "s";
        System.out.println(ints + " " + doubles + " " + (numbers.get(1) instanceof Number) + (word instanceof Comparable) + (word instanceof Number));
        Sink<Number> box = new Box();
        // Both calls go through the bridge with an Integer and a Float, so total is 4.5.
        box.put(4);
        box.put(0.5f);
        Item[] items = {new Item(3), new Item(1), new Item(2)};
        String[] words = {"pear", "apple", "fig"};
        sort(items);
        sort(words);
        // Shelf takes the Item as an Iterable and prints its rank and the negated rank, 1 -1.
        new Shelf().put(items[0]);
        System.out.println(((Box) box).total + " " + items[0].rank + items[1].rank + items[2].rank + " " + join(Arrays.asList(words)));
        Color color = Color.valueOf("GREEN");
        switch (color) {
            case GREEN:
                // Prints GREEN, go, ordinal 1, 1 - 2 = -1 against BLUE, 3 constants, and red from
                // the default label.
                System.out.println(color + " " + color.label() + color.ordinal() + color.compareTo(Color.BLUE) + Color.values().length + Color.RED.label());
                break;
            default:
        }
        try {
            Color.valueOf("PINK");
        } catch (IllegalArgumentException e) {
            System.out.println("no PINK");
        }
        int checked = 0;
        // With assertions off the increment never runs and checked stays 0.
        assert ++checked > 0;
        Object[] boxes = {true, (byte) 1, 'c', (short) 2, 3, 4L, 5f, 6.0};
        Integer boxed = 41;
        // Prints 42, every boxed value, Main, [Ljava.lang.String; and [I.
        System.out.println(checked + " " + (boxed + 1) + " " + join(Arrays.asList(boxes)) + Main.class.getSimpleName() + String[].class.getName() + int[].class.getName());
    }
}
