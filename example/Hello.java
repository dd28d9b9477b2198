/*
 * Builds a list of the letter count of each Planet constant and prints it with their sum, using
 * generics, an enum, autoboxing and for-each loops.
 */
import java.util.ArrayList;
import java.util.List;

/**
 * Java 5 program that example/build.xml translates and runs.
 */
public class Hello {

    enum Planet { MERCURY, VENUS, EARTH }

    public static void main(String[] args) {
        List<Integer> sizes = new ArrayList<Integer>();
        for (Planet planet : Planet.values()) {
            sizes.add(planet.name().length());
        }
        // For MERCURY, VENUS and EARTH the list is [7, 5, 5], so total ends at 17.
        int total = 0;
        for (int size : sizes) {
            total += size;
        }
        System.out.println("Hello from " + Planet.valueOf("EARTH") + ", " + sizes + " letters, " + total + " in all");
    }
}
