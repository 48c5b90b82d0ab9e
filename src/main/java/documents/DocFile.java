package documents;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;

/**
 * A document of the storage access framework (androidx DocumentFile), with the file system path
 * it stands for where one can be told from its URI.
 */
public class DocFile {
    private static final String EXTERNAL_STORAGE_AUTHORITY = "com.android.externalstorage.documents";

    public final DocumentFile document;

    public DocFile(DocumentFile document) {
        this.document = document;
    }

    /**
     * The tree a user granted (ACTION_OPEN_DOCUMENT_TREE); null when the URI is not a tree.
     */
    public static DocFile fromTree(Context context, Uri treeUri) {
        if (treeUri == null || !DocumentsContract.isTreeUri(treeUri)) {
            return null;
        }
        DocumentFile document = DocumentFile.fromTreeUri(context, treeUri);
        return document == null ? null : new DocFile(document);
    }

    /**
     * One document; a file:// URI stands for its file.
     */
    public static DocFile fromSingle(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return new DocFile(DocumentFile.fromFile(new File(uri.getPath())));
        }
        if (!DocumentsContract.isDocumentUri(context, uri)) {
            return null;
        }
        DocumentFile document = DocumentFile.fromSingleUri(context, uri);
        return document == null ? null : new DocFile(document);
    }

    public DocFile createFile(String mimeType, String displayName) {
        DocumentFile file = document.createFile(mimeType, displayName);
        return file == null ? null : new DocFile(file);
    }

    public Uri getUri() {
        return document.getUri();
    }

    public boolean delete() {
        return document.delete();
    }

    public boolean renameTo(String displayName) {
        return document.renameTo(displayName);
    }

    /**
     * The file system path: the file of a file:// URI, or for the external storage provider the
     * path its "primary:dir/name" document id names; null otherwise.
     */
    public String getPath() {
        Uri uri = document.getUri();
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!EXTERNAL_STORAGE_AUTHORITY.equals(uri.getAuthority())) {
            return null;
        }
        String documentId;
        try {
            documentId = DocumentsContract.getDocumentId(uri);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = documentId.indexOf(':');
        if (colon < 0 || !"primary".equalsIgnoreCase(documentId.substring(0, colon))) {
            return null;
        }
        return new File(Environment.getExternalStorageDirectory(), documentId.substring(colon + 1)).getPath();
    }
}
