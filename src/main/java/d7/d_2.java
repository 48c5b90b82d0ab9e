package d7;

public final class d_2 {

    public static final d_2 a = new d_2();

    /**
     * Each call builds a new c_2, so callers never share one instance.
     */
    public static final c_2 a() {
        return new c_2(2,1,20);
    }
}
