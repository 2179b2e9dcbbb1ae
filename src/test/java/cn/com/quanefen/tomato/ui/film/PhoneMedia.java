/*
 * A ContentProvider that answers MediaStore queries from the static in-memory table ROWS, keyed by
 * URI string. Tests call install to clear the table and register the provider, then add rows with
 * photo or add. query returns the stored rows for a URI, filtered by a single "column=?" selection
 * when one is given. Inserts, updates and deletes change nothing.
 */
package cn.com.quanefen.tomato.ui.film;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** The phone's media store as the app's MediaStore queries see it: rows the test puts there. */
public class PhoneMedia extends ContentProvider {
	/**
	 * Maps a URI string to its rows, each row a map from column name to value. It is static, so it
	 * is shared by every provider instance and keeps its rows across tests until install clears
	 * them.
	 */
	static final Map<String, List<Map<String, Object>>> ROWS = new HashMap<String, List<Map<String, Object>>>();

	public static void install() {
		ROWS.clear();
		// Clearing first drops rows a previous test added, because ROWS outlives the provider it
		// served.
		Robolectric.buildContentProvider(PhoneMedia.class).create(MediaStore.AUTHORITY);
	}

	/** A real jpeg on the sdcard, listed in the album "Camera". */
	public static File photo(String name, int id) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
		// ImageIO.write cannot create missing directories, so DCIM/Camera is made first.
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", file);
		// datetaken grows with id, so a larger id reads as newer; query ignores sortOrder,
		// however, so rows come back in insertion order.
		add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id", id, "_data", file.getPath(), "bucket_id", "1",
				"bucket_display_name", "Camera", "width", 640, "height", 480, "datetaken", 1700000000000L + id);
		return file;
	}

	public static void add(Uri uri, Object... keyValues) {
		Map<String, Object> row = new HashMap<String, Object>();
		// Arguments alternate name and value: add(uri, "_id", 1, "_data", "/a.jpg") stores {_id=1,
		// _data=/a.jpg}. An odd count throws at keyValues[i + 1].
		for (int i = 0; i < keyValues.length; i += 2) row.put((String) keyValues[i], keyValues[i + 1]);
		if (!ROWS.containsKey(uri.toString())) ROWS.put(uri.toString(), new ArrayList<Map<String, Object>>());
		ROWS.get(uri.toString()).add(row);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(projection);
		List<Map<String, Object>> rows = ROWS.get(uri.toString());
		// Only a selection ending in "=?" (but not "!=?") filters, on the column named before it.
		// For "bucket_id=?" with args {"1"}, a row is kept when String.valueOf(its bucket_id)
		// equals "1", and a row without the column compares as "null". Any other selection returns
		// every row.
		String column = selection != null && selection.endsWith("=?") && !selection.endsWith("!=?")
				? selection.substring(0, selection.length() - 2) : null;
		// An unknown URI leaves rows null, so the cursor has the projected columns and no rows.
		for (int r = 0; rows != null && r < rows.size(); r++) {
			Map<String, Object> row = rows.get(r);
			if (column != null && !String.valueOf(row.get(column)).equals(args[0])) continue;
			Object[] values = new Object[projection.length];
			// Projected columns missing from a row come out as null.
			for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
