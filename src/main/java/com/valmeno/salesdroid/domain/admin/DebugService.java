/*
 * Builds a plain-text status report of the local database: a general section, a row count for each
 * table, and counts of stored images and documents. One AppDatabaseHelper is opened and handed to
 * every DAO and to GpsService for their count calls, then closed once the string is built.
 */
package com.valmeno.salesdroid.domain.admin;

import android.content.Context;

import com.valmeno.salesdroid.core.AppState;
import com.valmeno.salesdroid.data.local.AppDatabaseHelper;
import com.valmeno.salesdroid.data.local.dao.CategoryDao;
import com.valmeno.salesdroid.data.local.dao.CustDao;
import com.valmeno.salesdroid.data.local.dao.DbLogDao;
import com.valmeno.salesdroid.data.local.dao.DbSystemDao;
import com.valmeno.salesdroid.data.local.dao.GeneralDao;
import com.valmeno.salesdroid.data.local.dao.ItemDao;
import com.valmeno.salesdroid.data.local.dao.ItemRankDao;
import com.valmeno.salesdroid.data.local.dao.OrderDao;
import com.valmeno.salesdroid.data.local.dao.OrderDetailDao;
import com.valmeno.salesdroid.data.local.dao.OrderNoDao;
import com.valmeno.salesdroid.data.local.dao.SalesmanDao;
import com.valmeno.salesdroid.data.local.dao.SectionDao;
import com.valmeno.salesdroid.data.local.dao.UserDao;
import com.valmeno.salesdroid.data.remote.MediaHelper;
import com.valmeno.salesdroid.gps.GpsService;

public class DebugService {
    private final static String TAG = "DebugService";


    /**
     * Static, so callers need only a Context; each call opens and closes its own helper, so the
     * counts reflect the database at the moment of the call.
     */
    public static String getDbStatus(Context context) {
        AppDatabaseHelper dbHelper = new AppDatabaseHelper(context);

        CategoryDao categoryDao = new CategoryDao(dbHelper);
        ItemDao itemDao = new ItemDao(dbHelper);
        SectionDao sectionDao = new SectionDao(dbHelper);

        SalesmanDao salesmanDao = new SalesmanDao(dbHelper);
        // GpsService takes the same helper and is used here only for its gps row count.
        GpsService gpsService = new GpsService(dbHelper);
        DbSystemDao dbSystemDao = new DbSystemDao(dbHelper);
        GeneralDao generalDao = new GeneralDao(dbHelper);
        UserDao userDao = new UserDao(dbHelper);

        CustDao custDao = new CustDao(dbHelper);
        ItemRankDao itemRankDao = new ItemRankDao(dbHelper);
        OrderDetailDao orderDetailDao = new OrderDetailDao(dbHelper);
        OrderDao orderDao = new OrderDao(dbHelper);
        OrderNoDao orderNoDao = new OrderNoDao(dbHelper);
        DbLogDao dbLogDao = new DbLogDao(dbHelper);

        // The DB Version line is a fixed literal rather than a value read from the helper, while
        // the app version comes from AppDatabaseHelper.App_Version. The category count is the only
        // count scoped by AppState.global_location. The media counts go through MediaHelper and
        // the Context, not the helper.
        String dbStatus = "<General>\n" +
                "DB Version: 12 \n" +
                "App Version: " + AppDatabaseHelper.App_Version(context) + " \n" +
                "Storage: MediaStore (Scoped Storage) \n \n" +
                "<Tables> \n" +
                "section: " + sectionDao.countSections() + " \n" +
                "category: " + categoryDao.countCategories(AppState.global_location) + " \n" +
                "item: " + itemDao.countItems() + " \n" +
                "cust: " + custDao.countCusts() + " \n" +
                "orderno: " + orderNoDao.countOrderNos() + " \n" +
                "order: " + orderDao.countOrders() + " \n" +
                "orderdetail: " + orderDetailDao.countOrderDetails() + " \n" +
                "<System Tables> \n" +
                "user: " + userDao.countUsers() + " \n" +
                "salesman: " + salesmanDao.countSalesmen() + " \n" +
                "itemrank: " + itemRankDao.countItemRanks() + " \n" +
                "general: " + generalDao.countGenerals() + " \n" +
                "gps: " + gpsService.countGpses() + " \n" +
                "dblog: " + dbLogDao.countDbLogs() + " \n" +
                "dbsystem: " + dbSystemDao.countDbSystems() + " \n \n<Images & Files> \n" +
                "/Pic: " + MediaHelper.count(context, MediaHelper.MediaType.IMAGE) + " \n" +
                "/Doc: " + MediaHelper.count(context, MediaHelper.MediaType.DOCUMENT) + " \n";

        // The helper must stay open until the concatenation above has made every count call, so it
        // is closed only after the whole string is built.
        dbHelper.close();
        return dbStatus;

    }
}
