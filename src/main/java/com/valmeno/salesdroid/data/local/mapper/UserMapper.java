/*
 * Maps a user row between a database cursor and the User entity. fromCursor fills an existing User
 * from 14 columns read by position, and toContentValues writes the same 14 fields by column name
 * into a ContentValues the caller supplies.
 */
package com.valmeno.salesdroid.data.local.mapper;

import android.content.ContentValues;
import android.database.Cursor;

import com.valmeno.salesdroid.data.local.entity.User;
import com.valmeno.salesdroid.utils.StringUtils;

public class UserMapper {
    /**
     * Columns 0 to 13 are read by index, so the query's projection must keep this order; the
     * cursor must already sit on a row.
     */
    public static void fromCursor(User user, Cursor cs) {
        user.setStu_userid(cs.getString(0));
        user.setStu_password(cs.getString(1));
        user.setStu_salescode(cs.getString(2));
        user.setStu_salesname(cs.getString(3));
        user.setStu_phone(cs.getString(4));
        user.setStu_region(cs.getString(5));
        user.setStu_email(cs.getString(6));
        user.setStu_pricecode(cs.getString(7));
        user.setStu_comments(cs.getString(8));
        user.setStu_location(cs.getString(9));
        user.setStu_custno(cs.getString(10));
        user.setStu_username(cs.getString(11));
        user.setStu_confirmemail(cs.getString(12));
        user.setStu_usertype(cs.getString(13));
    }

    /**
     * Unlike the order mapper, values are not trimmed before StringUtils.safe, so any surrounding
     * spaces reach the database as they were read, and no trim call can throw on a null getter.
     */
    public static void toContentValues(ContentValues cs, User user) {
        cs.put("stu_userid", StringUtils.safe(user.getStu_userid()));
        cs.put("stu_password", StringUtils.safe(user.getStu_password()));
        cs.put("stu_salescode", StringUtils.safe(user.getStu_salescode()));
        cs.put("stu_salesname", StringUtils.safe(user.getStu_salesname()));
        cs.put("stu_phone", StringUtils.safe(user.getStu_phone()));
        cs.put("stu_region", StringUtils.safe(user.getStu_region()));
        cs.put("stu_email",  StringUtils.safe(user.getStu_email()));
        cs.put("stu_pricecode", StringUtils.safe(user.getStu_pricecode()));
        cs.put("stu_comments", StringUtils.safe(user.getStu_comments()));
        cs.put("stu_location", StringUtils.safe(user.getStu_location()));
        cs.put("stu_custno", StringUtils.safe(user.getStu_custno()));
        cs.put("stu_username", StringUtils.safe(user.getStu_username()));
        cs.put("stu_confirmemail", StringUtils.safe(user.getStu_confirmemail()));
        cs.put("stu_usertype", StringUtils.safe(user.getStu_usertype()));
    }
}
