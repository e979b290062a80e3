/*
 * Stores the app's album catalogue in a local SQLite database and answers queries on it: albums in
 * tbBook, their chapters in tbChapter, plus bookmarks, highlights, an event list and per-user
 * purchase flags in their own tables. Rows are linked by book id: chapters carry refBookId, and
 * bookmarks and highlights carry refeBookId. Most lookups by name first turn the book name into
 * that id and then query the child table with it. Most methods open a connection through
 * SQLiteOpenHelper, read a Cursor into model objects, and close the cursor and the connection
 * before returning, with null meaning nothing matched. Methods that call other methods of this
 * class, such as insertBook calling bookExists or saveInAppPurchase calling getPurchaseUser, let
 * the inner call open and close its own connection before the outer one opens again.
 */
package com.renmebex.sonic_classical.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.renmebex.sonic_classical.model.Album;
import com.renmebex.sonic_classical.model.Book;
import com.renmebex.sonic_classical.model.Chapter;
import com.renmebex.sonic_classical.model.Track;
import com.renmebex.sonic_classical.event.Event;
import com.renmebex.sonic_classical.musicplayer.TimeFormatter;

/**
 * Schema lives in onCreate and onUpgrade; the instance fields below hold the last built result
 * arrays and the last connection that a method stored in the shared field.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Holds the array last returned by getBooks, and callers receive this same instance.
	 */
	Album[] books;
	/**
	 * Replaced by both getChaptersOfBook and getChaptersByStatus, so an array a caller got from
	 * one of them is the same object as this field until the next of those calls reassigns it.
	 */
	Book[] chapters;
    /**
     * Reassigned by most methods, so it only refers to the connection of the latest call. A method
     * that calls another method of this class, as insertChapter does with chapterExists, opens it
     * again after that call returns.
     */
    SQLiteDatabase database;
	
	public DatabaseHelper(Context context) {
		// Database file "dbAudioBookApp" at schema version 1; a higher version number passed here
		// makes SQLiteOpenHelper run onUpgrade, which drops every table.
		super(context, "dbAudioBookApp", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// bookId is INTEGER PRIMARY KEY, so SQLite assigns it as the rowid when insertBook leaves
		// it out. bookName has no UNIQUE constraint; duplicate names are kept out only by
		// insertBook's bookExists check.
		String crtBook = "CREATE TABLE IF NOT EXISTS tbBook (bookId INTEGER PRIMARY KEY, bookName TEXT, authorName TEXT, releaseDate TEXT, category TEXT,image BLOB,information TEXT,type TEXT,fullTracksDownloadUrl TEXT,sampleTracksDownloadUrl TEXT,googleInAppSKU TEXT,buyCDLink TEXT)";
		db.execSQL(crtBook);
		Log.d("SUCCESS", "Book table created");
        String crtChapter = "CREATE TABLE IF NOT EXISTS tbChapter (chapterId INTEGER PRIMARY KEY, chapterName TEXT, refBookId INTEGER, chapterLength TEXT, fileName TEXT, status INTEGER, chapterInfo TEXT, appVerion INTEGER, FOREIGN KEY(refBookId) REFERENCES tbBook(bookId))";
		db.execSQL(crtChapter);
		Log.d("SUCCESS", "Chapter table created");
		// bookmarkPoint is TEXT: insertBookmark stores an Integer there, and the bookmark readers
		// parse it back with Long.valueOf before formatting it.
		String crtBookmark = "CREATE TABLE IF NOT EXISTS tbBookmark(bookmarkId INTEGER PRIMARY KEY, refChapterId INTEGER, bookmarkPoint TEXT, bookmarkTitle TEXT, refeBookId INTEGER,appVerion INTEGER)";
		db.execSQL(crtBookmark);
		Log.d("SUCCESS", "Bookmark table created");
		String crtHighlight = "CREATE TABLE IF NOT EXISTS tbHighlight(highlightId INTEGER PRIMARY KEY, refChapterId INTEGER, refeBookId INTEGER, startPoint INTEGER, stopPoint INTEGER,appVerion INTEGER)";
		db.execSQL(crtHighlight);
		Log.d("SUCCESS", "Highlight table created");
		// Event rows are written one at a time by insertEvent, read all together by getAllEvents
		// and cleared all together by deleteAllEvents.
		db.execSQL("CREATE TABLE IF NOT EXISTS tbEventList (eventID INTEGER PRIMERY KEY,event_title TEXT,event_discription TEXT,event_url TEXT,event_date TEXT,event_venue TEXT,event_time TEXT,album_name TEXT)");
		Log.d("DBHELPER", "tbEventList is Sucessfully created");
		
		// One row per userID is the intent: saveInAppPurchase inserts only when getPurchaseUser
		// finds none. purchaseStatus holds 1 for purchased and 0 otherwise.
		db.execSQL("CREATE TABLE IF NOT EXISTS tbInAppPurchase (purchseId INTEGER PRIMARY KEY, userID TEXT, purchaseStatus INTEGER)");
        Log.d("SUCCESS", "Book table created");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping every table discards all stored albums, chapters, bookmarks, highlights, events
		// and purchase flags when the version rises.
		db.execSQL("DROP TABLE IF EXISTS tbBook");
        db.execSQL("DROP TABLE IF EXISTS tbChapter");
		db.execSQL("DROP TABLE IF EXISTS tbBookmark");
		db.execSQL("DROP TABLE IF EXISTS tbHighlight");
		db.execSQL("DROP TABLE IF EXISTS tbEventList");
		db.execSQL("DROP TABLE IF EXISTS tbInAppPurchase");
		Log.d("SUCCESS", "All Tables Droped");
		// Rebuilds the now empty schema with the same statements used on first creation.
		onCreate(db);
	}

    /**
     * bookExists opens and closes its own connection before this one opens. When the title is
     * already present, only a log line is written, so the other arguments do not update the
     * existing row.
     */
    public void insertBook(String title, String author, String releaseDate, String category, byte[] image, String information, String type, String fullTracksDownloadUrl, String sampleTracksDownloadUrl, String googleInAppSKU, String buyCDLink) {
        if (!bookExists(title)) {
            database = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("bookName", title);
            values.put("authorName", author);
            values.put("releaseDate", releaseDate);
            values.put("category", category);
            values.put("image", image);
            values.put("information", information);
            values.put("type", type);
            values.put("fullTracksDownloadUrl", fullTracksDownloadUrl);
            values.put("sampleTracksDownloadUrl", sampleTracksDownloadUrl);
            values.put("googleInAppSKU", googleInAppSKU);
            values.put("buyCDLink", buyCDLink);
            database.insert("tbBook", null, values);
            database.close();
            Log.d("SUCCESS ", "Book '" + title + "' Inserted in tbBook");

        } else
            Log.d("SUCCESS ", "Book '" + title + "' is Already in tbBook");
    }
	
	/**
	 * The book name is resolved to an id first. If no book has that name, bookId stays 0 and the
	 * chapter is stored under refBookId 0. If several books share the name, the loop keeps the id
	 * of the last row. The insert is skipped when chapterExists finds the same chapter name under
	 * that id.
	 */
	public void insertChapter(String title, String bookName, String duration, String fileName, Integer status, String info) {
		database = this.getWritableDatabase();
		Integer bookId = 0;
		String query = "SELECT bookId FROM tbBook WHERE bookName=?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(bookName)}); 
		if (cursor.moveToFirst()) {
            do {
                bookId = cursor.getInt(0);
			}while (cursor.moveToNext());
      }
      // Both are closed before chapterExists runs, since that method opens and closes a connection
      // of its own.
      cursor.close();
	  database.close();

	  if (!chapterExists(bookId, title)) {
		database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("chapterName", title);
		values.put("refBookId", bookId);
		values.put("chapterLength", duration);
		values.put("fileName", fileName);
		values.put("status", status);
		values.put("chapterInfo", info);
		database.insert("tbChapter", null, values);
		database.close();
		Log.d("SUCCESS", title + " Inserted under " + bookName);
	  }
	  else {
	    database.close();
	    Log.d("SUCCESS", title + " Already in table under " + bookName);
	  }
	}
	
	/**
	 * Returns false only when an exception is thrown inside the try block. This method does not
	 * check for an existing bookmark at the same point; bookmarkExists does that check separately.
	 */
	public boolean insertBookmark(Integer chapterId, Integer bookmark, String title, Integer bookId) {
		try {
			database = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("refChapterId", chapterId);
			// The Integer lands in the TEXT column bookmarkPoint, so a point of 90000 is stored as
			// "90000" and later read back with getString and Long.valueOf.
			values.put("bookmarkPoint", bookmark);
			values.put("bookmarkTitle", title);
			values.put("refeBookId", bookId);
			database.insert("tbBookmark", null, values);
			database.close();
		}
		catch(Exception e) {
			Log.d("DBHELPER", e.getMessage());
			return false;
		}
		return true;
	}
	
	/**
	 * Positions are stored as given in the INTEGER columns startPoint and stopPoint. The highlight
	 * readers read them back with getInt and pass them to TimeFormatter.formatTime for display.
	 */
	public boolean insertHighlight(Integer chapterid, Integer bookid, long start, long stop) {
		try {
			database = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("refChapterId", chapterid);
			values.put("refeBookId", bookid);
			values.put("startPoint", start);
			values.put("stopPoint", stop);
			database.insert("tbHighlight", null, values);
			database.close();
			Log.d("DBHELPER", "Highlight saved in DB");
		}
		catch (Exception e) {
			Log.d("DBHELPER", e.getMessage());
			return false;
		}
		return true;
	}

    /**
     * Sizes the array to cursor.getCount() and fills it in cursor order. Indexes 0 to 11 follow
     * the SELECT column list, so any change to that list must be matched in the Album constructor
     * arguments. When tbBook is empty it returns null rather than an empty array.
     */
    public Album[] getBooks() {
        Album bk;
        database = this.getReadableDatabase();
        String query = "SELECT bookId,bookName,authorName,releaseDate,category,image,information,type,fullTracksDownloadUrl,sampleTracksDownloadUrl,googleInAppSKU,buyCDLink FROM tbBook";
        Cursor cursor = database.rawQuery(query, null);
        Log.d("SUCCESS: getBooks()", "No. of Books found : " + cursor.getCount());
        if (cursor.getCount() > 0) {
            books = new Album[cursor.getCount()];
            Integer j = 0;
            if (cursor.moveToFirst()) {
                do {
                    // Column 5 is the image BLOB and is read with getBlob; every other column
                    // after the id is read as a string.
                    bk = new Album(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getBlob(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11));
                    books[j] = bk;
                    j += 1;
                } while (cursor.moveToNext());
            }
            cursor.close();
            database.close();
            return books;
        }
        else {
            cursor.close();
            database.close();
            return null;
        }
    }

    /**
     * If several rows share the name, each pass of the loop overwrites bk, so the last row in
     * cursor order is returned. Zero matches give null.
     */
    public Album getBookByName(String bookName) {
        Album bk;
        database = this.getReadableDatabase();
        String query = "SELECT bookId,bookName,authorName,releaseDate,category,image,information,type,fullTracksDownloadUrl,sampleTracksDownloadUrl,googleInAppSKU,buyCDLink FROM tbBook WHERE bookName=?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(bookName)});
        Log.d("SUCCESS: getBooks()", "No. of Books found : " + cursor.getCount());
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    bk = new Album(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getBlob(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11));
                } while (cursor.moveToNext());
            } else
                bk = null;
        } else
            bk = null;
        // Both branches close the cursor and the connection; the check only chooses between
        // returning the album and returning null.
        if (bk != null) {
            cursor.close();
            database.close();
            return bk;
        }
        else {
            cursor.close();
            database.close();
            return null;
        }
    }

    /**
     * Synchronized on this helper, as are markChapterUptodate and getChapterStatus, so those three
     * exclude one another but not the unsynchronized methods. The int id is concatenated into the
     * SQL. With duplicate rows the last one wins.
     */
    public synchronized Album getBookById(int bookId) {
        Album bk;
        database = this.getReadableDatabase();
        String query = "SELECT bookId,bookName,authorName,releaseDate,category,image,information,type,fullTracksDownloadUrl,sampleTracksDownloadUrl,googleInAppSKU,buyCDLink FROM tbBook WHERE bookId=" + bookId;
        Cursor cursor = database.rawQuery(query, null);
        Log.d("SUCCESS: getBooks()", "No. of Books found : " + cursor.getCount());
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    bk = new Album(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getBlob(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11));
                } while (cursor.moveToNext());
            } else
                bk = null;
        } else
            bk = null;
        if (bk != null) {
            cursor.close();
            database.close();
            return bk;
        }
        else {
            cursor.close();
            database.close();
            return null;
        }
    }
	
	/**
	 * Returns -1 when no book has the title, and the last matching id when several do. deleteBook
	 * and deleteBookData pass this value straight into their deletes. Because insertBook lets
	 * SQLite assign ids, -1 matches no rows there.
	 */
	public int getBookId(String title) {
		database = this.getReadableDatabase();
		int bookId = -1;
		String query = "SELECT bookId FROM tbBook WHERE bookName=?";
		Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(title)});
		if (cursor.moveToFirst()) {
			do {
				bookId = cursor.getInt(0);
			}while (cursor.moveToNext());
		}
		cursor.close();
		database.close();
		return bookId;
	}
	
	/**
	 * Returns null when no book has the id. getAllBookmarks and both highlight readers call this
	 * once per row to fill in names.
	 */
	public String getBookName(int bookId) {
		database = this.getReadableDatabase();
		String bookName = null;
		String query = "SELECT bookName FROM tbBook WHERE bookId=" + bookId;
		Cursor cursor = database.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				bookName = cursor.getString(0);
			}while (cursor.moveToNext());
		}
		cursor.close();
		database.close();
		return bookName;
	}

    /**
     * @param title The title of book
     * @return Returns a byte[] of the book's image
     */
    public byte[] getBookImage(String title) {
        database = this.getReadableDatabase();
        byte[] imgByte=null;
        String query = "SELECT image FROM tbBook WHERE bookName=?";
        // The suffix " - Demo" is removed before lookup, so "Title - Demo" finds the row named
        // "Title". title must be non-null because replace is called on it.
        Cursor cursor = database.rawQuery(query, new String[]{title.replace(" - Demo", "")});
        // The image is returned only when exactly one row matches; zero matches or duplicate names
        // both give null.
        if (cursor.getCount() == 1) {
            if (cursor.moveToFirst()) {
                do {
                    imgByte = cursor.getBlob(0);

                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        database.close();
        return imgByte;
    }
	
	/**
	 * SQLite's default BINARY collation makes this an exact, case-sensitive match on bookName.
	 */
	public Boolean bookExists(String title) {
		database = this.getReadableDatabase();
		String query = "SELECT bookName FROM tbBook WHERE bookName=?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(title)});
		if (cursor.getCount() > 0) {
			cursor.close();
			database.close();
			return true;
		}
		else {
			cursor.close();
			database.close();
			return false;
		}
	}
	
	/**
	 * The book id is concatenated into the SQL and the chapter name is bound, so a match needs
	 * both the same refBookId and the same chapterName.
	 */
	public Boolean chapterExists(int refId, String title) {
		database = this.getReadableDatabase();
		String query = "SELECT * FROM tbChapter WHERE refBookId=" + refId + " AND chapterName=?";
		Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(title)});
		if (cursor.getCount() > 0) { 
			cursor.close();
			database.close();
			return true;
		}
		else {
			cursor.close();
			database.close();
			return false;
		}
	}
	
	/**
	 * Strips " - Demo" like getBookImage and, unlike getBookByName, returns null when more than
	 * one row shares the name instead of returning the last one. name must be non-null.
	 */
	public Album findUniqueBook(String name) {
        Album bk = null;
		database = this.getReadableDatabase();
		String query = "SELECT bookId,bookName,authorName,releaseDate,category,image,information,type,fullTracksDownloadUrl,sampleTracksDownloadUrl,googleInAppSKU,buyCDLink FROM tbBook WHERE bookName=?";
		Cursor cursor = database.rawQuery(query, new String[]{name.replace(" - Demo", "")});
		Log.d("SUCCESS: ", "Matching Book found : " + cursor.getCount());
		if (cursor.getCount() == 1) {
			if (cursor.moveToFirst()) {
				do {
                    bk = new Album(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getBlob(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11));
				}while (cursor.moveToNext());
			}
            cursor.close();
            database.close();
            return bk;
        }
        else {
            cursor.close();
            database.close();
            return null;
		}		
	}
	
	/**
	 * Removes bookmarks, highlights and chapters of the book but keeps its tbBook row, so the
	 * album still appears in getBooks and insertChapter can add its chapters again. getBookId
	 * opens and closes its own connection before this one opens.
	 */
	public void deleteBookData(String bookName) {
		int bookId = getBookId(bookName);
		database = this.getWritableDatabase();
		database.delete("tbBookmark", "refeBookId=" + bookId, null);
		database.delete("tbHighlight", "refeBookId=" + bookId, null);
		database.delete("tbChapter", "refBookId=" + bookId, null);
		database.close();
	}

    /**
     * Child rows are deleted before the tbBook row. If the name is unknown, getBookId returns -1
     * and all four deletes match nothing.
     */
    public void deleteBook(String bookName) {
        int bookId = getBookId(bookName);
        database = this.getWritableDatabase();
        database.delete("tbBookmark", "refeBookId=" + bookId, null);
        database.delete("tbHighlight", "refeBookId=" + bookId, null);
        database.delete("tbChapter", "refBookId=" + bookId, null);
        database.delete("tbBook", "bookId=" + bookId, null);
        database.close();
    }

    /**
     * The first query turns the name into an id, or -1 when no row matches. The second query lists
     * chapters with that refBookId on the same connection. It returns null both for an unknown
     * book and for a book with no chapters.
     */
    public Book[] getChaptersOfBook(String bookName) {
        Integer bookId = 0;
        database = this.getReadableDatabase();
        String query = "SELECT bookId FROM tbBook WHERE bookName=?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(bookName)});
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    bookId = cursor.getInt(0);
                } while (cursor.moveToNext());
            }
        }
        else
            bookId = -1;
        // Only the first cursor is closed here; the connection stays open because the chapter
        // query below still needs it.
        cursor.close();
        if (bookId != -1) {
            // Book id found
            String query1 = "SELECT chapterId,chapterName,refBookId,chapterLength,fileName,status, chapterInfo FROM tbChapter WHERE refBookId=" + bookId;
            Cursor cursor1 = database.rawQuery(query1, null);
            Log.d("SUCCESS:- getChapters()", "No. of Chapters found : " + cursor1.getCount());
            if (cursor1.getCount() > 0) {
                chapters = new Book[cursor1.getCount()];
                Integer i = 0;
                if (cursor1.moveToFirst()) {
                    do {
                        // The INTEGER id columns are read as strings and parsed with
                        // Integer.parseInt. The Book is built from chapter id, name, book id,
                        // length, file name, status and info, in that order.
                        chapters[i] = new Book(Integer.parseInt(cursor1.getString(0)), cursor1.getString(1), Integer.parseInt(cursor1.getString(2)), cursor1.getString(3), cursor1.getString(4), cursor1.getInt(5), cursor1.getString(6));
                        i += 1;
                    } while (cursor1.moveToNext());
                }
                cursor1.close();
                database.close();
                return chapters;

            } else {
                cursor1.close();
                database.close();
                return null;
            }
        }
        else {
            database.close();
            return null;
        }
    }

    /**
     * A single query with a subquery on the book name. It therefore returns chapters of every book
     * that has that name, filtered by the status number concatenated into the SQL. For example,
     * status 1 yields chapters set by markChapterUptodate. It returns null when nothing matches.
     */
    public Book[] getChaptersByStatus(String bookName, int status) {
        Book[] found = null;
        database = this.getReadableDatabase();
        String query = "SELECT chapterId,chapterName,refBookId,chapterLength,fileName, status, chapterInfo " +
                "FROM tbChapter WHERE refBookId IN (SELECT bookId FROM tbBook WHERE bookName=?) AND status=" + status;
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(bookName)});
        Log.d("SUCCESS:- getChapters()", "No. of Chapters found : " + cursor.getCount());
        if (cursor.getCount() > 0) {
            chapters = new Book[cursor.getCount()];
            Integer i = 0;
            if (cursor.moveToFirst()) {
                do {
                    chapters[i] = new Book(Integer.parseInt(cursor.getString(0)), cursor.getString(1), Integer.parseInt(cursor.getString(2)), cursor.getString(3), cursor.getString(4), cursor.getInt(5), cursor.getString(6));
                    i += 1;
                } while (cursor.moveToNext());
            }
            cursor.close();
            database.close();
            found = chapters;
        }
        else {
            cursor.close();
            database.close();
        }
        return found;
    }

	/**
	 * Looks up the book id and updates on one connection. Status becomes 1 for matching chapters,
	 * and the method returns true if at least one row changed. An unknown book name leaves bookId
	 * at 0, so the update then targets rows whose refBookId is 0.
	 */
	public synchronized boolean markChapterUptodate(String chapterName, String bookName) {
        Integer bookId = 0;
        database = this.getWritableDatabase();
        String query = "SELECT bookId FROM tbBook WHERE bookName=?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(bookName)});
        if (cursor.moveToFirst()) {
            do {
                bookId = cursor.getInt(0);
            } while (cursor.moveToNext());
        }
        cursor.close();

        ContentValues values = new ContentValues();
        Integer status = 1;
        values.put("status", status);

        if (database.update("tbChapter", values, "chapterName=? AND refBookId=" + bookId, new String[]{String.valueOf(chapterName)}) > 0) {
            database.close();
            return true;
        }
        else {
            database.close();
            return false;
        }
	}

    public Integer getUptodateChapterCount(String bookName) {
        database = this.getReadableDatabase();
        // tbBook has no status column, so SQLite resolves status in the subquery to the outer
        // tbChapter row. The query therefore selects that book's chapters whose status is 1; "=="
        // is SQLite's alias for "=".
        String query = "SELECT * FROM tbChapter WHERE refBookId IN (SELECT bookId FROM tbBook WHERE bookName=? AND status == 1)";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(bookName)});
        Log.d("SUCCESS:- getUptodateChapterCount()", "No. of Uptodate Chapters found : " + cursor.getCount());
        if (cursor.getCount() > 0) {
            cursor.close();
            database.close();
            return cursor.getCount();
        }
        else {
            cursor.close();
            database.close();
            return 0;
        }
    }
	
	/**
	 * Returns null when no chapter has the id; with several rows the last one read wins.
	 */
	public String getChapterName(Integer chapterId) {
		String chapterName = null;
		database = this.getReadableDatabase();
        String query = "SELECT chapterName FROM tbChapter WHERE chapterId=" + chapterId;
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
        	do{		
        		chapterName = cursor.getString(0);          		                   
        	}while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return chapterName;
	}

    /**
     * The book name resolves to an id, or 0 when absent, on the same connection used by the
     * chapter query. A Book comes back only when exactly one chapter with that name exists under
     * that id; otherwise the result is null.
     */
    public Book getChapterByName(String chapterName, String bookName) {
        Book chapter;
        database = this.getReadableDatabase();

        Integer bookId = 0;
        String query1 = "SELECT bookId FROM tbBook WHERE bookName=?";
        Cursor cursor1 = database.rawQuery(query1, new String[]{String.valueOf(bookName)});
        if (cursor1.moveToFirst()) {
            do {
                bookId = cursor1.getInt(0);
            } while (cursor1.moveToNext());
        }
        cursor1.close();

        String query2 = "SELECT chapterId,chapterName,refBookId,chapterLength,fileName, status, chapterInfo FROM tbChapter WHERE refBookId=" + bookId + " AND chapterName=?";
        Cursor cursor2 = database.rawQuery(query2, new String[]{String.valueOf(chapterName)});
        if (cursor2.getCount() == 1) {
            // Placeholder only: a count of 1 means moveToFirst succeeds, so the loop replaces it
            // with the row's data.
            chapter = new Book();
            if (cursor2.moveToFirst()) {
                do {
                    chapter = new Book(Integer.parseInt(cursor2.getString(0)), cursor2.getString(1), Integer.parseInt(cursor2.getString(2)), cursor2.getString(3), cursor2.getString(4), cursor2.getInt(5), cursor2.getString(6));
                } while (cursor2.moveToNext());
            }
            cursor2.close();
            database.close();
            return chapter;

        } else {
            cursor2.close();
            database.close();
            return null;
        }
    }
	
	/**
	 * Uses a local connection from getWritableDatabase rather than the shared field. Each Chapter
	 * gets the requested bookName as passed in, not a name read from tbBook. It returns null when
	 * the book has no bookmarks, or when the name is unknown and the lookup falls back to id 0.
	 */
	public Chapter[] getBookmarksByBook(String bookName) {
		Chapter[] bookmarks;
		SQLiteDatabase db = this.getWritableDatabase();
		
		Integer bookId = 0;
        String query1 = "SELECT bookId FROM tbBook WHERE bookName=?";
        Cursor cursor1 = db.rawQuery(query1, new String[]{String.valueOf(bookName)}); 
        if (cursor1.moveToFirst()) {
            do {
                bookId = cursor1.getInt(0);
            }while (cursor1.moveToNext());
        }    
        cursor1.close();
        
        String query2 = "SELECT bookmarkId, refeBookId, bookmarkTitle, bookmarkPoint FROM tbBookmark WHERE refeBookId=" + bookId;
        Cursor cursor2 = db.rawQuery(query2, null);
        if (cursor2.getCount() > 0) {
        	bookmarks = new Chapter[cursor2.getCount()];
        	Integer i = 0;
            if (cursor2.moveToFirst()) {
                do {
            		// Long.valueOf throws NumberFormatException unless the stored point is numeric
            		// text. The Chapter receives bookmark id, book id, book name, title and the
            		// formatted point.
            		Chapter chapter = new Chapter(cursor2.getInt(0), cursor2.getInt(1), bookName, cursor2.getString(2), TimeFormatter.formatTime(Long.valueOf(cursor2.getString(3))));
                	bookmarks[i] = chapter;
                	i += 1;
               }while (cursor2.moveToNext());
            }    
        }
        else
        	bookmarks = null;
        
        cursor2.close();
		db.close();	        
		return bookmarks;
	}
	
	/**
	 * Same row mapping as getBookmarksByBook, but across all books. The book name comes from one
	 * getBookName query per bookmark row, and null is returned when the table is empty.
	 */
	public Chapter[] getAllBookmarks() {
		Chapter[] bookmarks = null;
		SQLiteDatabase db = this.getWritableDatabase();
		String query = "SELECT bookmarkId, refeBookId, bookmarkTitle, bookmarkPoint FROM tbBookmark";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() > 0) {
        	bookmarks = new Chapter[cursor.getCount()];
        	Integer i = 0;
            if (cursor.moveToFirst()) {
                do {
                	String bookName = getBookName(cursor.getInt(1));
            		Chapter chapter = new Chapter(cursor.getInt(0), cursor.getInt(1), bookName, cursor.getString(2), TimeFormatter.formatTime(Long.valueOf(cursor.getString(3))));
                	bookmarks[i] = chapter;
                	i += 1;
               }while (cursor.moveToNext());
            }    
        }
        cursor.close();
		db.close();	        
		return bookmarks;
	}
	
	public boolean bookmarkExists(Integer chapterId, Integer bookmarkPoint) {
        database = this.getReadableDatabase();
        // Both values are concatenated into the SQL. A match needs the same chapter and the same
        // point, so the same point in another chapter does not count.
        String query = "SELECT * FROM tbBookmark WHERE refChapterId=" + chapterId + " AND bookmarkPoint=" + bookmarkPoint;        
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.getCount()>0) {
            cursor.close();
            database.close();
            return true;
        }
        else {
            cursor.close();
            database.close();
            return false;
        }
	}
	
	/**
	 * Deletes by primary key, so at most one row is removed; an unknown id deletes nothing.
	 */
	public void deleteBookmark(Integer bookmarkId) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("tbBookmark", "bookmarkId="+ bookmarkId, null);
		db.close();
	}
	
	/**
	 * Counts by walking a full SELECT cursor and reading its row count; an empty table gives 0.
	 */
	public Integer getBookmarkCount() {
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "SELECT * FROM tbBookmark";
		Cursor cursor = db.rawQuery(query, null);
		Integer i = cursor.getCount();
		cursor.close();
		db.close();
		return i;
	}
	
	public Integer getHighlightCount() {
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "SELECT * FROM tbHighlight";
		Cursor cursor = db.rawQuery(query, null);
		Integer i = cursor.getCount();
		cursor.close();
		db.close();
		return i;
	}
	
	/**
	 * SQLite column names are case-insensitive, so refchapterId reads refChapterId. Each row costs
	 * two more queries, getBookName and getChapterName, to fill in the display names. It returns
	 * null when the book has no highlights.
	 */
	public Track[] getHighlightsByBook(String bookName) {
		Track[] highlights = null;
		String query = "SELECT highlightId, refchapterId, refeBookId, startPoint, stopPoint FROM tbHighlight WHERE refeBookId IN (SELECT bookId FROM tbBook WHERE bookName=?)";
        SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(bookName)});
        if (cursor.getCount() > 0) {
        	highlights = new Track[cursor.getCount()];
        	Integer i = 0;
            if (cursor.moveToFirst()) {
                do {
            		String bookname = getBookName(cursor.getInt(2));
            		String chaptername = getChapterName(cursor.getInt(1));
            		// Track receives highlight id, chapter id, chapter name, book id, book name,
            		// and the formatted start and stop positions.
            		Track highlight = new Track(cursor.getInt(0), cursor.getInt(1), chaptername, cursor.getInt(2), bookname, TimeFormatter.formatTime(cursor.getInt(3)), TimeFormatter.formatTime(cursor.getInt(4)));
            		highlights[i] = highlight;
            		i += 1;
               }while (cursor.moveToNext());
            }    
        }
        cursor.close();
        db.close();
		return highlights;
	}

    /**
     * Same mapping as getHighlightsByBook without the book filter; an empty table gives null.
     */
    public Track[] getAllHighlights() {
        Track[] highlights = null;
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT highlightId, refchapterId, refeBookId, startPoint, stopPoint FROM tbHighlight";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            highlights = new Track[cursor.getCount()];
            Integer i = 0;
            if (cursor.moveToFirst()) {
                do {
                    String bookName = getBookName(cursor.getInt(2));
                    String chaptername = getChapterName(cursor.getInt(1));
                    Track highlight = new Track(cursor.getInt(0), cursor.getInt(1), chaptername, cursor.getInt(2), bookName, TimeFormatter.formatTime(cursor.getInt(3)), TimeFormatter.formatTime(cursor.getInt(4)));
                    highlights[i] = highlight;
                    i += 1;
                }while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return highlights;
    }

    /**
     * Deletes by primary key; an unknown id removes nothing.
     */
    public void deleteHighlight(Integer highlightId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("tbHighlight", "highlightId="+ highlightId, null);
        db.close();
    }

    /**
     * Reads column index 5 of SELECT *. By the tbChapter column order (chapterId, chapterName,
     * refBookId, chapterLength, fileName, status), that index is status. A missing chapter returns
     * 0, the same value as an unmarked chapter.
     */
    public synchronized int getChapterStatus(int chapterId) {
        int status = 0;
        String query = "select * from tbChapter where chapterId="+ chapterId;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                status = cursor.getInt(5);
            }while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return status;
    }

    // Methods for DB Event List

    public void insertEvent(String eventtile,String eventdcrp,String eventurl,String eventdate,String eventvenue,String eventtime,String albumname){
        // There is no duplicate check, so calling this twice with the same values stores two rows;
        // eventID is not supplied.
        database=this.getWritableDatabase();
        ContentValues val=new ContentValues();
        val.put("event_title", eventtile);
        val.put("event_discription", eventdcrp);
        val.put("event_url", eventurl);
        val.put("event_date", eventdate);
        val.put("event_venue", eventvenue);
        val.put("event_time",eventtime);
        val.put("album_name", albumname);
        database.insert("tbEventList", null, val);
        Log.d("DBHELPER", eventtile + " is inserted into db");
    }

    public Event[] getAllEvents(){
        Event[] events = null;
        database=this.getReadableDatabase();
        String query="SELECT eventID,event_title,event_discription,event_url,event_date,event_venue,event_time," +
                "album_name FROM tbEventList";
        Cursor c=database.rawQuery(query,null);
        if (c.getCount()>0) {
            events = new Event[c.getCount()];
            int i = 0;
            if (c.moveToFirst()) {
                do {
                    // Event receives title, description, url, date, venue, time and album name,
                    // which are SELECT columns 1 to 7.
                    Event event = new Event(c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getString(7));
                    events[i] = event;
                    i++;
                }
                while (c.moveToNext());
            }
            c.close();
            database.close();
        }
        else {
            c.close();
            database.close();
        }
        return events;
    }

    public void deleteAllEvents() {
        database = this.getWritableDatabase();
        // A null where-clause deletes every row in tbEventList.
        database.delete("tbEventList", null, null);
        database.close();
    }


    //methods for in app price

    public void saveInAppPurchase(String userID, Boolean purchase){
        // Acts as insert-or-update: it inserts when getPurchaseUser finds no row, and otherwise
        // delegates to updatePurchase. For example, saving "u" with true and then with false
        // leaves one row with status 0. purchase is unboxed, so it must be non-null.
        if(getPurchaseUser(userID)==null){
            database=this.getWritableDatabase();
            ContentValues val=new ContentValues();
            val.put("userID", userID);
            if(purchase)
                val.put("purchaseStatus",1);
            else
                val.put("purchaseStatus",0);
            database.insert("tbInAppPurchase", null, val);
            database.close();
            Log.d("SUCCESS ", "Book '"+userID+"' Inserted in tbBook");
        }
        else
            updatePurchase(userID,purchase);
    }

    /**
     * Returns true when a row for userId was updated, and false when none exists; it does not
     * insert a missing user.
     */
    public boolean updatePurchase(String userId, Boolean purchase) {
        database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        if(purchase==true)
            values.put("purchaseStatus",1);
        else
            values.put("purchaseStatus",0);
        if (database.update("tbInAppPurchase", values, "userID=?", new String[]{String.valueOf(userId)}) > 0) {
            database.close();
            return true;
        }
        else {
            database.close();
            return false;
        }
    }

    /**
     * Works as an existence check: it returns the stored userID, which equals the argument when a
     * row exists, or null otherwise.
     */
    public String getPurchaseUser(String userId) {
        String p_id = null;
        database = this.getReadableDatabase();
        String query = "SELECT userID FROM tbInAppPurchase WHERE userID=?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(userId)});
        if (cursor.getCount()!=0) {
            if (cursor.moveToFirst()) {
                do {
                        p_id = cursor.getString(0);
                } while (cursor.moveToNext());
            }
            cursor.close();
            database.close();
        }
        else {
            cursor.close();
            database.close();
        }
        return p_id;
    }

    /**
     * Checks that the user exists, then reads purchaseStatus on a second connection. The result is
     * true only when that status is exactly 1.
     */
    public boolean isPurchased(String userId) {
        boolean purchased;
        String u_id= getPurchaseUser(userId);
        if(u_id!=null)
        {
            database = this.getReadableDatabase();
            int i=-1;
            String query = "SELECT purchaseStatus FROM tbInAppPurchase WHERE userID=?";
            Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(userId)});
            if (cursor.getCount()!=0) {
                if (cursor.moveToFirst()) {
                    do {
                        i = cursor.getInt(0);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                database.close();
            }
            // i starts at -1 and stays there if the second query finds no row, which gives false.
            if(i==1)
                purchased=true;
            else
                purchased=false;
        }
        else
            purchased=false;
        return purchased;
    }

    // Zero-based position of the chapter among the chapters of its book, 0 if not found
    public int getChapterIndex(Integer chapterID, Integer refBookID){
        // The position follows the order in which SQLite returns rows, since the query has no
        // ORDER BY. refBookID is quoted as text, and SQLite converts it to a number when comparing
        // with the INTEGER column. For chapter ids 7, 9 and 12 in that order, id 12 gives 2 and id
        // 7 gives 0. chapterID is unboxed in the comparison, so it must be non-null.
        int index=0;
        database = this.getReadableDatabase();
        String query = "SELECT chapterId FROM tbChapter WHERE refBookId='"+refBookID+"'";
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                int tmp=0;
                do {
                    if(cursor.getInt(0)==chapterID)
                    {
                        index=tmp;
                        break;
                    }
                    tmp++;
                }while (cursor.moveToNext());
            }
            cursor.close();
            database.close();
        }
        else{
            cursor.close();
            database.close();
        }
        return index;
    }

}
