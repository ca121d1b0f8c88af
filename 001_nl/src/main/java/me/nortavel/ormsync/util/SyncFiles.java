/*
 * Works out where synced files live on local storage and loads images from them. A file field
 * backed by a separate file-id field maps to remote_files/<table>/<field>/<fileId>[.<ext>] under
 * the app's files directory, with the extension taken from a MIME-type field. Otherwise the field
 * holds a URL, which maps to remote_files/<host><path>. The same rules are applied to a model
 * instance, a JSON object or a FileRequest. The JSON and URL paths are checked to stay inside
 * their base directory, and the drawable loaders handle missing files with a placeholder or null.
 */
package me.nortavel.ormsync.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import me.nortavel.ormprovider.logging.Logger;
import me.nortavel.ormsync.DrawableIds;
import me.nortavel.ormsync.meta.MetaField;
import me.nortavel.ormsync.model.FileRequest;
import me.nortavel.ormsync.model.SyncedModel;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncFiles {

	/**
	 * Reads the file id and MIME type straight from the model's columns and returns null when
	 * there is no file-id field and the URL column is null. Example: file id "abc" with MIME
	 * "image/png" gives <files>/remote_files/<table>/<field>/abc.png.
	 */
	public static File getFileForField(Context _context, MetaField _field, SyncedModel _model) {
		File file = null;
        if (_field.getFileIdField() != null) {
            if (_field.getMimeTypeField() != null) {
                file = new File(getRemoteFilesDir(_context, _field) + "/" + _field.getFileIdField().getColumn().getValue(_model) + "." + MimeTypeMap.getSingleton().getExtensionFromMimeType((String)_field.getMimeTypeField().getColumn().getValue(_model)));
            } else {
                file = new File(getRemoteFilesDir(_context, _field) + "/" + _field.getFileIdField().getColumn().getValue(_model));
            }
		} else {
            String remoteFileName = (String) _field.getColumn().getValue(_model);
            if (remoteFileName != null) {
                file = getFileForUrl(_context, remoteFileName);
            }
		}
		return file;
    }

    /**
     * Looks values up by each field's relation name instead of its column; a missing key throws a
     * RuntimeException rather than yielding null.
     */
    public static File getFileForJson(Context _context, MetaField _field, JSONObject _object) {
        File file = null;
        if (_field.getFileIdField() != null) {
            String path = getRemoteFilesDir(_context, _field);
            try {
                if (_field.getMimeTypeField() != null) {
                    file = new File(path + "/" + _object.getString(_field.getFileIdField().getRelationName()) + "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(_object.getString(_field.getMimeTypeField().getRelationName())));
                } else {
                    file = new File(path + "/" + _object.getString(_field.getFileIdField().getRelationName()));
                }
                // Rejects ids such as "../x" that resolve outside the field's directory once both
                // paths are canonicalised.
                requireInside(new File(path), file);
            } catch (JSONException e) {
                throw new RuntimeException("A UUID value was required in the JSON to determine the path of the file to be uploaded. Check if the uuid field is a proper SyncField and inspect the processed JSON: " + _object.toString(), e);
            }
        } else {
            String fileDownloadUrl = null;
            try {
                fileDownloadUrl = _object.getString(_field.getRelationName());
                file = getFileForUrl(_context, fileDownloadUrl);
            } catch (JSONException e) {
                throw new RuntimeException("The url of the file to process was not found in the JSON object: " + _object.toString(), e);
            }
        }
        return file;
    }

    /**
     * Uses the identifier and MIME type stored on the request. With no sync field or no file-id
     * field, it treats the remote file name as a URL.
     */
    public static File getFileForRequest(Context _context, FileRequest _request) {
		File ret = null;
        if (_request.getSyncField() != null && _request.getSyncField().getFileIdField() != null) {

            String path = getRemoteFilesDir(_context, _request.getSyncField());
            if (_request.getSyncField().getMimeTypeField() != null) {
                ret = new File(path + "/" + _request.getUniqueFileIdentifier() + "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(_request.getMimeType()));
            } else {
                ret = new File(path + "/" + _request.getUniqueFileIdentifier());
            }
        } else {
            ret = getFileForUrl(_context, _request.getRemoteFileName());
        }
		return ret;
	}

    private static String getRemoteFilesDir(Context _context, MetaField _field) {
        // Keyed by table name and Java field name, so two file fields of one entity get separate
        // directories.
        return _context.getFilesDir() + "/" + "remote_files" + "/" + _field.getEntity().getTable().getTableName() + "/" + _field.getField().getName();
    }

    public static File getFileForUrl(Context _context, String _fileUrl) {
        File ret = null;
        // A null or empty URL yields null rather than a path.
        if (_fileUrl != null && _fileUrl.length() != 0) {
            String path = getLocalPathForUrl(_context, _fileUrl);
            ret = new File(path);
        }
        return ret;
    }

    // Maps a remote URL onto remote_files/<host><path> inside the app's files directory
    private static String getLocalPathForUrl(Context _context, String _url) {
        try {
            URL url = new URL(_url);
            // URL.getFile keeps the path plus any query, so host h with path /a/b.png maps to
            // remote_files/h/a/b.png.
            String filePath = "remote_files/" + url.getHost() + url.getFile();
            File file = new File(_context.getFilesDir() + "/" + filePath);
            requireInside(new File(_context.getFilesDir() + "/" + "remote_files"), file);
            return file.getAbsolutePath();
        } catch (MalformedURLException e) {
            // A malformed URL surfaces as an unchecked exception; there is no null fallback here.
            throw new RuntimeException(e);
        }
    }

    /**
     * Canonical paths resolve "..", "." and symlinks before the prefix test. Appending the
     * separator stops a sibling such as remote_files2 from passing as inside remote_files, and it
     * also rejects the base directory itself.
     */
    private static void requireInside(File _baseDir, File _file) {
        try {
            String base = _baseDir.getCanonicalPath();
            String target = _file.getCanonicalPath();
            if (!target.startsWith(base + File.separator)) {
                throw new IllegalArgumentException("File path lies outside " + base + ": " + _file.getPath());
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

	public static Drawable loadDrawable(File _file, Context _context) {
        Drawable d = null;
		// A file that exists but does not decode leaves getBitmap null, so it also falls through
		// to the placeholder.
		if (_file != null && _file.exists()) {
			BitmapDrawable bd = new BitmapDrawable(_context.getResources(), _file.getAbsolutePath());
			if (bd.getBitmap() != null) {
				d = bd;
			}
		}
		if (d == null) {
			Logger.log("R.drawable.no_image", _file != null ? _file.getAbsolutePath() : "null");
            d = _context.getResources().getDrawable(DrawableIds.no_image);
		}
		return d;
	}

    /**
     * inDensity marks the density the source image was made for. When the file is absent this
     * returns null, not a placeholder.
     */
    static public Drawable loadDrawableWithDensity(File _file, Context _ctx, int _density) {
        Drawable d = null;
        if (_file != null && _file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDensity = _density;
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(_file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            d = Drawable.createFromResourceStream(_ctx.getResources(), null, fis, _file.getAbsolutePath(), options);
            // The stream is null only when opening it failed.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return d;
    }
}
