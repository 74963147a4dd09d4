// Stand-in for the phone's calendar provider (CalendarContract, authority com.android.calendar): an in-memory table of events.
package stubdevice;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract.Events;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Events with the columns below. A row is chosen by the id at the end of the URI or by the
 * selection "_id = ?" (the shape the app uses); no selection means every row.
 */
public class CalendarProviderStub extends ContentProvider {

	private static final String[] COLUMNS = {Events._ID, Events.CALENDAR_ID, Events.TITLE, Events.EVENT_LOCATION,
			Events.DTSTART, Events.DTEND, Events.ALL_DAY, Events.EVENT_TIMEZONE, Events.AVAILABILITY};

	private final List<ContentValues> rows = new ArrayList<ContentValues>();
	private long nextId = 1;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] columns = projection != null ? projection : COLUMNS;
		// sortOrder is ignored, so rows keep insertion order, unlike the platform provider.
		MatrixCursor cursor = new MatrixCursor(columns);
		for (ContentValues row : rows) {
			if (matches(row, uri, selection, selectionArgs)) {
				Object[] values = new Object[columns.length];
				for (int i = 0; i < columns.length; i++) {
					values[i] = row.get(columns[i]);
				}
				cursor.addRow(values);
			}
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		long id = nextId++;
		row.put(Events._ID, id);
		rows.add(row);
		return ContentUris.withAppendedId(Events.CONTENT_URI, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		for (Iterator<ContentValues> it = rows.iterator(); it.hasNext();) {
			if (matches(it.next(), uri, selection, selectionArgs)) {
				it.remove();
				count++;
			}
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Every update throws here, whereas the platform calendar provider writes the values into
		// the matching events.
		throw new UnsupportedOperationException("update");
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private static boolean matches(ContentValues row, Uri uri, String selection, String[] selectionArgs) {
		String id = row.getAsString(Events._ID);
		if (uri.getPathSegments().size() > 1 && !id.equals(uri.getLastPathSegment())) {
			return false;
		}
		if (selection == null) {
			return true;
		}
		// Any other selection throws here; the platform provider accepts general SQL selections.
		if (!selection.trim().matches("_id\\s*=\\s*\\?")) {
			throw new IllegalArgumentException("selection not supported: " + selection);
		}
		return id.equals(selectionArgs[0]);
	}
}
