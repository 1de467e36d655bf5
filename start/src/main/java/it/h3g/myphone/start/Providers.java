/*
 * Lets the app's content queries reach in-memory tables, and logs each change as a line of text.
 * register must run first, since add and viewed use the static table references it sets. add turns
 * a user command into a row and hands it to put, which gives the row an id, appends it and logs
 * it. Table.insert does the same for rows the app writes, and viewed does it for each card of a
 * vCard file. news drains the shared log, so each message is returned once.
 */
package it.h3g.myphone.start;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.robolectric.Robolectric;

/**
 * The phone's contacts, calendar and call log, which Robolectric lacks: a plain stand-in provider for each authority
 * the app queries (com.android.contacts, com.android.calendar, call_log), one table each. It holds the rows the user
 * gives ({@code contact NAME PHONE}, {@code event YYYY-MM-DD HH:MM TITLE}, {@code call NUMBER in|out|missed SECONDS})
 * and takes the rows that a restore inserts. The contacts one answers the vCard export (Contacts.CONTENT_VCARD_URI)
 * with a vCard built from its rows; the phone's contacts app, opened on a vCard file, imports the cards into it.
 * As on a phone, a query without the table's read permission throws a SecurityException.
 */
public class Providers {

    /**
     * The change log shared by commands, imports and app inserts. The list is synchronized so that
     * news can copy and clear it under one lock, and a message added meanwhile is not lost.
     */
    private static final List<String> news = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Parses the date and time of the event command and formats DTSTART back in Calendar.describe,
     * both in the JVM's default time zone, whose id add also stores as EVENT_TIMEZONE.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * The provider instances Robolectric created; they are null until register runs.
     */
    static Table contacts, calendar, calls;

    /** Registers the three providers, empty, as the phone's. */
    static void register() {
        // setupContentProvider creates the provider, calls its onCreate and registers it under the
        // authority, so the app's ContentResolver calls for that authority land on these objects.
        contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        calendar = Robolectric.setupContentProvider(Calendar.class, CalendarContract.AUTHORITY);
        calls = Robolectric.setupContentProvider(Calls.class, CallLog.AUTHORITY);
    }

    /**
     * Copies and clears under the list's own lock, so each message is handed out exactly once.
     */
    static List<String> news() {
        synchronized (news) {
            List<String> said = new ArrayList<>(news);
            news.clear();
            return said;
        }
    }

    /** The commands contact, event and call: a row the user puts in the phone. */
    static void add(String line) {
        // w[0] is the command word. Any word other than contact or event falls to the call branch,
        // where a short line such as an empty one fails the length check.
        String[] w = line.trim().split("\\s+");
        ContentValues row = new ContentValues();
        if (w[0].equals("contact")) {
            if (w.length < 3)
                throw new Phone.Mistake("contact NAME PHONE");
            // The name is the text between the 7-character word "contact" and the last space, so
            // names may have spaces: "contact Ann Lee 555" gives name "Ann Lee" and number "555".
            row.put(ContactsContract.Contacts.DISPLAY_NAME, line.trim().substring(7, line.trim().lastIndexOf(' ')).trim());
            row.put(Contacts.NUMBER, w[w.length - 1]);
            put(contacts, row);
        } else if (w[0].equals("event")) {
            if (w.length < 4)
                throw new Phone.Mistake("event YYYY-MM-DD HH:MM TITLE");
            long start;
            try {
                start = DAY.parse(w[1] + " " + w[2]).getTime();
            } catch (ParseException e) {
                throw new Phone.Mistake("'" + w[1] + " " + w[2] + "' is not a date YYYY-MM-DD HH:MM");
            }
            row.put(CalendarContract.Events.CALENDAR_ID, 1);
            // A limit of 4 keeps the title's own spaces: "event D T Team lunch" gives the title
            // "Team lunch".
            row.put(CalendarContract.Events.TITLE, line.trim().split("\\s+", 4)[3]);
            row.put(CalendarContract.Events.DTSTART, start);
            // Every event ends one hour (3600000 ms) after it starts.
            row.put(CalendarContract.Events.DTEND, start + 3600000L);
            row.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            row.put(CalendarContract.Events.ALL_DAY, 0);
            row.put(CalendarContract.Events.ACCESS_LEVEL, 0);
            row.put(CalendarContract.Events.AVAILABILITY, 0);
            put(calendar, row);
        } else {
            if (w.length < 3 || !(w[2].equals("in") || w[2].equals("out") || w[2].equals("missed")))
                throw new Phone.Mistake("call NUMBER in|out|missed [SECONDS]");
            row.put(CallLog.Calls.NUMBER, w[1]);
            row.put(CallLog.Calls.TYPE, w[2].equals("in") ? CallLog.Calls.INCOMING_TYPE
                    : w[2].equals("out") ? CallLog.Calls.OUTGOING_TYPE : CallLog.Calls.MISSED_TYPE);
            // The duration is stored as the text given, without a number check; it defaults to
            // "0".
            row.put(CallLog.Calls.DURATION, w.length > 3 ? w[3] : "0");
            // The call is dated at the moment of the command.
            row.put(CallLog.Calls.DATE, System.currentTimeMillis());
            row.put(CallLog.Calls.NEW, 0);
            row.put(CallLog.Calls.IS_READ, 1);
            put(calls, row);
        }
    }

    /**
     * store must run before add, since it derives the id from the current row count.
     */
    private static void put(Table table, ContentValues row) {
        table.rows.add(table.store(row));
        news.add(table.name + ": " + table.describe(row));
    }

    /** The phone's contacts app, opened on a vCard file: imports its cards. */
    static void viewed(Intent intent) {
        // Anything other than viewing a text/x-vcard file with a data URI is ignored without a
        // message.
        if (!Intent.ACTION_VIEW.equals(intent.getAction()) || !"text/x-vcard".equals(intent.getType()) || intent.getData() == null)
            return;
        // The count before the import tells, at the end, whether any card was stored.
        int before = contacts.rows.size();
        // The URI's path is read as a file of this machine.
        try (BufferedReader in = new BufferedReader(new FileReader(intent.getData().getPath()))) {
            ContentValues card = null;
            String line;
            while ((line = in.readLine()) != null) {
                // A card starts at BEGIN:VCARD. FN gives the name, and a TEL line gives the text
                // after its first colon ("TEL;TYPE=CELL:555" gives "555"), with a later TEL
                // replacing an earlier one. Lines outside a card are skipped, and a card without
                // END:VCARD is never stored.
                if (line.equals("BEGIN:VCARD"))
                    card = new ContentValues();
                else if (card != null && line.startsWith("FN:"))
                    card.put(ContactsContract.Contacts.DISPLAY_NAME, line.substring(3));
                else if (card != null && line.startsWith("TEL"))
                    card.put(Contacts.NUMBER, line.substring(line.indexOf(':') + 1));
                else if (card != null && line.equals("END:VCARD")) {
                    contacts.rows.add(contacts.store(card));
                    news.add("contacts app: imports " + contacts.describe(card));
                    card = null;
                }
            }
        } catch (IOException e) {
            // A read error becomes a message, not an exception; cards stored before it stay.
            news.add("contacts app: cannot read " + intent.getData() + ": " + e.getMessage());
        }
        // This also fires after a read error that came before any card.
        if (contacts.rows.size() == before)
            news.add("contacts app: no contact in " + intent.getData());
    }

    /** One provider's table: the rows, with the columns the phone's provider answers with. */
    public static class Table extends ContentProvider {
        final String name, readPermission;
        final String[] columns;
        /**
         * Synchronized because commands and provider calls both add rows; query and openAssetFile
         * iterate while holding its lock.
         */
        final List<ContentValues> rows = Collections.synchronizedList(new ArrayList<ContentValues>());

        Table(String name, String readPermission, String... columns) {
            this.name = name;
            this.readPermission = readPermission;
            this.columns = columns;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /** Gives the row its id, as the provider does. */
        ContentValues store(ContentValues row) {
            // Ids follow insertion order, 1, 2, 3 and so on, because the caller appends the row
            // only after this call.
            row.put("_id", rows.size() + 1);
            return row;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The permission is checked against the provider's context, and a denial is thrown as
            // the phone's provider would.
            if (getContext().checkCallingOrSelfPermission(readPermission) != PackageManager.PERMISSION_GRANTED)
                throw new SecurityException("Permission Denial: reading " + name + " requires " + readPermission);
            // A null projection means every column. A column the row lacks reads as null. The URI,
            // selection and sort order are not used, so each query returns every row in insertion
            // order.
            String[] cols = projection != null ? projection : columns;
            MatrixCursor cursor = new MatrixCursor(cols);
            synchronized (rows) {
                for (ContentValues row : rows) {
                    Object[] values = new Object[cols.length];
                    for (int i = 0; i < cols.length; i++)
                        values[i] = row.get(cols[i]);
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        /** A row the app inserts (a restore). */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Stores a copy of the values, so the caller's object does not get the added _id and
            // derived columns.
            ContentValues row = store(new ContentValues(values));
            rows.add(row);
            news.add(name + ": the app adds " + describe(row));
            // The returned URI is the given one with the id appended, for instance .../5 for the
            // fifth row.
            return ContentUris.withAppendedId(uri, row.getAsLong("_id"));
        }

        String describe(ContentValues row) {
            return row.toString();
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * delete and update change nothing and report zero rows.
         */
        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    public static class Contacts extends Table {
        /**
         * A column of the stored rows that is not among the default query columns. A query without
         * a projection sees only HAS_PHONE_NUMBER; the vCard export and describe read the number
         * itself.
         */
        static final String NUMBER = "number";

        public Contacts() {
            super("contacts", Manifest.permission.READ_CONTACTS, ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER);
        }

        @Override
        String describe(ContentValues row) {
            return row.getAsString(ContactsContract.Contacts.DISPLAY_NAME) + " " + row.getAsString(NUMBER);
        }

        @Override
        ContentValues store(ContentValues row) {
            // The lookup key is derived from the id that super.store just set: id 3 gives
            // "lookup3", which openAssetFile then matches.
            super.store(row);
            row.put(ContactsContract.Contacts.LOOKUP_KEY, "lookup" + row.getAsString("_id"));
            row.put(ContactsContract.Contacts.HAS_PHONE_NUMBER, row.containsKey(NUMBER) ? 1 : 0);
            return row;
        }

        /** Contacts.CONTENT_VCARD_URI/LOOKUP_KEY: the contact's vCard, written from its row. */
        @Override
        public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
            // The lookup key is the last path segment of the vCard URI.
            String key = uri.getLastPathSegment();
            synchronized (rows) {
                for (ContentValues row : rows) {
                    if (!key.equals(row.getAsString(ContactsContract.Contacts.LOOKUP_KEY)))
                        continue;
                    String name = row.getAsString(ContactsContract.Contacts.DISPLAY_NAME);
                    // N splits the name at spaces, so "Ann Lee" gives "N:Ann;Lee;;;". TEL appears
                    // only when the row has a number.
                    String vcard = "BEGIN:VCARD\nVERSION:3.0\nN:" + name.replace(' ', ';') + ";;;\nFN:" + name + "\n"
                            + (row.containsKey(NUMBER) ? "TEL;TYPE=CELL:" + row.getAsString(NUMBER) + "\n" : "") + "END:VCARD\n";
                    try {
                        // Each call writes a new temporary file in the cache directory.
                        File f = File.createTempFile("vcard", ".vcf", getContext().getCacheDir());
                        try (FileWriter out = new FileWriter(f)) {
                            out.write(vcard);
                        }
                        // The descriptor spans the whole file, from offset 0 to its length.
                        return new AssetFileDescriptor(ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY), 0, f.length());
                    } catch (IOException e) {
                        throw new FileNotFoundException(e.getMessage());
                    }
                }
            }
            // Reached when no row has the key.
            throw new FileNotFoundException("no contact " + key);
        }
    }

    public static class Calendar extends Table {
        public Calendar() {
            // Rows from the event command fill only a few of these columns, so a query reads the
            // others as null.
            super("calendar", Manifest.permission.READ_CALENDAR, CalendarContract.Events._ID, CalendarContract.Events.CALENDAR_ID, CalendarContract.Events.TITLE,
                    CalendarContract.Events.ORGANIZER, CalendarContract.Events.EVENT_LOCATION, CalendarContract.Events.DESCRIPTION,
                    CalendarContract.Events.EVENT_COLOR, CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND,
                    CalendarContract.Events.EVENT_TIMEZONE, CalendarContract.Events.EVENT_END_TIMEZONE, CalendarContract.Events.DURATION,
                    CalendarContract.Events.ALL_DAY, CalendarContract.Events.RRULE, CalendarContract.Events.RDATE,
                    CalendarContract.Events.EXRULE, CalendarContract.Events.EXDATE, CalendarContract.Events.ORIGINAL_ID,
                    CalendarContract.Events.ORIGINAL_SYNC_ID, CalendarContract.Events.ORIGINAL_INSTANCE_TIME,
                    CalendarContract.Events.ORIGINAL_ALL_DAY, CalendarContract.Events.ACCESS_LEVEL, CalendarContract.Events.AVAILABILITY,
                    CalendarContract.Events.GUESTS_CAN_MODIFY, CalendarContract.Events.GUESTS_CAN_INVITE_OTHERS,
                    CalendarContract.Events.GUESTS_CAN_SEE_GUESTS, CalendarContract.Events.CUSTOM_APP_PACKAGE,
                    CalendarContract.Events.CUSTOM_APP_URI);
        }

        @Override
        String describe(ContentValues row) {
            // DTSTART is read as text and formatted back with DAY; a row without it shows no date.
            String start = row.getAsString(CalendarContract.Events.DTSTART);
            return "event '" + row.getAsString(CalendarContract.Events.TITLE) + "' "
                    + (start == null || start.isEmpty() ? "" : DAY.format(new Date(Long.parseLong(start))));
        }
    }

    public static class Calls extends Table {
        public Calls() {
            super("call log", Manifest.permission.READ_CALL_LOG, CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.DURATION,
                    CallLog.Calls.TYPE, CallLog.Calls.NEW, CallLog.Calls.IS_READ, CallLog.Calls.CACHED_NAME);
        }

        @Override
        String describe(ContentValues row) {
            // The type shows as the CallLog constant's number, not as in, out or missed.
            return "call " + row.getAsString(CallLog.Calls.NUMBER) + " type " + row.getAsString(CallLog.Calls.TYPE)
                    + ", " + row.getAsString(CallLog.Calls.DURATION) + " s";
        }
    }
}
