/*
 * Samples a dimensionX by dimensionY grid of cell centres from an image through a PointTransform
 * and returns the result as a new BitMatrix2. The work is done one row at a time: the centres are
 * filled in, mapped into image coordinates by the transform, adjusted by checkAndNudgePoints, then
 * read as bits. Nonpositive dimensions or a read outside the image raise NotFoundException.
 */
package unnamed;

import com.google.zxing.NotFoundException;

public final class PerspectiveGridSampler extends GridSamplerBase {
   @Override
   public BitMatrix2 sample(BitMatrix2 image, int dimensionX, int dimensionY, PointTransform transform) throws NotFoundException {
      if (dimensionX > 0 && dimensionY > 0) {
         BitMatrix2 bits = new BitMatrix2(dimensionX, dimensionY);
         // Holds one row as interleaved x,y pairs, so column x/2 sits at indices x and x+1. For
         // dimensionX 3, the array holds 6 floats.
         float[] points = new float[dimensionX << 1];

         for(int y = 0; y < dimensionY; ++y) {
            int max = points.length;
            // The 0.5 offset aims at the middle of each cell, so row 2 is sampled at y 2.5.
            float iValue = (float)y + 0.5F;

            for(int x = 0; x < max; x += 2) {
               points[x] = (float)(x / 2) + 0.5F;
               points[x + 1] = iValue;
            }

            transform.transformPoints(points);
            // Runs after the transform so that the reads below use the adjusted coordinates.
            GridSamplerBase.checkAndNudgePoints(image, points);

            try {
               for(int x = 0; x < max; x += 2) {
                  if (image.get((int)points[x], (int)points[x + 1])) {
                     bits.set(x / 2, y);
                  }
               }
            } catch (ArrayIndexOutOfBoundsException e) {
               // A point still outside the image after nudging is reported as NotFoundException
               // rather than as an index error.
               throw NotFoundException.getNotFoundInstance();
            }
         }

         return bits;
      } else {
         throw NotFoundException.getNotFoundInstance();
      }
   }
}
