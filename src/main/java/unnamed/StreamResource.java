/*
 * Describes a resource that can open an input stream and report its file name and descriptor
 * builder.
 */
package unnamed;

import java.io.InputStream;

public interface StreamResource {
    InputStream openStream();

    ResourceStore.ResourceData.ResourceDataBuilder getDescriptor();

    String getFileName();
}
