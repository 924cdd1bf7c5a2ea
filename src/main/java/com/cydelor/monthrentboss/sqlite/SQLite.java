/*
 * Keeps a local SQLite file of city rows (xg_citys, where child rows point to a parent through
 * pid), area rows (xg_area, grouped by districtID) and attribute rows (xg_attr, grouped by tagID).
 * Every public method finds the file through openOrCreateDatabase, which calls createDirectory,
 * and opens its own connection. It then runs one query or a batch of writes and closes the cursor
 * and connection in finally. Calls share no state except the file on disk. Errors are caught and
 * printed, so callers get an empty list, an empty string or false instead of an exception.
 * updateData merges incoming city and area rows into the file by id.
 */
package com.cydelor.monthrentboss.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;

import com.cydelor.monthrentboss.bean.CityDataBean;
import com.cydelor.monthrentboss.bean.HouseCommTypeDataBean;
import com.cydelor.monthrentboss.bean.UpdateDataDataAreaBean;
import com.cydelor.monthrentboss.bean.UpdateDataDataCityBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * All members are static, so callers use the class without creating an instance.
 */
public class SQLite {

    /**
     * The file name and the subdirectory together give the path <cache dir>/db/xg_app.db used by
     * every method here.
     */
    public static final String DB_NAME = "xg_app.db";
    public static final String DIR = "db";
    /**
     * Used as the first part of each printLog line, before the method name.
     */
    private static final String TAG = SQLite.class.getCanonicalName();

    /**
     * 第一次创建数据库或者表格
     * @param ctx
     * @return
     */
    public static boolean initDatabase(Context ctx) {
        SQLiteDatabase db = null;
        // Stays false unless a connection opened and createTable finished, including when an
        // exception is caught.
        boolean flag = false;
        try {
            db = openOrCreateDatabase(ctx, DB_NAME, DIR);
            if (db != null && db.isOpen()) {
                // The connection is only used for this step and is closed in finally right after.
                flag = createTable(db);
            }
        } catch (Exception e) {
            printLog(TAG, "initDatabase", e.getMessage());
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return flag;
    }

    private static SQLiteDatabase openOrCreateDatabase(Context ctx, String dbName, String dir) {
        SQLiteDatabase db = null;
        try {
            // If the directory could not be made or resolved, db stays null and callers skip their
            // query.
            File dbDir = createDirectory(ctx, dir);
            if (dbDir != null && dbDir.exists() && dbDir.isDirectory()) {
                File dbFile = new File(dbDir, dbName);
                if (dbFile == null) {
                    return db;
                }
                // Creates an empty file if none exists; the null factory means the default cursor
                // type is used.
                db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
            }
        } catch (Exception e) {
            // On failure the method logs the error and returns null, not a half-open connection.
            printLog(TAG, "openOrCreateDatabase", e.getMessage());
        }
        return db;
    }


    /**
     * 创建文件夹
     *
     * @param ctx
     * @return
     */
    public static File createDirectory(Context ctx, String dir) {
        File directory = null;
        try {
            // A mounted external storage state selects the app's external cache directory;
            // otherwise the internal cache directory is used.
            if (sdcardIsAvaiable()) {
                directory = ctx.getExternalCacheDir();
            } else {
                directory = ctx.getCacheDir();
            }
            if (!TextUtils.isEmpty(dir)) {
                // File joins the parent and the child, so a cache directory plus "/db" becomes
                // <cache>/db; an empty dir keeps the cache directory itself.
                directory = new File(directory, "/" + dir);
            }
            if (directory != null && !directory.exists()) {
                // The result of mkdirs is not checked here; openOrCreateDatabase checks exists()
                // and isDirectory() before it uses the directory.
                directory.mkdirs();
            }
        } catch (Exception e) {
            printLog(TAG, "createDirectory", e.getMessage());
        }
        return directory;
    }

    /**
     * 判断SD卡是否可用
     *
     * @return
     */
    private static boolean sdcardIsAvaiable() {
        String sdcardState = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts as available; other states, such as read-only, fall back to
        // internal storage.
        if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Begins and ends a transaction with no statements and always returns true, so the tables read
     * below must already exist in the file.
     */
    private static boolean createTable(SQLiteDatabase db) {
        db.beginTransaction();
        db.endTransaction();
        return true;
    }

    private static void printLog(String clazz, String methodName, String message) {
        // An exception with a null message prints nothing, so some failures leave no output.
        if (clazz != null && methodName != null && message != null) {
            System.out.println(String.format("%s:%s---->%s", clazz, methodName, message));
        }
    }

    /**
     * 获取开通城市集合
     * @param ctx
     * @return
     */
    public static List<CityDataBean> getCityList(Context ctx){
        // Returned even on failure; if a column lookup throws midway, the rows added before the
        // error are still returned.
        List<CityDataBean> list = new ArrayList<CityDataBean>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            if(ctx!=null){
                db=openOrCreateDatabase(ctx,DB_NAME,DIR);
                if(db!=null&&db.isOpen()){
                    // Reads only rows whose levelType is the string "2"; the status filter below
                    // runs in Java, not in SQL.
                    cursor=db.rawQuery("SELECT * FROM xg_citys where levelType=?",new String[]{"2"});
                    if(cursor!=null){
                        while (cursor.moveToNext()){
                            // A null status also passes this check, because "0".equals(null) is
                            // false.
                            if(!"0".equals(cursor.getString(cursor.getColumnIndex("status")))){// 0 不可用  1 可用
                                CityDataBean bean=new CityDataBean();
                                bean.setId(cursor.getString(cursor.getColumnIndex("id")));
                                bean.setName(cursor.getString(cursor.getColumnIndex("name")));
                                bean.setPid(cursor.getString(cursor.getColumnIndex("pid")));
                                bean.setLevelType(cursor.getString(cursor.getColumnIndex("levelType")));
                                bean.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
                                bean.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                                list.add(bean);
                            }
                        }
                    }
                }
            }
        }catch (Exception e){
            printLog(TAG, "getCityList", e.getMessage());
        }finally {
            if(cursor!=null){
                cursor.close();
            }
            if(db!=null&&db.isOpen()){
                db.close();
            }
        }
        return list;
    }

    /**
     * 获取城市名字
     * @param ctx
     * @param cityId
     * @return
     */
    public static String getCityName(Context ctx,String cityId){
        // Stays "" when the context or id is empty, no row matches, or the query throws.
        String cityName="";
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            if(ctx!=null&&!TextUtils.isEmpty(cityId)){
                db=openOrCreateDatabase(ctx,DB_NAME,DIR);
                if(db!=null&&db.isOpen()){
                    cursor=db.rawQuery("SELECT name FROM xg_citys where id=?",new String[]{cityId});
                    if(cursor!=null){
                        while (cursor.moveToNext()){
                            // If several rows match, each pass overwrites the value, so the last
                            // row returned wins.
                            cityName=cursor.getString(cursor.getColumnIndex("name"));
                        }
                    }
                }
            }
        }catch (Exception e){
            printLog(TAG, "getCityName", e.getMessage());
        }finally {
            if(cursor!=null){
                cursor.close();
            }
            if(db!=null&&db.isOpen()){
                db.close();
            }
        }
        return cityName;
    }

    /**
     * 获取商圈名字
     * @param ctx
     * @return
     */
    public static String getBusinessName(Context ctx,String businessId){
        // The same rules apply as in getCityName, but against xg_area.
        String businessName="";
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            if(ctx!=null&&!TextUtils.isEmpty(businessId)){
                db=openOrCreateDatabase(ctx,DB_NAME,DIR);
                if(db!=null&&db.isOpen()){
                    // Looks up the id in xg_area, not in xg_citys.
                    cursor=db.rawQuery("SELECT name FROM xg_area where id=?",new String[]{businessId});
                    if(cursor!=null){
                        while (cursor.moveToNext()){
                            businessName=cursor.getString(cursor.getColumnIndex("name"));
                        }
                    }
                }
            }
        }catch (Exception e){
            printLog(TAG, "getBusinessName", e.getMessage());
        }finally {
            if(cursor!=null){
                cursor.close();
            }
            if(db!=null&&db.isOpen()){
                db.close();
            }
        }
        return businessName;
    }

    /**
     * 获取对应城市中的地区集合
     * @param ctx
     * @param cityId
     * @return
     */
    public static List<CityDataBean> getAreaList(Context ctx,String cityId){
        // Children of the city are found through the pid column; unlike getCityList, no status
        // filter is applied, so every child row is returned.
        List<CityDataBean> list = new ArrayList<CityDataBean>();
        SQLiteDatabase db=null;
        Cursor cursor=null;
        try {
            if(ctx!=null&&!TextUtils.isEmpty(cityId)){
                db=openOrCreateDatabase(ctx,DB_NAME,DIR);
                if(db!=null&&db.isOpen()){
                    cursor=db.rawQuery("SELECT * FROM xg_citys where pid=?",new String[]{cityId});
                    if(cursor!=null){
                        while (cursor.moveToNext()){
                            CityDataBean bean=new CityDataBean();
                            bean.setId(cursor.getString(cursor.getColumnIndex("id")));
                            bean.setName(cursor.getString(cursor.getColumnIndex("name")));
                            bean.setPid(cursor.getString(cursor.getColumnIndex("pid")));
                            bean.setLevelType(cursor.getString(cursor.getColumnIndex("levelType")));
                            bean.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
                            bean.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                            list.add(bean);
                        }
                    }
                }
            }
        }catch (Exception e){
            printLog(TAG, "getAreaList", e.getMessage());
        }finally {
            if(cursor!=null){
                cursor.close();
            }
            if(db!=null&&db.isOpen()){
                db.close();
            }
        }
        return list;
    }

    /**
     * 获取对应地区的商圈集合
     * @param ctx
     * @param areaId
     * @return
     */
    public static List<CityDataBean> getBusinessList(Context ctx,String areaId){
        List<CityDataBean> list = new ArrayList<CityDataBean>();
        SQLiteDatabase db=null;
        Cursor cursor=null;
        try {
            if(ctx!=null&&!TextUtils.isEmpty(areaId)){
                db=openOrCreateDatabase(ctx,DB_NAME,DIR);
                if(db!=null&&db.isOpen()){
                    // Rows are chosen by their districtID, which getAreaList fills from the
                    // xg_citys ids.
                    cursor=db.rawQuery("SELECT * FROM xg_area where districtID=?",new String[]{areaId});
                    if(cursor!=null){
                        while (cursor.moveToNext()){
                            CityDataBean bean=new CityDataBean();
                            // Only id and name are read; the other fields of the bean stay unset.
                            bean.setId(cursor.getString(cursor.getColumnIndex("id")));
                            bean.setName(cursor.getString(cursor.getColumnIndex("name")));
                            list.add(bean);
                        }
                    }
                }
            }
        }catch (Exception e){
            printLog(TAG, "getBusinessList", e.getMessage());
        }finally {
            if(cursor!=null){
                cursor.close();
            }
            if(db!=null&&db.isOpen()){
                db.close();
            }
        }
        return list;
    }

    /**
     * 获取租房类型
     * @param ctx
     * @return
     */
    public static List<HouseCommTypeDataBean> getHouseType(Context ctx,String tagId){
        List<HouseCommTypeDataBean> list = new ArrayList<>();
        SQLiteDatabase db=null;
        Cursor cursor=null;
        try {
            if(ctx!=null&&!TextUtils.isEmpty(tagId)){
                db=openOrCreateDatabase(ctx,DB_NAME,DIR);
                if(db!=null&&db.isOpen()){
                    // Rows come back sorted by status, so rows with the lower status value come
                    // first in the list.
                    cursor=db.rawQuery("SELECT * FROM xg_attr where tagID=? ORDER BY status ASC",new String[]{tagId});
                    if(cursor!=null){
                        while (cursor.moveToNext()){
                            HouseCommTypeDataBean bean=new HouseCommTypeDataBean();
                            bean.setId(cursor.getString(cursor.getColumnIndex("id")));
                            bean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                            bean.setTagID(cursor.getString(cursor.getColumnIndex("tagID")));
                            // The flag is the reverse of status: status "1" gives isChecked "0",
                            // and any other value (for example "0", or null) gives "1".
                            if(!"1".equals(cursor.getString(cursor.getColumnIndex("status")))){
                                bean.setIsChecked("1");
                            }else{
                                bean.setIsChecked("0");
                            }
                            list.add(bean);
                        }
                    }
                }
            }
        }catch (Exception e){
            printLog(TAG, "getHouseType", e.getMessage());
        }finally {
            if(cursor!=null){
                cursor.close();
            }
            if(db!=null&&db.isOpen()){
                db.close();
            }
        }
        return list;
    }

    /**
     * 更新数据
     * @param ctx
     * @param xgCitys
     * @param xgArea
     */
    public static void updateData(Context ctx, List<UpdateDataDataCityBean> xgCitys, List<UpdateDataDataAreaBean> xgArea){
        // One cursor variable is reused for every per-item query; finally closes only the last one
        // if an exception cut the loop short.
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            if(ctx!=null){
                db=openOrCreateDatabase(ctx,DB_NAME,DIR);
                if(db!=null&&db.isOpen()){
                    // A null or empty city list skips this whole block but still runs the area
                    // block below.
                    if(xgCitys!=null&&xgCitys.size()>0){
                        // Tracks whether the id query for the current item returned any row; it
                        // decides between the UPDATE path and the INSERT after the loop.
                        boolean isExsit = false;
                        for (int i=0;i<xgCitys.size();i++){
                            // Items with an empty id are skipped without being written.
                            if(!TextUtils.isEmpty(xgCitys.get(i).getId())){
                                cursor=db.rawQuery("SELECT id FROM xg_citys WHERE id=?",new String[]{xgCitys.get(i).getId()});
                                if(cursor!=null){
                                    // With one stored row per id this loop runs at most once; with
                                    // several, the UPDATE runs once for each.
                                    while (cursor.moveToNext()){
                                        isExsit=true;
                                        if(!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("id")))){
                                            // Only status is changed for an existing city; name,
                                            // pid and the other columns keep their stored values.
                                            db.execSQL("UPDATE xg_citys SET status=? WHERE id=?", new String[]{
                                                    xgCitys.get(i).getStatus(),
                                                    xgCitys.get(i).getId(),
                                            });
                                        }else{
                                            // The positional VALUES list must match the column
                                            // order of xg_citys: id, name, pid, shortName,
                                            // levelType, cityCode, postcode, mergerName, lng, lat,
                                            // pinyin, status.
                                            db.execSQL("INSERT INTO xg_citys VALUES(?,?,?,?,?,?,?,?,?,?,?,?)", new String[]{
                                                    xgCitys.get(i).getId(),
                                                    xgCitys.get(i).getName(),
                                                    xgCitys.get(i).getPid(),
                                                    xgCitys.get(i).getShortName(),
                                                    xgCitys.get(i).getLevelType(),
                                                    xgCitys.get(i).getCityCode(),
                                                    xgCitys.get(i).getPostcode(),
                                                    xgCitys.get(i).getMergerName(),
                                                    xgCitys.get(i).getLng(),
                                                    xgCitys.get(i).getLat(),
                                                    xgCitys.get(i).getPinyin(),
                                                    xgCitys.get(i).getStatus(),
                                            });
                                        }
                                    }
                                    // An id with no stored row is inserted with all twelve fields;
                                    // for example, a new id "123" becomes a new row, while an
                                    // existing "123" only has its status updated.
                                    if(!isExsit){
                                        db.execSQL("INSERT INTO xg_citys VALUES(?,?,?,?,?,?,?,?,?,?,?,?)", new String[]{
                                                xgCitys.get(i).getId(),
                                                xgCitys.get(i).getName(),
                                                xgCitys.get(i).getPid(),
                                                xgCitys.get(i).getShortName(),
                                                xgCitys.get(i).getLevelType(),
                                                xgCitys.get(i).getCityCode(),
                                                xgCitys.get(i).getPostcode(),
                                                xgCitys.get(i).getMergerName(),
                                                xgCitys.get(i).getLng(),
                                                xgCitys.get(i).getLat(),
                                                xgCitys.get(i).getPinyin(),
                                                xgCitys.get(i).getStatus(),
                                        });
                                    }
                                    // Reset before the next item, otherwise one found id would
                                    // stop the inserts for every item after it.
                                    isExsit=false;
                                    // Closed here so each query's cursor is released before
                                    // rawQuery assigns the next one.
                                    cursor.close();
                                }
                            }
                        }
                    }

                    // Runs the same id lookup, update and insert steps as the city block, against
                    // xg_area.
                    if(xgArea!=null&&xgArea.size()>0){
                        boolean isExsit = false;
                        for (int i=0;i<xgArea.size();i++){
                            if(!TextUtils.isEmpty(xgArea.get(i).getId())){
                                cursor=db.rawQuery("SELECT id FROM xg_area WHERE id=?",new String[]{xgArea.get(i).getId()});
                                if(cursor!=null){
                                    while (cursor.moveToNext()){
                                        isExsit=true;
                                        if(!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("id")))){
                                            // Unlike cities, an existing area has every column
                                            // except id overwritten from the incoming bean.
                                            db.execSQL("UPDATE xg_area SET name=?,districtID=?,status=?,addtime=?,edittime=? WHERE id=?", new String[]{
                                                    xgArea.get(i).getName(),
                                                    xgArea.get(i).getDistrictID(),
                                                    xgArea.get(i).getStatus(),
                                                    xgArea.get(i).getAddtime(),
                                                    xgArea.get(i).getEdittime(),
                                                    xgArea.get(i).getId(),
                                            });
                                        }else{
                                            // The VALUES order must match xg_area's columns: id,
                                            // name, districtID, status, addtime, edittime.
                                            db.execSQL("INSERT INTO xg_area VALUES(?,?,?,?,?,?)", new String[]{
                                                    xgArea.get(i).getId(),
                                                    xgArea.get(i).getName(),
                                                    xgArea.get(i).getDistrictID(),
                                                    xgArea.get(i).getStatus(),
                                                    xgArea.get(i).getAddtime(),
                                                    xgArea.get(i).getEdittime(),
                                            });
                                        }
                                    }
                                    if(!isExsit){
                                        db.execSQL("INSERT INTO xg_area VALUES(?,?,?,?,?,?)", new String[]{
                                                xgArea.get(i).getId(),
                                                xgArea.get(i).getName(),
                                                xgArea.get(i).getDistrictID(),
                                                xgArea.get(i).getStatus(),
                                                xgArea.get(i).getAddtime(),
                                                xgArea.get(i).getEdittime(),
                                        });
                                    }
                                    // Reset for the same reason as in the city loop.
                                    isExsit=false;
                                    cursor.close();
                                }
                            }
                        }
                    }
                }
            }
        }catch (Exception e){
            // An exception stops the remaining items; no transaction is opened, so rows already
            // written by earlier execSQL calls stay in the file.
            printLog(TAG, "updateData", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * 获取城市id
     * @param ctx
     * @param cityName
     * @return
     */
    public static String getCityIdFromCityName(Context ctx,String cityName){
        // Stays "" when the name is empty, has no match, or the lookup fails.
        String cityId="";
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            if(ctx!=null&&!TextUtils.isEmpty(cityName)){
                db=openOrCreateDatabase(ctx,DB_NAME,DIR);
                if(db!=null&&db.isOpen()){
                    // Matches the name exactly; if several rows share the name, the loop keeps the
                    // id of the last row returned.
                    cursor=db.rawQuery("SELECT id FROM xg_citys where name=?",new String[]{cityName});
                    if(cursor!=null){
                        while (cursor.moveToNext()){
                            cityId=cursor.getString(cursor.getColumnIndex("id"));
                        }
                    }
                }
            }
        }catch (Exception e){
            printLog(TAG, "getCityIdFromCityName", e.getMessage());
        }finally {
            if(cursor!=null){
                cursor.close();
            }
            if(db!=null&&db.isOpen()){
                db.close();
            }
        }
        return cityId;
    }

}
