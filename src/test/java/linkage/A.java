package linkage;

/**
 * Calls a class of its own, a library class and a class that is not linked.
 */
public class A {
    /**
     * B and Lib are linked classes. Missing is compiled but given to no mangler run, so it must be
     * reported.
     */
    public static void main(String[] args) {
        new B().run();
        Lib.help();
        Missing.gone();
    }
}

class B {
    void run() {
        // Uses a platform class, which is unknown when only a library is given.
        System.out.println("B");
    }
}

class Lib {
    static void help() {
    }
}

class Missing {
    static void gone() {
    }
}
