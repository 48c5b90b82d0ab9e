package d7;

public final class d_2 {

    public static final d_2 a = new d_2();

    /**
     * Each call builds a new KotlinVersion, so callers never share one instance.
     */
    public static final kotlin.KotlinVersion a() {
        return new kotlin.KotlinVersion(2,1,20);
    }
}
