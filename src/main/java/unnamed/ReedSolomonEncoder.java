/*
 * Computes error correction symbols for a block over the given GaloisField. The last ecBytes
 * entries of the array are overwritten with the remainder left when the data polynomial, shifted
 * by ecBytes, is divided by a generator of that degree. Generators are built once per degree and
 * cached, with index d holding the degree-d generator.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import com.google.zxing.common.reedsolomon.GenericGFPoly;

public final class ReedSolomonEncoder {

    public final GaloisField gf;
    public final List generators;

    public ReedSolomonEncoder(GaloisField field) {
        this.gf = field;
        this.generators = new ArrayList();
        this.generators.add(new GenericGFPoly(field, new int[] {1}));
    }

    public final GenericGFPoly getGenerator(int degree) {
        if (degree >= generators.size()) {
            // Each new degree multiplies the previous generator by a two-term polynomial with
            // coefficients 1 and powerOf(d - 1 + base). So asking for degree 4 when only degree 0
            // is cached builds degrees 1 through 4 in turn.
            GenericGFPoly lastGenerator = (GenericGFPoly) generators.get(generators.size() - 1);
            for (int d = generators.size(); d <= degree; d++) {
                GenericGFPoly nextGenerator = lastGenerator.multiply(
                    new GenericGFPoly(gf, new int[] {1, gf.powerOf(d - 1 + gf.getBase())}));
                generators.add(nextGenerator);
                lastGenerator = nextGenerator;
            }
        }
        return (GenericGFPoly) generators.get(degree);
    }

    public void encode(int[] toEncode, int ecBytes) {
        if (ecBytes == 0) {
            InvalidArgument.report("No error correction bytes");
            return;
        }
        int dataBytes = toEncode.length - ecBytes;
        if (dataBytes <= 0) {
            InvalidArgument.report("No data bytes provided");
            return;
        }
        GenericGFPoly generator = getGenerator(ecBytes);
        int[] infoCoefficients = new int[dataBytes];
        System.arraycopy(toEncode, 0, infoCoefficients, 0, dataBytes);
        int[] remainder = new GenericGFPoly(gf, infoCoefficients)
            .multiplyByMonomial(ecBytes, 1)
            .divide(generator)[1].getCoefficients();

        // A remainder shorter than ecBytes is right-aligned behind zeros. With 10 entries and
        // ecBytes 4, the data takes indices 0 to 5, and a 3-coefficient remainder puts a zero at
        // index 6 and fills indices 7 to 9.
        int paddingBytes = ecBytes - remainder.length;
        for (int j = 0; j < paddingBytes; j++) {
            toEncode[dataBytes + j] = 0;
        }
        System.arraycopy(remainder, 0, toEncode, dataBytes + paddingBytes, remainder.length);
    }
}
