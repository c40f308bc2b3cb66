/*
 * Creates and writes a local SQLite store for one-to-one messages, group messages and three
 * per-conversation summary tables, through Android's SQLiteOpenHelper. onCreate builds the five
 * tables from the static list of CREATE statements the first time the database file is made. Each
 * data method then fetches the writable database from the helper and runs one insert, update,
 * delete or lookup. Most writers compile a parameterised statement, bind arguments by position in
 * column order and execute it within a transaction; any exception is caught and only logged, so
 * callers get no signal of failure. The history tables are upserted by key, while the message
 * tables grow by autoincremented conversationid and are later changed by conversationid or
 * stanzaid.
 */
package com.solnebex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;

/**
 * One instance opens the database file named by DB_NAME; SQLiteOpenHelper caches the open
 * connection, so the repeated getWritableDatabase calls in the methods below reuse it.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Version handed to SQLiteOpenHelper; raising it on an existing file calls onUpgrade, whose
	 * body is empty, and onCreate does not run again, so new CREATE entries would not reach
	 * databases already created.
	 */
	private final static int CUR_DATABASE_VERSION = 1;

	private static String DB_NAME = "SolnebexDatabase_db";

	/**
	 * onCreate runs these statements in list order; the column order in each statement is the
	 * positional order that the VALUES(?,...) inserts below rely on.
	 */
	private final static ArrayList<String> mCreateEntries = new ArrayList<String>();

	static {

		// Thirteen columns. conversationid is the rowid alias, so an insert that leaves it NULL
		// gets the next id, and AUTOINCREMENT keeps ids from being reused after deletes. stanzaid
		// has no UNIQUE constraint, so several rows can share one value.
		mCreateEntries.add("CREATE TABLE message"
				+ "(conversationid INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ "fromjid TEXT NOT NULL," + "tojid TEXT NOT NULL,"
				+ "senddate TEXT NOT NULL," + "body TEXT NOT NULL,"
				+ "type TEXT NOT NULL," + "messagestatus TEXT NOT NULL,"
				+ "mime TEXT NOT NULL ," + "mimeurl TEXT NOT NULL,"
				+ "download TEXT NOT NULL," + "downloadpath TEXT NOT NULL,"
				+ "image BLOB," + "stanzaid TEXT NOT NULL )");

		// Keyed by tojid, so INSERT OR REPLACE in insertChatHistory keeps one row per tojid; all
		// columns are TEXT, including unread and contactonline.
		mCreateEntries.add("CREATE TABLE chathistory"
				+ "(tojid TEXT NOT NULL PRIMARY KEY,"
				+ "fromjid TEXT NOT NULL ," + "lastchat TEXT NOT NULL,"
				+ "unread TEXT NOT NULL," + "lastchatdate TEXT NOT NULL,"
				+ "contactimage TEXT NOT NULL,"
				+ "contactname TEXT NOT NULL,"
				+ "contactonline TEXT NOT NULL )");

		// Keyed by groupid, with the same columns as supporthistory; insertGroupHistory and
		// insertSupportHistory fill both in identical column order.
		mCreateEntries.add("CREATE TABLE grouphistory"
				+ "(groupid TEXT NOT NULL PRIMARY KEY,"
				+ "fromjid TEXT NOT NULL," + "lastchat TEXT NOT NULL,"
				+ "unread TEXT NOT NULL," + "lastchatdate TEXT NOT NULL,"
				+ "contactimage TEXT NOT NULL ,"
				+ "groupname TEXT NOT NULL ,"
				+ "groupmembers TEXT NOT NULL)");

		// Fourteen columns: like message, but groupid replaces tojid, stanzaid is absent, and
		// sendername and receivername follow image. Group and support conversations both keep
		// their messages here and are deleted by groupid.
		mCreateEntries
				.add("CREATE TABLE groupmessage"
						+ "(conversationid INTEGER PRIMARY KEY   AUTOINCREMENT,"
						+ "fromjid TEXT NOT NULL," + "groupid TEXT NOT NULL,"
						+ "senddate TEXT NOT NULL," + "body TEXT NOT NULL,"
						+ "type TEXT NOT NULL,"
						+ "messagestatus TEXT NOT NULL,"
						+ "mime TEXT NOT NULL ," + "mimeurl TEXT NOT NULL,"
						+ "download TEXT NOT NULL,"
						+ "downloadpath TEXT NOT NULL," + "image BLOB,"
						+ "sendername TEXT NOT NULL,"
						+ "receivername TEXT NOT NULL )");

		// Same columns and key as grouphistory, kept in its own table; the messages of these
		// conversations are still stored in groupmessage.
		mCreateEntries.add("CREATE TABLE supporthistory"
				+ "(groupid TEXT NOT NULL PRIMARY KEY,"
				+ "fromjid TEXT NOT NULL,"
				+ "lastchat TEXT NOT NULL,"
				+ "unread TEXT NOT NULL,"
				+ "lastchatdate TEXT NOT NULL,"
				+ "contactimage TEXT NOT NULL ,"
				+ "groupname TEXT NOT NULL ,"
				+ "groupmembers TEXT NOT NULL)" );
	}

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, CUR_DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Nothing is caught here, so a CREATE statement that SQLite rejects makes opening the
		// database fail.
		for (String table : mCreateEntries) {

			Log.d("test", "executing  tables");

			db.execSQL(table);

		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Sets contactonline on the chathistory row whose tojid equals from; no row changes when none
	 * matches. String.valueOf turns a null argument into the text "null" instead of letting
	 * bindString throw, so from = null only matches a row keyed "null".
	 */
	public void updateContactStatus(String from, String contactStatus, String contactOnline) {

		SQLiteDatabase myDataBase = null;

		try {

			String qry = "UPDATE chathistory SET  contactonline = ? WHERE tojid= ?;";

			// After the first call this returns the cached connection; on a first call it may also
			// run onCreate.
			myDataBase = getWritableDatabase();
			SQLiteStatement insert = myDataBase.compileStatement(qry);
			myDataBase.beginTransaction();
			insert.clearBindings();
			insert.bindString(1, String.valueOf(contactOnline));
			insert.bindString(2, String.valueOf(from));
			insert.execute();

		} catch (Exception e) {
			// The error is only logged and the method returns normally, so the caller cannot tell
			// the row was not changed.
			Log.d("test", "exception on updation");
			e.printStackTrace();

		} finally {

			// The nested try absorbs errors from closing the transaction, including the
			// NullPointerException raised when getWritableDatabase itself failed and myDataBase is
			// still null.
			try {
				myDataBase.setTransactionSuccessful();
				myDataBase.endTransaction();
			} catch (Exception e) {
				
				e.printStackTrace();
				
			}

		}

	}
	
	/**
	 * Rewrites every chathistory row whose contactonline is '1' to '2' in one statement; rows with
	 * any other value are untouched, and nothing is bound because both values are literals.
	 */
	public void updateContactOffStatus() {

		SQLiteDatabase myDataBase = null;

		try {

			String qry = "UPDATE chathistory SET contactonline='2' WHERE contactonline='1'";

			myDataBase = getWritableDatabase();
			SQLiteStatement insert = myDataBase.compileStatement(qry);
			myDataBase.beginTransaction();
			insert.clearBindings();
			insert.execute();

		} catch (Exception e) {
			Log.d("test", "exception on contact offline updation");
			e.printStackTrace();

		} finally {

			try {
				myDataBase.setTransactionSuccessful();
				myDataBase.endTransaction();
			} catch (Exception e) {
				
				e.printStackTrace();
				
			}

		}

	}



	/**
	 * Arguments fill columns 2 to 14 of groupmessage in declaration order. Slot 1 is left unbound,
	 * so conversationid receives NULL and SQLite assigns the next id. A null argument other than
	 * receiverName makes bindString or bindBlob throw, so nothing is inserted and the error is
	 * only logged.
	 */
	public void insertGroupMessage(String fromJId, String groupId,
			String date, String body, String type, String messageStatus,
			String mime, String mimeUrl, String download, String downloadPath,
			byte[] img, String senderName, String receiverName) {

		SQLiteDatabase myDataBase = null;

		try {

			// The placeholder count must equal the table's column count, or SQLite rejects the
			// insert.
			String qry = "INSERT  INTO groupmessage VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

			myDataBase = getWritableDatabase();
			SQLiteStatement insert = myDataBase.compileStatement(qry);
			myDataBase.beginTransaction();
			insert.clearBindings();
			insert.bindString(2, fromJId);
			insert.bindString(3, groupId);
			insert.bindString(4, date);
			insert.bindString(5, body);
			insert.bindString(6, type);
			insert.bindString(7, messageStatus);
			insert.bindString(8, mime);
			insert.bindString(9, mimeUrl);
			insert.bindString(10, download);
			insert.bindString(11, downloadPath);
			insert.bindBlob(12, img);
			insert.bindString(13, senderName);
			// receiverName is the one optional field here; null is stored as the literal "UnKnown"
			// to satisfy NOT NULL.
			if(receiverName!=null)
			{
			insert.bindString(14, receiverName);
			}
			else
			{
				insert.bindString(14, "UnKnown");
			}
			
			insert.execute();

		} catch (Exception e) {
			e.printStackTrace();
			Log.d("test", "exception on message insertion");

		} finally {

			try {
				myDataBase.setTransactionSuccessful();
				myDataBase.endTransaction();
			} catch (Exception e) {
				
				e.printStackTrace();
				
			}

		}

	}

	/**
	 * Returns true when at least one message row carries this stanzaid; for example, after
	 * insertMessage stored "abc", isMessagePresent("abc") is true. Rows inserted without a stanza
	 * id hold "0", so isMessagePresent("0") reports them. On a query error the result stays false.
	 */
	public Boolean isMessagePresent(String stanzaid) {

		boolean msgStatus = false;
		Cursor cursor = null;
		SQLiteDatabase myDataBase = null;

		try {

			String qry = "SELECT * FROM message WHERE stanzaid= ?;";

			myDataBase = getWritableDatabase();

			// A null stanzaid is queried as the text "null" through String.valueOf.
			cursor = myDataBase.rawQuery(qry,
					new String[] { String.valueOf(stanzaid) });

			if (cursor.getCount() > 0) {

				msgStatus = true;

			} else {

				msgStatus = false;
			}

		}

		catch (Exception e) {
			Log.d("kapchat", "exception on updation in chathistory");
			e.printStackTrace();

		} finally {

			try {

				// cursor is still null if getWritableDatabase or rawQuery threw.
				if(cursor!=null)
				cursor.close();
				
			} catch (Exception e1) {
				
				e1.printStackTrace();
			}

		}
		return msgStatus;

		// if ==0
		// msg not present
		// else
		// msg present

	}

	/**
	 * Uses the same positional scheme as insertGroupMessage: arguments fill columns 2 to 13 of
	 * message, and conversationid gets the next autoincrement value. img must be non-null because
	 * bindBlob rejects null; otherwise the row is skipped and the error only logged.
	 */
	public void insertMessage(String fromJId, String toJId, String date,
			String body, String type, String messageStatus, String mime,
			String mimeUrl, String download, String downloadPath, byte[] img,
			String stanzaId) {

		SQLiteDatabase myDataBase = null;

		try {

			String qry = "INSERT  INTO message VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";

			myDataBase = getWritableDatabase();
			SQLiteStatement insert = myDataBase.compileStatement(qry);
			myDataBase.beginTransaction();
			insert.clearBindings();
			insert.bindString(2, fromJId);
			insert.bindString(3, toJId);
			insert.bindString(4, date);
			insert.bindString(5, body);
			insert.bindString(6, type);
			insert.bindString(7, messageStatus);
			insert.bindString(8, mime);
			insert.bindString(9, mimeUrl);
			insert.bindString(10, download);
			insert.bindString(11, downloadPath);
			insert.bindBlob(12, img);
			// A missing stanza id is stored as "0" to satisfy NOT NULL; updateStanzaId can later
			// set another value by conversationid.
			if (stanzaId == null) {
				insert.bindString(13, "0");
			} else {
				insert.bindString(13, stanzaId);
			}
			insert.execute();

		} catch (Exception e) {
			e.printStackTrace();
			Log.d("test", "exception on message insertion");

		} finally {

			try {
				myDataBase.setTransactionSuccessful();
				myDataBase.endTransaction();
			} catch (Exception e) {
				
				e.printStackTrace();
				
			}

		}

	}

	
	
	/**
	 * Upserts the supporthistory row whose groupid equals toJId. INSERT OR REPLACE deletes any
	 * existing row with that key and writes all eight columns anew, so calling it twice for "g1"
	 * leaves one row holding the second call's values. Null is tolerated only for groupMembers,
	 * which becomes an empty string.
	 */
	public void insertSupportHistory(String toJId, String fromJId,
			String lastChat, String unreadCount, String lastChatDate,
			String contactImage, String groupName, String groupMembers) {

		SQLiteDatabase myDataBase = null;

		try {

			String qry = "INSERT OR REPLACE INTO supporthistory VALUES (?,?,?,?,?,?,?,?)";
			myDataBase = getWritableDatabase();
			SQLiteStatement insert = myDataBase.compileStatement(qry);
			myDataBase.beginTransaction();
			insert.clearBindings();
			insert.bindString(1, toJId);
			insert.bindString(2, fromJId);
			insert.bindString(3, lastChat);
			insert.bindString(4, unreadCount);
			insert.bindString(5, lastChatDate);
			insert.bindString(6, contactImage);
			insert.bindString(7, groupName);
			
			if(groupMembers==null)
			{
				insert.bindString(8, "");
			}
			else
			{
			insert.bindString(8, groupMembers);
			}
			
			
			insert.execute();

		} catch (Exception e) {
			e.printStackTrace();
			Log.d("teste", "exception on systemhistory insertion");

		} finally {

			try {
				myDataBase.setTransactionSuccessful();
				myDataBase.endTransaction();
			} catch (Exception e) {
				
				e.printStackTrace();
				
			}

		}

	}
	
	
	/**
	 * Performs the same upsert as insertSupportHistory on grouphistory, with toJId supplying the
	 * groupid key; null is again allowed only for groupMembers.
	 */
	public void insertGroupHistory(String toJId, String fromJId,
			String lastChat, String unreadCount, String lastChatDate,
			String contactImage, String groupName, String groupMembers) {

		SQLiteDatabase myDataBase = null;

		try {

			String qry = "INSERT OR REPLACE INTO grouphistory VALUES (?,?,?,?,?,?,?,?)";
			myDataBase = getWritableDatabase();
			SQLiteStatement insert = myDataBase.compileStatement(qry);
			myDataBase.beginTransaction();
			insert.clearBindings();
			insert.bindString(1, toJId);
			insert.bindString(2, fromJId);
			insert.bindString(3, lastChat);
			insert.bindString(4, unreadCount);
			insert.bindString(5, lastChatDate);
			insert.bindString(6, contactImage);
			insert.bindString(7, groupName);
			
			if(groupMembers==null)
			{
				insert.bindString(8, "");
			}
			else
			{
			insert.bindString(8, groupMembers);
			}
			
			
			insert.execute();

		} catch (Exception e) {
			e.printStackTrace();
			Log.d("teste", "exception on grouphistory insertion");

		} finally {

			try {
				myDataBase.setTransactionSuccessful();
				myDataBase.endTransaction();
			} catch (Exception e) {
				
				e.printStackTrace();
				
			}

		}

	}

	/**
	 * Upserts the chathistory row keyed by toJId, replacing every column of an existing row. No
	 * argument may be null, since bindString would throw; this catch writes no log line, only the
	 * printed stack trace.
	 */
	public void insertChatHistory(String toJId, String fromJId,
			String lastChat, String unreadCount, String lastChatDate,
			String contactImage, String contactName, String contactOnline) {

		SQLiteDatabase myDataBase = null;

		try {

			String qry = "INSERT OR REPLACE INTO chathistory VALUES (?,?,?,?,?,?,?,?)";
			myDataBase = getWritableDatabase();
			SQLiteStatement insert = myDataBase.compileStatement(qry);
			myDataBase.beginTransaction();
			insert.clearBindings();
			insert.bindString(1, toJId);
			insert.bindString(2, fromJId);
			insert.bindString(3, lastChat);
			insert.bindString(4, unreadCount);
			insert.bindString(5, lastChatDate);
			insert.bindString(6, contactImage);
			insert.bindString(7, contactName);
			insert.bindString(8, contactOnline);
			insert.execute();

		} catch (Exception e) {
			e.printStackTrace();

		} finally {

			try {
				myDataBase.setTransactionSuccessful();
				myDataBase.endTransaction();
			} catch (Exception e) {
				
				e.printStackTrace();
				
			}

		}

	}

	/**
	 * Changes messagestatus in groupmessage.
	 */
	public void updateGroupMessageStatus(String conversationId, String messageStatus) {

		SQLiteDatabase myDataBase = null;

		try {

			// conversationid is INTEGER while the bound value is text. SQLite applies the column's
			// numeric affinity to the parameter, so "42" matches id 42, and a non-numeric value
			// such as "abc" matches no row.
			String qry = "UPDATE groupmessage SET messagestatus = ? WHERE conversationid= ?;";
			myDataBase = getWritableDatabase();
			SQLiteStatement insert = myDataBase.compileStatement(qry);
			myDataBase.beginTransaction();
			insert.clearBindings();
			insert.bindString(1, String.valueOf(messageStatus));
			insert.bindString(2, String.valueOf(conversationId));
			insert.execute();

		} catch (Exception e) {
			Log.d("test", "exception on updation in chathistory");
			e.printStackTrace();

		} finally {

			try {
				myDataBase.setTransactionSuccessful();
				myDataBase.endTransaction();
			} catch (Exception e) {
				
				e.printStackTrace();
				
			}

		}

	}

	/**
	 * Replaces stanzaid on the message row with this conversationid; isMessagePresent and
	 * updateMessageStatus then find that row by the new value.
	 */
	public void updateStanzaId(String conversationId, String stanzaId) {

		SQLiteDatabase myDataBase = null;

		try {

			String qry = "UPDATE message SET stanzaid = ? WHERE conversationid = ?;";
			myDataBase = getWritableDatabase();
			SQLiteStatement insert = myDataBase.compileStatement(qry);
			myDataBase.beginTransaction();
			insert.clearBindings();
			insert.bindString(1, String.valueOf(stanzaId));
			insert.bindString(2, String.valueOf(conversationId));
			insert.execute();

		} catch (Exception e) {
			Log.d("test", "exception on updation in chathistory");
			e.printStackTrace();

		} finally {

			try {
				myDataBase.setTransactionSuccessful();
				myDataBase.endTransaction();
			} catch (Exception e) {
				
				e.printStackTrace();
				
			}

		}

	}

	/**
	 * Updates every message row whose stanzaid matches, since stanzaid is not unique. Because
	 * insertMessage stores the placeholder "0", a call with "0" changes all rows inserted without
	 * a stanza id.
	 */
	public void updateMessageStatus(String stanzaId, String messagestatus) {

		SQLiteDatabase myDataBase = null;

		try {

			String qry = "UPDATE message SET messagestatus = ? WHERE stanzaid= ?;";

			myDataBase = getWritableDatabase();
			SQLiteStatement insert = myDataBase.compileStatement(qry);
			myDataBase.beginTransaction();
			insert.clearBindings();
			insert.bindString(1, String.valueOf(messagestatus));
			insert.bindString(2, String.valueOf(stanzaId));
			insert.execute();

		} catch (Exception e) {
			Log.d("test", "exception on updation in chathistory");
			e.printStackTrace();

		} finally {

			try {
				myDataBase.setTransactionSuccessful();
				myDataBase.endTransaction();
			} catch (Exception e) {
				
				e.printStackTrace();
				
			}

		}

	}

	/**
	 * Changes messagestatus in the message table, matched by conversationid.
	 */
	public void updateMessageStatusByConversationId(String conversationId, String messageStatus) {

		SQLiteDatabase myDataBase = null;

		try {

			String qry = "UPDATE message SET messagestatus = ? WHERE conversationid= ?;";
			myDataBase = getWritableDatabase();
			SQLiteStatement insert = myDataBase.compileStatement(qry);
			myDataBase.beginTransaction();
			insert.clearBindings();
			insert.bindString(1, String.valueOf(messageStatus));
			insert.bindString(2, String.valueOf(conversationId));
			insert.execute();

		} catch (Exception e) {
			Log.d("test", "exception on updation in chathistory");
			e.printStackTrace();

		} finally {

			try {
				myDataBase.setTransactionSuccessful();
				myDataBase.endTransaction();
			} catch (Exception e) {
				
				e.printStackTrace();
				
			}

		}

	}

	/**
	 * Sets the download state, path and thumbnail of one groupmessage row by conversationid.
	 * Unlike updateMessage, a null thumbnailImage makes bindBlob throw, so no column is changed.
	 */
	public void updateGroupMessage(String conversatioId, String download,
			String downloadPath, byte[] thumbnailImage) {

		SQLiteDatabase myDataBase = null;

		try {

			String qry = "UPDATE groupmessage SET download = ?,downloadpath = ?,image= ?  WHERE conversationid= ?;";
			myDataBase = getWritableDatabase();
			SQLiteStatement insert = myDataBase.compileStatement(qry);
			myDataBase.beginTransaction();
			insert.clearBindings();
			insert.bindString(1, String.valueOf(download));
			insert.bindString(2, String.valueOf(downloadPath));
			insert.bindBlob(3, thumbnailImage);
			insert.bindString(4, String.valueOf(conversatioId));
			insert.execute();

		} catch (Exception e) {
			Log.d("test", "exception on updating message");
			e.printStackTrace();

		} finally {

			try {
				myDataBase.setTransactionSuccessful();
				myDataBase.endTransaction();
			} catch (Exception e) {
				
				e.printStackTrace();
				
			}

		}

	}

	/**
	 * ContentValues accepts null, so a null image is stored as SQL NULL. A null download or
	 * downloadPath violates NOT NULL.
	 */
	public void updateMessage(String conversatioId, String download,
			String downloadPath, byte[] image) {

		SQLiteDatabase myDataBase = null;

		try {

			myDataBase = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("download", download);
			values.put("downloadpath", downloadPath);
			values.put("image", image);

			String whereClause = "conversationid=?";
			String[] whereArgs = { String.valueOf(conversatioId) };
			// update returns the affected row count, which is discarded here; a conversationid
			// with no row changes nothing.
			myDataBase.update("message", values, whereClause, whereArgs);

		}

		catch (Exception e) {
			Log.d("test", "exception on updating message");
			e.printStackTrace();

		} finally {

			try {
				myDataBase.setTransactionSuccessful();
				myDataBase.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * The messageMime argument is written to mimeurl, not to mime, so mime keeps the value given
	 * at insert.
	 */
	public void updateAttachmentMessage(String conversationId,
			String messageMime, String messageStatus) {

		SQLiteDatabase myDataBase = null;

		try {

			String qry = "UPDATE message SET messagestatus = ?,mimeurl = ?  WHERE conversationid= ?;";

			myDataBase = getWritableDatabase();
			SQLiteStatement insert = myDataBase.compileStatement(qry);
			myDataBase.beginTransaction();
			insert.clearBindings();
			insert.bindString(1, String.valueOf(messageStatus));
			insert.bindString(2, String.valueOf(messageMime));
			insert.bindString(3, String.valueOf(conversationId));
			insert.execute();

		} catch (Exception e) {
			Log.d("test", "exception on updating attach message");
			e.printStackTrace();

		} finally {

			try {
				myDataBase.setTransactionSuccessful();
				myDataBase.endTransaction();
			} catch (Exception e) {
				
				e.printStackTrace();
				
			}

		}

	}

	/**
	 * Deletes a conversation between two ids in both directions: with fromJId "a" and toJId "b",
	 * rows a→b and b→a are removed, while a→c stays. Binding the pair again in reverse order at
	 * positions 3 and 4 gives this symmetric match.
	 */
	public void deleteMessage(String fromJId, String toJId) {

		SQLiteDatabase myDataBase = null;

		try {

			String qry = "DELETE FROM message WHERE (fromjid = ? AND tojid = ?) OR (fromjid = ? AND tojid =?)";
			myDataBase = getWritableDatabase();
			SQLiteStatement insert = myDataBase.compileStatement(qry);
			myDataBase.beginTransaction();
			insert.clearBindings();
			insert.bindString(1, String.valueOf(fromJId));
			insert.bindString(2, String.valueOf(toJId));
			insert.bindString(3, String.valueOf(toJId));
			insert.bindString(4, String.valueOf(fromJId));
			insert.execute();

		} catch (Exception e) {
			Log.d("test", "exception on updating grouplast message");
			e.printStackTrace();

		} finally {

			try {
				myDataBase.setTransactionSuccessful();
				myDataBase.endTransaction();
			} catch (Exception e) {
				
				e.printStackTrace();
				
			}

		}

	}

	
	
	/**
	 * Removes every groupmessage row of the group; deleteGroups and deleteSupportGroups call it
	 * after deleting their history row.
	 */
	public void deleteGroupMessages(String groupID) {

		SQLiteDatabase myDataBase = null;

		try {

			String qry = "DELETE FROM groupmessage  WHERE groupid= ?;";
			
			myDataBase = getWritableDatabase();
			SQLiteStatement insert = myDataBase.compileStatement(qry);
			myDataBase.beginTransaction();
			insert.clearBindings();
			insert.bindString(1, String.valueOf(groupID));
			insert.execute();

		} catch (Exception e) {
			Log.d("test", "exception on updating grouplast message");
			e.printStackTrace();

		} finally {

			try {
				myDataBase.setTransactionSuccessful();
				myDataBase.endTransaction();
			} catch (Exception e) {
				
				e.printStackTrace();
				
			}

		}

	}

	
	/**
	 * Deletes the grouphistory row, then the group's messages. The nested deleteGroupMessages call
	 * begins and ends its own transaction on the same cached database object while this one is
	 * still open.
	 */
	public void deleteGroups(String groupid) {

		SQLiteDatabase myDataBase = null;

		try {

			String qry = "DELETE FROM grouphistory  WHERE groupid= ?;";
			
			myDataBase = getWritableDatabase();
			SQLiteStatement insert = myDataBase.compileStatement(qry);
			myDataBase.beginTransaction();
			insert.clearBindings();
			insert.bindString(1, String.valueOf(groupid));
			insert.execute();
			
			deleteGroupMessages(groupid);
			
			
		} catch (Exception e) {
			Log.d("test", "exception on updating grouplast message");
			e.printStackTrace();

		} finally {

			try {
				myDataBase.setTransactionSuccessful();
				myDataBase.endTransaction();
			} catch (Exception e) {
				
				e.printStackTrace();
				
			}

		}

	}
	
	
	/**
	 * Same two-step delete as deleteGroups, applied to supporthistory; the messages are removed
	 * from groupmessage, the table group conversations also use.
	 */
	public void deleteSupportGroups(String groupId) {

		SQLiteDatabase myDataBase = null;

		try {

			String qry = "DELETE FROM supporthistory  WHERE groupid= ?;";
			
			myDataBase = getWritableDatabase();
			SQLiteStatement insert = myDataBase.compileStatement(qry);
			myDataBase.beginTransaction();
			insert.clearBindings();
			insert.bindString(1, String.valueOf(groupId));
			insert.execute();
			
			deleteGroupMessages(groupId);
			
			
		} catch (Exception e) {
			Log.d("test", "exception on deleting support group");
			e.printStackTrace();

		} finally {

			try {
				myDataBase.setTransactionSuccessful();
				myDataBase.endTransaction();
			} catch (Exception e) {
				
				e.printStackTrace();
				
			}

		}

	}

	/**
	 * Matches toJId against both tojid and fromjid, so every chathistory row with the contact on
	 * either side gets the new lastchat and unread. For example, with "b", a row keyed "b" and a
	 * row whose fromjid is "b" are both updated.
	 */
	public void updateMessageLastChat(String toJId, String lastChat,
			String messageReadCount) {

		SQLiteDatabase myDataBase = null;

		try {

			String qry = "UPDATE chathistory SET lastchat  = ?,unread =? WHERE (tojid  = ? OR fromjid =?);";
			
			myDataBase = getWritableDatabase();
			SQLiteStatement insert = myDataBase.compileStatement(qry);
			myDataBase.beginTransaction();
			insert.clearBindings();
			insert.bindString(1, String.valueOf(lastChat));
			insert.bindString(2, String.valueOf(messageReadCount));
			insert.bindString(3, String.valueOf(toJId));
			insert.bindString(4, String.valueOf(toJId));
			insert.execute();

		} catch (Exception e) {
			Log.d("test", "exception on updating grouplast message");
			e.printStackTrace();

		} finally {

			try {
				myDataBase.setTransactionSuccessful();
				myDataBase.endTransaction();
			} catch (Exception e) {
				
				e.printStackTrace();
				
			}

		}

	}

	/**
	 * Only changes lastchat and unread of an existing grouphistory row; unlike insertGroupHistory,
	 * it never creates one, so an unknown groupId changes nothing.
	 */
	public void updateGroupLastChat(String groupId, String lastChat,
			String messageReadCount) {

		SQLiteDatabase myDataBase = null;

		try {

			String qry = "UPDATE grouphistory SET lastchat = ?,unread=? WHERE groupid= ?;";
			
			myDataBase = getWritableDatabase();
			SQLiteStatement insert = myDataBase.compileStatement(qry);
			myDataBase.beginTransaction();
			insert.clearBindings();
			insert.bindString(1, String.valueOf(lastChat));
			insert.bindString(2, String.valueOf(messageReadCount));
			insert.bindString(3, String.valueOf(groupId));
			insert.execute();

		} catch (Exception e) {
			Log.d("test", "exception on updating grouplast message");
			e.printStackTrace();

		} finally {

			try {
				myDataBase.setTransactionSuccessful();
				myDataBase.endTransaction();
			} catch (Exception e) {
				
				e.printStackTrace();
				
			}

		}

	}

	/**
	 * Group counterpart of updateAttachmentMessage; messageMime again lands in mimeurl.
	 */
	public void updateGroupAttachmentMessage(String conversationId,
			String messageMime, String messageStatus) {

		SQLiteDatabase myDataBase = null;

		try {

			String qry = "UPDATE groupmessage SET messagestatus = ?,mimeurl = ?  WHERE conversationid= ?;";

			myDataBase = getWritableDatabase();
			SQLiteStatement insert = myDataBase.compileStatement(qry);
			myDataBase.beginTransaction();
			insert.clearBindings();
			insert.bindString(1, String.valueOf(messageStatus));
			insert.bindString(2, String.valueOf(messageMime));
			insert.bindString(3, String.valueOf(conversationId));
			insert.execute();

		} catch (Exception e) {
			Log.d("test", "exception on updating attach message");
			e.printStackTrace();

		} finally {

			try {
				myDataBase.setTransactionSuccessful();
				myDataBase.endTransaction();
			} catch (Exception e) {
				
				e.printStackTrace();
				
			}

		}

	}

	/**
	 * A null where clause makes delete remove every row of the named table while keeping its
	 * schema. The name is not checked, so it must be one of the five tables from onCreate.
	 * AUTOINCREMENT counters survive, so new message ids continue after the highest one ever used.
	 */
	public void deleteTables(String tablename) {

		SQLiteDatabase myDataBase = null;

		try {

			myDataBase = getWritableDatabase();
			myDataBase.delete(tablename, null, null);
			myDataBase.beginTransaction();

		}

		catch (Exception e) {
			Log.d("test", "exception on updating attach message");
			e.printStackTrace();

		} finally {

			try {
				myDataBase.setTransactionSuccessful();
				myDataBase.endTransaction();
			} catch (Exception e) {
				
				e.printStackTrace();
				
			}

		}

	}

	/**
	 * Issues one delete per conversation id, so tablename must have a conversationid column, as
	 * message and groupmessage do. An empty list deletes nothing, and a repeated id matches no row
	 * the second time; for example, ["3","3","7"] removes rows 3 and 7.
	 */
	public void deleteMultiple(ArrayList<String> list, String tablename) {

		SQLiteDatabase myDataBase = null;

		try {

			myDataBase = getWritableDatabase();
			for (int i = 0; i < list.size(); i++) {
				myDataBase.delete(tablename, "conversationid = ?",
						new String[] { String.valueOf(list.get(i)) });
			}
			myDataBase.beginTransaction();

		}

		catch (Exception e) {
			Log.d("kapchat", "exception on updating attach message");
			e.printStackTrace();

		} finally {

			try {
				myDataBase.setTransactionSuccessful();
				myDataBase.endTransaction();
			} catch (Exception e) {
				
				e.printStackTrace();
				
			}

		}

	}

}
