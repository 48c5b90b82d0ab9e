/*
 * Immutable record of a key, position, kind and label, built through three factories. of gives
 * kind 0 with the key as label, direct gives kind 1 with a position, and labeled gives kind 2 with
 * a separate label.
 */
package app.calc;

public final class Candidate {

    public final String key;
    public final int position;
    public final int kind;
    public final String label;


    public Candidate(String key, int position, int kind, String label) {
        this.key = key;
        this.position = position;
        this.kind = kind;
        this.label = label;
    }

    public static Candidate labeled(String key, String label) {
        return new Candidate(key, 0, 2, label);
    }

    public static Candidate direct(String key, int position) {
        return new Candidate(key, position, 1, key);
    }

    public static Candidate of(String key) {
        return new Candidate(key, 0, 0, key);
    }

    public int getPosition() {
        return position;
    }

    public int getKind() {
        return kind;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Only kind 1, as made by direct, counts as direct.
     */
    public boolean isDirect() {
        return kind == 1;
    }
}
