/*
 * Stores saved login accounts in a local SQLite table, one row per unique username, and maps rows
 * to and from UserInfoDaoEntity. Each method asks the shared helper for a database handle on each
 * call, so no open step is needed, but closeDataBase ends this object's use. insert replaces any
 * row with the same username, while update and the single-field updates patch columns in place.
 * getUserInfoList sorts by last login time so getLastLoginUserInfo can take its first element, and
 * removeToOnlyOne trims the table to one account.
 */
package com.belnotra.sysdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;

import com.belnotra.sysdk.common.java.ContextProvider;
import com.belnotra.sysdk.entity.UserInfoDaoEntity;
import com.belnotra.sysdk.utils.Logger;

import java.util.ArrayList;

public class UserInfoDao {

    private static final String TABLE_NAME = "mw_user_info";

    private static final String USERNAME = "username";

    private static final String USER_ID = "user_id";
    private static final String NICKNAME = "nickname";
    private static final String PASSWORD = "password";
    private static final String CREATE_TIME = "crete_time"; // 账号创建的时间
    private static final String LAST_LOGIN_TIME = "last_login_time";
    private static final String MOBILE = "mobile";
    private static final String TOKEN = "token";
    private static final String AVATAR = "avatar";
    private static final String CHANEL_ID = "chanel_id";

    /**
     * unique(username) makes inserting a second row with an existing username fail, which is why
     * insert deletes first; the id column is not mapped into entities.
     */
    public static final String CREATE_TABLE_SQL = "create table if not exists "
            + TABLE_NAME
            + "("
            + "id" + " integer primary key autoincrement,"
            + USERNAME + " text not null,"
            + PASSWORD + " text ,"
            + NICKNAME + " text,"
            + USER_ID +" text,"
            + MOBILE + " text,"
            + TOKEN + " text,"
            + CHANEL_ID + " text,"
            + LAST_LOGIN_TIME + " text,"
            + "unique(username)"
            + ");";

    /**
     * Set in the constructor and nulled by closeDataBase; every other method dereferences it.
     */
    private MwDataBaseHelper mDataBaseHelper;

    public UserInfoDao(Context context) {
        //只有在小于android10的时候需要替换路径
        Logger.i("Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT);
        // From Android 10 the helper is built from ContextProvider.context rather than the
        // constructor argument, so attachContext must already have run; below that, a
        // DatabaseContext made from the given context is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mDataBaseHelper = new MwDataBaseHelper(ContextProvider.context);
        } else {
            DatabaseContext databaseContext = new DatabaseContext(context);
            mDataBaseHelper = new MwDataBaseHelper(databaseContext);
        }

    }

    /**
     * 获取所有的用户信息（按最后登录时间倒序）
     */
    public ArrayList<UserInfoDaoEntity> getUserInfoList() {
        SQLiteDatabase db = mDataBaseHelper.getReadableDatabase();
        ArrayList<UserInfoDaoEntity> userInfoEntityList = new ArrayList<>();
        // Ordering is on a text column, so values compare character by character: "99" sorts ahead
        // of "100" in DESC order, and times sort chronologically only when stored in one
        // fixed-width format.
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, LAST_LOGIN_TIME + " DESC");
        // Null selection and arguments return every row; each row becomes one entity, including
        // the password column.
        while (cursor.moveToNext()) {
            UserInfoDaoEntity entity = new UserInfoDaoEntity();
            entity.setUserid(cursor.getString(cursor.getColumnIndex(USER_ID)));
            entity.setUsername(cursor.getString(cursor.getColumnIndex(USERNAME)));
            entity.setNickname(cursor.getString(cursor.getColumnIndex(NICKNAME)));
            entity.setPwd(cursor.getString(cursor.getColumnIndex(PASSWORD)));
            entity.setLastLoginTime(cursor.getString(cursor.getColumnIndex(LAST_LOGIN_TIME)));
            entity.setMobile(cursor.getString(cursor.getColumnIndex(MOBILE)));
            entity.setToken(cursor.getString(cursor.getColumnIndex(TOKEN)));
            entity.setChannelId(cursor.getString(cursor.getColumnIndex(CHANEL_ID)));
            userInfoEntityList.add(entity);
        }
        cursor.close();
        return userInfoEntityList;
    }

    /**
     * 获取最后一次登录的账号信息
     */
    public UserInfoDaoEntity getLastLoginUserInfo() {
        // Given the DESC sort, the first element is the most recently logged-in account; null is
        // returned when the table is empty.
        ArrayList<UserInfoDaoEntity> userInfoList = getUserInfoList();
        if (userInfoList != null && userInfoList.size() > 0) {
            return userInfoList.get(0);
        }
        return null;
    }

    /**
     * 插入（添加的时候如果遇到了重复数据，会自动合并操作）
     */
    public void insert(UserInfoDaoEntity entity) {
        // A null entity or empty username is ignored because username is the row key and is
        // declared not null.
        if (entity == null || TextUtils.isEmpty(entity.getUsername())) {
            return;
        }
        SQLiteDatabase db = mDataBaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // 需要判断如果存在这样的数据，我们就需要进行删除操作，否则数据为重复数据
        db.delete(TABLE_NAME, USERNAME + "=?", new String[]{entity.getUsername()});
        values.put(USERNAME, entity.getUsername());
        values.put(USER_ID, entity.getUserid());
        values.put(NICKNAME, entity.getNickname());
        values.put(MOBILE, entity.getMobile());
        values.put(PASSWORD, entity.getPwd());
        values.put(TOKEN, entity.getToken());
        values.put(LAST_LOGIN_TIME, entity.getLastLoginTime());
        values.put(CHANEL_ID, entity.getChannelId());
        // SQLiteDatabase.insert returns -1 on failure instead of throwing; the value is only
        // logged.
        long rowId = db.insert(TABLE_NAME, null, values);
        Logger.i("insert", rowId + "");
        values.clear();
    }

    /**
     * 更新 (以用户名为条件)
     */
    public void update(UserInfoDaoEntity entity) {
        SQLiteDatabase db = mDataBaseHelper.getWritableDatabase();
        if (entity == null || TextUtils.isEmpty(entity.getUsername())) {
            return;
        }
        // Only non-empty fields are copied, so null or empty values leave existing columns
        // unchanged and this method cannot clear a column.
        ContentValues values = new ContentValues();
        //密码
        if (!TextUtils.isEmpty(entity.getPwd())) {
            values.put(PASSWORD, entity.getPwd());
        }
        //nickname
        if (!TextUtils.isEmpty(entity.getNickname())) {
            values.put(NICKNAME, entity.getNickname());
        }
        if (!TextUtils.isEmpty(entity.getMobile())) {
            values.put(MOBILE, entity.getMobile());
        }
        //userId
        if (!TextUtils.isEmpty(entity.getUserid())) {
            values.put(USER_ID, entity.getUserid());
        }

        if (!TextUtils.isEmpty(entity.getToken())) {
            values.put(TOKEN, entity.getToken());
        }
        //时间不为空
        if (!TextUtils.isEmpty(entity.getLastLoginTime())) {
            values.put(LAST_LOGIN_TIME, entity.getLastLoginTime());
        }
        // The guard above makes the username non-empty here, so values always holds at least one
        // column when passed to update, which rejects an empty set.
        if (!TextUtils.isEmpty(entity.getUsername())) {
            values.put(USERNAME, entity.getUsername());
        }
        //如果channelId不为空
        if (!TextUtils.isEmpty(entity.getChannelId())) {
            values.put(CHANEL_ID, entity.getChannelId());
        }
        // Matches by username; if no row has that name nothing changes and no row is added.
        db.update(TABLE_NAME, values, USERNAME
                + "=?", new String[]{entity.getUsername()});
        values.clear();
    }

    /**
     * 更新密码
     */
    public void updatePwd(String userId, String newPwd) {
        SQLiteDatabase db = mDataBaseHelper.getWritableDatabase();
        // Only a null password is rejected, so an empty string is stored as-is; an empty userId
        // returns early.
        if (newPwd == null || TextUtils.isEmpty(userId)) {
            return;
        }
        ContentValues values = new ContentValues();
        //密码
        if (!TextUtils.isEmpty(userId)) {
            values.put(PASSWORD, newPwd);
        }
        // user_id is not unique in the schema, so every row carrying this id gets the new
        // password.
        db.update(TABLE_NAME, values, USER_ID
                + "=?", new String[]{userId});
        values.clear();
    }

    /**
     * 更新手机号码
     */
    public void updateMobile(String userId, String mobile) {
        SQLiteDatabase db = mDataBaseHelper.getWritableDatabase();
        // As with updatePwd, an empty mobile is written while a null one or an empty userId
        // changes nothing.
        if (mobile == null || TextUtils.isEmpty(userId)) {
            return;
        }
        ContentValues values = new ContentValues();
        //手机号码
        if (!TextUtils.isEmpty(userId)) {
            values.put(MOBILE, mobile);
        }
        // Every row carrying this user_id gets the new mobile.
        db.update(TABLE_NAME, values, USER_ID
                + "=?", new String[]{userId});
        values.clear();
    }

    /**
     * 根据用户id查询用户信息
     */
    public UserInfoDaoEntity queryByUserId(String userId) {
        UserInfoDaoEntity entity = null;
        // An empty userId returns null without a query; otherwise only the first matching row is
        // mapped, and null is returned when none match.
        if (!TextUtils.isEmpty(userId)) {
            SQLiteDatabase db = mDataBaseHelper.getWritableDatabase();
            Cursor cursor = db.query(TABLE_NAME, null, USER_ID
                    + "=?", new String[]{userId}, null, null, null);
            if (cursor.moveToFirst()) {
                entity = new UserInfoDaoEntity();
                entity.setUserid(cursor.getString(cursor.getColumnIndex(USER_ID)));
                entity.setUsername(cursor.getString(cursor.getColumnIndex(USERNAME)));
                entity.setNickname(cursor.getString(cursor.getColumnIndex(NICKNAME)));
                entity.setPwd(cursor.getString(cursor.getColumnIndex(PASSWORD)));
                entity.setLastLoginTime(cursor.getString(cursor.getColumnIndex(LAST_LOGIN_TIME)));
                entity.setMobile(cursor.getString(cursor.getColumnIndex(MOBILE)));
                entity.setToken(cursor.getString(cursor.getColumnIndex(TOKEN)));
                entity.setChannelId(cursor.getString(cursor.getColumnIndex(CHANEL_ID)));
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return entity;
    }

    /**
     * 根据名称删除
     */
    public void deleteByName(String username) {
        SQLiteDatabase db = mDataBaseHelper.getWritableDatabase();
        // Removes the row with this exact username; a name with no row deletes nothing.
        db.delete(TABLE_NAME, USERNAME + "=?", new String[]{username});
    }

    /*
     * 根据名字查找对应的用户信息 如果没有返回一个空的对象
     */
    public UserInfoDaoEntity getUserInfoByName(String username) {
        SQLiteDatabase db = mDataBaseHelper.getWritableDatabase();
        ArrayList<UserInfoDaoEntity> userInfoList = new ArrayList<UserInfoDaoEntity>();
        // username is unique, so at most one row can match.
        Cursor cursor = db.query(TABLE_NAME, null, USERNAME + "=?",
                new String[]{username}, null, null, null);
        while (cursor.moveToNext()) {
            // The password column is not copied into these entities.
            UserInfoDaoEntity entity = new UserInfoDaoEntity();
            entity.setUserid(cursor.getString(cursor.getColumnIndex(USER_ID)));
            entity.setUsername(cursor.getString(cursor.getColumnIndex(USERNAME)));
            entity.setNickname(cursor.getString(cursor.getColumnIndex(NICKNAME)));
            entity.setLastLoginTime(cursor.getString(cursor.getColumnIndex(LAST_LOGIN_TIME)));
            entity.setMobile(cursor.getString(cursor.getColumnIndex(MOBILE)));
            entity.setToken(cursor.getString(cursor.getColumnIndex(TOKEN)));
            entity.setChannelId(cursor.getString(cursor.getColumnIndex(CHANEL_ID)));
            userInfoList.add(entity);
        }
        cursor.close();
        // When no row matches, a new empty entity is returned instead of null, so callers must
        // test its fields.
        return userInfoList.size() > 0 ? userInfoList.get(0) : new UserInfoDaoEntity();
    }

    //当用户切换账号的时候我们只需要保存一个账号信息即可
    public void removeToOnlyOne(String userName) {
        SQLiteDatabase db = mDataBaseHelper.getWritableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        // moveToLast is true only when the table has a row; then every row whose username differs
        // is deleted, so a name absent from the table empties it.
        if (cursor.moveToLast()) {
            db.delete(TABLE_NAME, "username!=?", new String[]{userName});
        }
        cursor.close();
    }

    //完整的关闭数据库
    public void closeDataBase() {
        // Both handles are fetched, which opens the database if it was closed, and then closed;
        // afterwards the helper is null and any further call on this object throws
        // NullPointerException.
        SQLiteDatabase readableDatabase = mDataBaseHelper.getReadableDatabase();
        SQLiteDatabase writableDatabase = mDataBaseHelper.getWritableDatabase();
        if (readableDatabase.isOpen()) {
            readableDatabase.close();
        }
        if (writableDatabase.isOpen()) {
            writableDatabase.close();
        }
        mDataBaseHelper.close();
        mDataBaseHelper = null;
    }

}
