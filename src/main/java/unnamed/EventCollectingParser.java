/*
 * Wraps a CodeReader to decode a binarized image, collecting the result points reported through
 * onPointFound.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import com.google.zxing.ResultPoint;

public class EventCollectingParser implements ResultPointCallback {

    public List events = new ArrayList();
    public CodeReader parser;

    public EventCollectingParser(CodeReader parser) {
            this.parser = parser;
         }


        @Override
        public void onPointFound(ResultPoint point) {
        events.add(point);
        }

        public DecodeResult parse(BinarizedBitmap binaryBmp) {
            // Clears points from the previous parse so getEvents reflects only this one.
            events.clear();

            try {
                return (parser instanceof StatefulReader)
                        ? ((StatefulReader)parser).decodeWithState(binaryBmp)
                        : parser.decode(binaryBmp);

            } catch (Exception e) {
                // Any decoding failure yields null instead of an exception, and the reader is
                // reset afterwards in every case.
                return null;
            } finally {
                parser.reset();
            }
        }

        public DecodeResult parseSource(ImageSource source) {
            return parse(createInput(source));
        }


        public List getEvents() {
            // Returns a copy, so callers cannot change the collected list.
            return new ArrayList(events);
        }

        public BinarizedBitmap createInput(ImageSource source) {
            return new BinarizedBitmap(new ImageBinarizer(source));
        }

}
