package unnamed;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * Small replacement for a support library's file provider, which no reachable registry serves.
 * It shares files from the app's cache, files and external files folders as
 * content://authority/root/relative-path, and opens them again for the app that gets the URI.
 */
public class ContentFileProvider extends ContentProvider {
    /**
     * The shared roots are fixed here, while the library's FileProvider reads them from the paths
     * XML named in the provider's meta-data.
     */
    private static final String[] ROOTS = {"cache", "files", "external_files"};

    private static File rootDir(Context context, String root) {
        switch (root) {
            case "cache":
                return context.getCacheDir();
            case "files":
                return context.getFilesDir();
            case "external_files":
                return context.getExternalFilesDir(null);
            default:
                return null;
        }
    }

    /** Throws IllegalArgumentException for a file outside the app's shared folders. */
    public static Uri uriForFile(Context context, String authority, File file) {
        try {
            String path = file.getCanonicalPath();
            for (String root : ROOTS) {
                File dir = rootDir(context, root);
                if (dir == null) {
                    continue;
                }
                String dirPath = dir.getCanonicalPath() + File.separator;
                if (path.startsWith(dirPath)) {
                    return new Uri.Builder().scheme("content").authority(authority).appendPath(root)
                            .appendEncodedPath(Uri.encode(path.substring(dirPath.length()), "/")).build();
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve " + file, e);
        }
        throw new IllegalArgumentException("Failed to find a shared root for " + file);
    }

    private File fileFor(Uri uri) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        File dir = segments.isEmpty() ? null : rootDir(getContext(), segments.get(0));
        if (dir == null) {
            throw new FileNotFoundException("No shared root for " + uri);
        }
        return new File(dir, TextUtils.join("/", segments.subList(1, segments.size())));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = fileFor(uri);
        } catch (FileNotFoundException e) {
            return null;
        }
        // The library's FileProvider keeps only the display name and size columns it knows; here
        // any other requested column stays in the cursor with a null value.
        String[] columns = projection != null ? projection : new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            if (OpenableColumns.DISPLAY_NAME.equals(columns[i])) {
                row[i] = file.getName();
            } else if (OpenableColumns.SIZE.equals(columns[i])) {
                row[i] = file.length();
            }
        }
        MatrixCursor cursor = new MatrixCursor(columns, 1);
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String name = uri.getLastPathSegment();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        String type = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try {
            return fileFor(uri).delete() ? 1 : 0;
        } catch (FileNotFoundException e) {
            return 0;
        }
    }
}
