/*
 * Wraps one document Uri so it can be deleted and named, while creating children and renaming
 * throw UnsupportedOperationException.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

public class SingleUriDocument extends DocumentNode {
    public Context context;
    public Uri uri;

    public SingleUriDocument(final DocumentNode parent, final Context context, final Uri uri) {
        super(parent);
        this.context = context;
        this.uri = uri;
    }

    @Override
    public DocumentNode createFile(final String s, final String s2) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean delete() {
        try {
            // Any exception from the content resolver is reported as false.
            return DocumentsContract.deleteDocument(this.context.getContentResolver(), this.uri);
        } catch (final Exception ex) {
            return false;
        }
    }

    @Override
    public String getName() {
        return DocumentQueries.getDisplayName(this.context, this.uri);
    }

    @Override
    public Uri getUri() {
        return this.uri;
    }

    @Override
    public boolean renameTo(final String s) {
        throw new UnsupportedOperationException();
    }
}
