/*
 * Holds two int and long pairs. In every getter and setter, a true boolean selects the second pair
 * and false selects the first.
 */
package unnamed;

public class JsAlertRecord {
    public int intFirst;
    public long longFirst;
    public int intSecond;
    public long longSecond;

    public JsAlertRecord() {
    }

    public int getIntValue(boolean isSecond) {
        return isSecond ? intSecond : intFirst;
    }

    public long getLongValue(boolean isSecond) {
        return isSecond ? longSecond : longFirst;
    }

    public void setIntValue(boolean isSecond, int value) {
        if (isSecond) {
            intSecond = value;
        }else {
            intFirst = value;
        }
    }

    public void setLongValue(boolean isSecond, long value) {
        if (isSecond) {
            longSecond = value;
        }else {
            longFirst = value;
        }
    }

    @Override
    public String toString() {
        // Prints as JsAlertRecord{intFirst:longFirst, intSecond:longSecond}, e.g.
        // JsAlertRecord{1:5, 0:0}.
        return "JsAlertRecord{" +
                intFirst +
                ":" + longFirst +
                ", " +  intSecond +
                ":" + longSecond +
                '}';
    }
}
