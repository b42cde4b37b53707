/*
 * Reads and writes user accounts in the st_user table, keyed by stu_userid alone. Reading and
 * writing of fields is left to UserMapper: fromCursor fills a User from the current cursor row and
 * toContentValues builds the values for insert and update. getUsers chooses one of three filters
 * from an integer search type. getUser and getUsers log exceptions and return null or an empty
 * list, whereas getAllUsers and countUsers let them propagate. Deletion either removes one user by
 * id or removes every user except one kept id.
 */
package com.valmeno.salesdroid.data.local.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valmeno.salesdroid.data.local.AppDatabaseHelper;
import com.valmeno.salesdroid.data.local.entity.User;
import com.valmeno.salesdroid.data.local.mapper.UserMapper;

import java.util.LinkedList;
import java.util.List;

public class UserDao {

    private static final String TAG = "UserDao";
    private final AppDatabaseHelper dbHelper;

    public UserDao(AppDatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Looks up one user by exact id; returns null when the id is absent or the query throws, and
     * logs which case occurred.
     */
    public User getUser(String userid) {
        User user = null;

        Log.i(TAG, "getUser() " + userid);

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;

        try {

            cursor = db.query(
                    "st_user",
                    User.COLUMNS,
                    "stu_userid = ?",
                    new String[]{userid},
                    null,
                    null,
                    null,
                    null
            );

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                user = new User();
                UserMapper.fromCursor(user, cursor);

                Log.i(TAG, "getUser() user found. " + user.getStu_userid());
            } else {
                Log.i(TAG, "getUser() user not found. " + userid);
            }


        } catch (Exception ex) {
            Log.e(TAG, "getUser() ", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return user;
    }

    /**
     * Filters on searchType: 1 matches ids starting with the value ("AB" becomes LIKE 'AB%'), 0
     * returns every user whose id sorts at or after the value, and any other number matches names
     * containing it ("AB" becomes '%AB%'). No ORDER BY is given, so row order is left to SQLite.
     */
    public List<User> getUsers(String searchValue, int searchType) {
        Log.i(TAG, "getUsers() searchvalue: " + searchValue);

        List<User> users = new LinkedList<>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;

        try {

            if (searchType == 1) {
                cursor = db.query(
                        "st_user",
                        User.COLUMNS,
                        "stu_userid like ? ",
                        new String[]{searchValue + "%"},
                        null,
                        null,
                        null,
                        null
                );
            } else if (searchType == 0) {
                cursor = db.query(
                        "st_user",
                        User.COLUMNS,
                        "stu_userid >= ?",
                        new String[]{searchValue},
                        null,
                        null,
                        null,
                        null
                );
            } else {
                cursor = db.query(
                        "st_user",
                        User.COLUMNS,
                        "stu_username like ? ",
                        new String[]{"%" + searchValue + "%"},
                        null,
                        null,
                        null,
                        null
                );
            }

            // Empty results skip the loop, and the list stays empty instead of null.
            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();

                do {

                    User user = new User();
                    UserMapper.fromCursor(user, cursor);

                    users.add(user);

                } while (cursor.moveToNext());
            }


        } catch (Exception ex) {
            Log.e(TAG, "getUsers() ", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return users;

    }

    /**
     * Uses SELECT *, so the columns seen by UserMapper follow the table definition rather than
     * User.COLUMNS; there is no catch, so failures reach the caller.
     */
    public List<User> getAllUsers() {

        List<User> users = new LinkedList<>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;

        try {

            String query = "SELECT * FROM st_user";
            cursor = db.rawQuery(query, null);

            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();

                do {
                    User user = new User();
                    UserMapper.fromCursor(user, cursor);
                    users.add(user);

                } while (cursor.moveToNext());
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.i(TAG, String.format("getAllUsers() count: %d", users.size()));
        return users;
    }

    /**
     * A null user only produces a log line; the insert result is not checked, so the "user added"
     * log appears even if the row was not written.
     */
    public void addUser(User user) {
        Log.i(TAG, "addUser() " + (user != null ? user.getStu_userid() : null));
        if (user != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues v = new ContentValues();
            UserMapper.toContentValues(v, user);

            db.insert("st_user", null, v);
            Log.i(TAG, "addUser() user added " + user.getStu_userid());
        } else {
            Log.i(TAG, "addUser() user not added. user is null");
        }
    }

    /**
     * Returns the number of changed rows, 0 for null; the id in WHERE is trimmed, so a stored "u1"
     * is found for " u1 ".
     */
    public int updateUser(User user) {
        int iRow = 0;

        if (user != null) {

            Log.i(TAG, "updateUser() " + user.getStu_userid());

            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues v = new ContentValues();
            UserMapper.toContentValues(v, user);

            iRow = db.update("st_user", v, "stu_userid = ?", new String[]{user.getStu_userid().trim()});
            Log.i(TAG, "updateUser() user updated " + user.getStu_userid());
        }

        return iRow;
    }

    /**
     * Requires a non-null user with a non-null id; an empty id skips the delete. The id is bound
     * untrimmed here, unlike in updateUser.
     */
    public void deleteUser(User user) {
        Log.i(TAG, "deleteUser() " + user.getStu_userid());
        if (!user.getStu_userid().equals("")) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete("st_user", "stu_userid = ?", new String[]{user.getStu_userid()});
            Log.i(TAG, "deleteUser() user deleted " + user.getStu_userid());
        }
    }

    /**
     * Deletes every user whose id differs from excludedUserID, so passing the logged-in id keeps
     * only that account; a row with a NULL id is also kept.
     */
    public void deleteAllUsers(String excludedUserID) {
        Log.i(TAG, "deleteUser() excluded userid: " + excludedUserID);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("st_user", "stu_userid <> ?", new String[]{excludedUserID});
    }

    /**
     * Counts all users in the table, with no location or other filter.
     */
    public int countUsers() {
        int count = 0;

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;

        try {
            String query = "SELECT count(*) FROM st_user";
            cursor = db.rawQuery(query, null);

            if (cursor != null) {

                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    count = cursor.getInt(0);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }
}
