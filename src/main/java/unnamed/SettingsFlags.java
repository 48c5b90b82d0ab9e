/*
 * Process-wide set of option bits named after their bit values: OptionOne is 1, OptionFour is 1 <<
 * 2, OptionOneTwentyEight is 1 << 7 and OptionTwoFiftySix is 1 << 8. Setters return this so calls
 * can chain, and the paired setters give two bits the same value.
 */
package unnamed;

public class SettingsFlags extends BitFlags {
    public SettingsFlags(int initValue) {
        super(initValue);
    }

    /**
     * Created by the first getInstance call with initial value 0.
     */
    public static SettingsFlags instance;

    public static SettingsFlags getInstance() {
        if (null == instance) {
            instance = new SettingsFlags(0);
        }
        return instance;
    }

    public boolean isOptionFour() {
        return hasFlag(1 << 2);
    }

    public boolean isOptionOne() {
        return hasFlag(1);
    }

    public boolean isOptionTwoFiftySix() {
        return hasFlag(1 << 8);
    }

    public boolean isOptionOneTwentyEight() {
        return hasFlag(1 << 7);
    }

    public SettingsFlags setOptionOneAndFour(boolean b) {
        // Sets bits 1 and 1 << 2 to b in one chained call.
        return setOptionOne(b).setOptionFour(b);
    }

    public SettingsFlags setOptionOneTwentyEightAndTwoFiftySix(boolean b) {
        return setOptionOneTwentyEight(b).setOptionTwoFiftySix(b);
    }

    public SettingsFlags setOptionFour(boolean b) {
        setFlag(1 << 2, b);
        return this;
    }

    public SettingsFlags setOptionOne(boolean b) {
        setFlag(1, b);
        return this;
    }

    public SettingsFlags setOptionTwoFiftySix(boolean b) {
        setFlag(1 << 8, b);
        return this;
    }

    public SettingsFlags setOptionOneTwentyEight(boolean b) {
        setFlag(1 << 7, b);
        return this;
    }
}
