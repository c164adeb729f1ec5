/*
 * Keeps the app's local SQLite data behind ORMLite: the main constructor finds the app's databases
 * folder and, if no file of the main name exists there yet, copies a bundled raw database into it
 * before anything opens the database. Every table is reached through a RuntimeExceptionDao that is
 * built on first use and cached in a field, and the create, update, delete and query helpers all
 * go through those getters, so the cached DAOs are the state the methods share. resetDAOs and
 * close clear those fields, so the next getter call builds a fresh DAO. onCreate and onUpgrade
 * drive table creation and the per-version schema changes, and resetDatabase drops and recreates a
 * whole group of tables. Version counters and the default notification are partly written back
 * through the Data singleton instead of through the DAOs directly.
 */
package pt.beware.buscore.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import pt.beware.buscore.BusCore;
import pt.beware.buscore.R;
import pt.beware.buscore.domain.AppInformations;
import pt.beware.buscore.domain.BNotification;
import pt.beware.buscore.domain.BusCoreConfigs;
import pt.beware.buscore.domain.CIC;
import pt.beware.buscore.domain.Concelho;
import pt.beware.buscore.domain.Distrito;
import pt.beware.buscore.domain.Favorite;
import pt.beware.buscore.domain.Freguesia;
import pt.beware.buscore.domain.InfoFirstMenu;
import pt.beware.buscore.domain.InfoSecondMenu;
import pt.beware.buscore.domain.Line;
import pt.beware.buscore.domain.MyINFOContact;
import pt.beware.buscore.domain.MyINFOContactItem;
import pt.beware.buscore.domain.Operator;
import pt.beware.buscore.domain.OperatorZone;
import pt.beware.buscore.domain.Stop;
import pt.beware.buscore.domain.StopLine;
import pt.beware.buscore.domain.Versions;
import pt.beware.buscore.domain.VersionsUpdate;
import pt.beware.buscore.misc.Config;
import pt.beware.buscore.utils.Utils;

/**
 * One instance serves the main database, and the second constructor makes a separate instance for
 * each CIC account's own database file. Both use the same schema and the same version number.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * This is the file name the open helper opens, the name checkIfDBExists looks for, and the
     * target of the raw-resource copy, so all three stay in step only while this single value is
     * used.
     */
    private static String DATABASE_NAME = "myinfo2";

    /**
     * When the stored version is lower, the helper calls onUpgrade and versionChanges receives the
     * stored number, so any schema change that comes with a new number needs its own oldVer branch
     * there.
     */
    private static int DATABASE_VERSION = 26;

    /**
     * This field starts empty so that getDatabasesPath computes the folder on its first call.
     * After that it short-circuits and returns the value kept here.
     */
    private String databases_path = "";

    //DAO objects
    private RuntimeExceptionDao<Distrito, Integer> distritoDao = null;
    /**
     * Like the DAO field above it, this field and the ones that follow stay null until their
     * getter first runs. resetDAOs sets all of them back to null, so reads must go through the
     * getters and never through the fields.
     */
    private RuntimeExceptionDao<Concelho, Integer> concelhoDao = null;
    private RuntimeExceptionDao<Freguesia, Integer> freguesiaDao = null;
    private RuntimeExceptionDao<Stop, Integer> stopDao = null;
    private RuntimeExceptionDao<Line, Integer> lineDao = null;
    private RuntimeExceptionDao<StopLine, Integer> stopLineDao = null;
    private RuntimeExceptionDao<BusCoreConfigs, Integer> busCoreConfigsDao = null;
    private RuntimeExceptionDao<Favorite, Integer> favoriteDao = null;
    private RuntimeExceptionDao<OperatorZone, Integer> operatorZoneDao = null;
    private RuntimeExceptionDao<Versions, Integer> versionsDao = null;
    private RuntimeExceptionDao<AppInformations, Integer> infoDao = null;
    private RuntimeExceptionDao<InfoFirstMenu, Integer> fmenuDao = null;
    private RuntimeExceptionDao<InfoSecondMenu, Integer> smenuDao = null;
    private RuntimeExceptionDao<VersionsUpdate, Integer> vuDao = null;
    private RuntimeExceptionDao<MyINFOContact, Integer> cDao = null;
    private RuntimeExceptionDao<MyINFOContactItem, Integer> ciDao = null;
    private RuntimeExceptionDao<BNotification, Integer> nDao = null;
    private RuntimeExceptionDao<Operator, Integer> operatorDao = null;

    /**
     * This field stays empty for the main helper. The CIC constructor fills it with the same name
     * it passes to the open helper, so getCICDBName reports the file that this instance actually
     * opens.
     */
    private String cic_db_name = "";

    /**
     * The context is needed both for the package lookup in getDatabasesPath and for opening the
     * raw resources during the copy.
     */
    private Context context;

    /**
     * DatabaseHelper constructor
     */
    DatabaseHelper(Context context) {
        // SQLiteOpenHelper only records the name and version here and opens the file lazily on
        // first use. Because of that, the copy step below still runs before any open and before
        // onCreate could fire.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        // databases_path is still empty at this point, so this call resolves the folder and
        // creates it when it is missing.
        databases_path = getDatabasesPath();
        if(!checkIfDBExists()) {
            // The copy runs only when no file of that name exists, so a database that is already
            // installed is never overwritten at startup. The profile flag chooses which bundled
            // resource is copied.
            copyToDatabaseFolder(Config.getProfile().hasPreloadedDB());
        }
    }

    /**
     * Constructor for CIC databases
     */
    DatabaseHelper(Context context, CIC cicAccount) {
        // Each CIC account gets its own file, for example account id 7 opens "db_cic_7". No
        // bundled copy is made for it, so its tables come from onCreate on first open.
        super(context, "db_cic_" + cicAccount.getId(), null, DATABASE_VERSION);
        cic_db_name = "db_cic_" + cicAccount.getId();
        this.context = context;
        databases_path = getDatabasesPath();
    }

    /**
     * Returns an empty string for the main helper and the per-account file name for a CIC helper.
     */
    String getCICDBName() {
        return cic_db_name;
    }

    /**
     * Copies the bundled database into the databases folder.
     */
    private void copyToDatabaseFolder(boolean isPreloaded) {

        // Every failure below is caught and only logged, so construction goes on whether or not
        // the copy succeeded.
        Utils.print("Copying DB " + DATABASE_NAME + " to databases folder");
        InputStream inputStream = null;
        try {

            // When the profile asks to generate the database, no stream is opened and the method
            // leaves at the null check below. The helper then builds an empty schema through
            // onCreate when it first opens the missing file.
            if(!Config.getProfile().generateDB()) {
                if (isPreloaded)
                    inputStream = context.getResources().openRawResource(R.raw.myinfo2preloaded);
                else
                    inputStream = context.getResources().openRawResource(R.raw.myinfo2);
            }

            if (inputStream == null) {
                return;
            }

            // This writes to the same path that checkIfDBExists tests, so after a successful copy
            // later startups skip this method.
            FileOutputStream fileOutputStream = new FileOutputStream(databases_path + "/" + DATABASE_NAME);
            byte[] buf = new byte[1024];
            int length = 0;
            try {
                // The loop copies 1024 bytes at a time. It stops when read returns -1 at the end
                // of the stream, and the greater-than-zero test also ends it on a zero-length
                // read.
                while ((length = inputStream.read(buf)) > 0) {
                    fileOutputStream.write(buf, 0, length);
                }
            } finally {
                // The finally block closes both streams even when a read or write throws. The
                // exception then reaches the outer catch, which logs it.
                inputStream.close();
                fileOutputStream.close();
            }
            Utils.print("Database " + DATABASE_NAME + " copied successfully");
        } catch (Exception e) {
            Utils.print("Error copying database " + DATABASE_NAME + ".");
            e.printStackTrace();
        }
    }

    /**
     * Gets the path where databases are stored for this application.
     */
    private String getDatabasesPath() {
        // After the first successful call the folder is cached, so later calls do no package
        // lookup.
        if (!databases_path.equals("")) {
            return databases_path;
        }
        PackageManager m = context.getPackageManager();
        String s = "";
        try {
            PackageInfo p = m.getPackageInfo(context.getPackageName(), 0);
            // The folder is the app's dataDir with "databases" appended, and it is created here
            // when absent. For example, a dataDir of /data/data/app gives
            // /data/data/app/databases.
            s = p.applicationInfo.dataDir;
            Utils.print("Database dir: " + s);
            File databasesFolder = new File(s, "databases");
            if (!databasesFolder.exists()) {
                databasesFolder.mkdir();
            }
            return databasesFolder.getAbsolutePath();
        } catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // This line is reached only when the package lookup throws. At that point s has not been
        // assigned, so an empty string is returned.
        return s;
    }

    /**
     * Checks if the database exists on the databases directory of this application.
     */
    private boolean checkIfDBExists() {
        // The path is resolved against databases_path, which the constructor sets before calling
        // this method.
        File f = new File(databases_path, DATABASE_NAME);
        if (f.exists()) {
            Utils.print("Database " + DATABASE_NAME + " already installed.");
        } else {
            Utils.print("Database " + DATABASE_NAME + " not installed. Proceeding to copy.");
        }
        return f.exists();
    }

    /**
     * DaoManager.clearDaoCache clears ORMLite's process-wide DAO cache as well as this instance's
     * fields. The next getter call on any helper therefore builds a new DAO instead of reusing one
     * created before the tables changed.
     */
    public void resetDAOs() {
        DaoManager.clearDaoCache();
        distritoDao = null;
        concelhoDao = null;
        freguesiaDao = null;
        stopDao = null;
        lineDao = null;
        stopLineDao = null;
        busCoreConfigsDao = null;
        favoriteDao = null;
        operatorZoneDao = null;
        versionsDao = null;
        infoDao = null;
        fmenuDao = null;
        smenuDao = null;
        vuDao = null;
        cDao = null;
        ciDao = null;
        nDao = null;
        operatorDao = null;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try{
            createTables(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates database tables. If isNetwork is true, then it also creates tables unrelated with Buscore network information,
     * such as favorites, operator info.
     * @throws Exception
     */
    private void createTables(boolean isNetwork) throws Exception {
        // TableUtils.createTable issues a plain CREATE TABLE, so a table that already exists makes
        // it throw and the tables after it are skipped. For that reason resetDatabase drops the
        // tables before calling this.
        Utils.print("Database creation");
        TableUtils.createTable(connectionSource, Stop.class);
        TableUtils.createTable(connectionSource, Line.class);
        TableUtils.createTable(connectionSource, StopLine.class);
        TableUtils.createTable(connectionSource, OperatorZone.class);
        TableUtils.createTable(connectionSource, Distrito.class);
        TableUtils.createTable(connectionSource, Concelho.class);
        TableUtils.createTable(connectionSource, Freguesia.class);
        TableUtils.createTable(connectionSource, BusCoreConfigs.class);
        TableUtils.createTable(connectionSource, Versions.class);

        // Favorites, app information, both info menus and operators are created only when
        // isNetwork is true. This lets resetDatabase(false) rebuild everything else while those
        // rows survive.
        if(isNetwork) {
            TableUtils.createTable(connectionSource, Favorite.class);
            TableUtils.createTable(connectionSource, AppInformations.class);
            TableUtils.createTable(connectionSource, InfoFirstMenu.class);
            TableUtils.createTable(connectionSource, InfoSecondMenu.class);
            TableUtils.createTable(connectionSource, Operator.class);
        }
        // These last five tables are created whatever isNetwork is, so every reset rebuilds them
        // empty, the CIC and notification tables included.
        TableUtils.createTable(connectionSource, CIC.class);
        TableUtils.createTable(connectionSource, VersionsUpdate.class);
        TableUtils.createTable(connectionSource, MyINFOContact.class);
        TableUtils.createTable(connectionSource, MyINFOContactItem.class);
        TableUtils.createTable(connectionSource, BNotification.class);
    }

    /**
     * The set of tables mirrors createTables and uses the same isNetwork split, so a drop followed
     * by a create with the same flag rebuilds exactly one group. Passing ignoreErrors as true lets
     * a missing table not stop the drops after it.
     */
    private void destroyTables(boolean isNetwork) {
        try {
            Utils.print("Database DESTRUCTION");
            TableUtils.dropTable(connectionSource, Stop.class, true);
            TableUtils.dropTable(connectionSource, Line.class, true);
            TableUtils.dropTable(connectionSource, StopLine.class, true);
            TableUtils.dropTable(connectionSource, OperatorZone.class, true);
            TableUtils.dropTable(connectionSource, Distrito.class, true);
            TableUtils.dropTable(connectionSource, Concelho.class, true);
            TableUtils.dropTable(connectionSource, Freguesia.class, true);
            TableUtils.dropTable(connectionSource, BusCoreConfigs.class, true);
            TableUtils.dropTable(connectionSource, Versions.class, true);

            if(isNetwork) {
                TableUtils.dropTable(connectionSource, Favorite.class, true);
                TableUtils.dropTable(connectionSource, AppInformations.class, true);
                TableUtils.dropTable(connectionSource, InfoFirstMenu.class, true);
                TableUtils.dropTable(connectionSource, InfoSecondMenu.class, true);
                TableUtils.dropTable(connectionSource, Operator.class, true);
            }
            TableUtils.dropTable(connectionSource, CIC.class, true);
            TableUtils.dropTable(connectionSource, VersionsUpdate.class, true);
            TableUtils.dropTable(connectionSource, MyINFOContact.class, true);
            TableUtils.dropTable(connectionSource, MyINFOContactItem.class, true);
            TableUtils.dropTable(connectionSource, BNotification.class, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVer, int newVer) {
        try{
            Utils.print("Database upgrade");
            versionChanges(sqLiteDatabase, oldVer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles SQL database version changes.
     */
    void versionChanges(SQLiteDatabase sqLiteDatabase, int oldVer) {
        // shouldReset is set only by branches whose change needs the non-network tables rebuilt.
        // Its reset runs once after all ALTER steps, however many steps apply.
        boolean shouldReset = false;

        // The branches are cumulative. With oldVer 23 both run, adding returnName, then the two
        // favorite columns, then resetting. With oldVer 25 only the favorite columns are added and
        // nothing is reset.
        if (oldVer < 24) {
            sqLiteDatabase.execSQL("ALTER TABLE `Line` ADD COLUMN returnName VARCHAR;");
            shouldReset = true;
        }
        if (oldVer < 26) {
            // The DEFAULT of -1 puts existing favorites into the same "unset" state that
            // createFavorite(String) writes and that checkFavorites skips with its
            // less-than-or-equal -1 tests.
            sqLiteDatabase.execSQL("ALTER TABLE `Favorite` ADD COLUMN stopOrigId INTEGER DEFAULT -1;");
            sqLiteDatabase.execSQL("ALTER TABLE `Favorite` ADD COLUMN stopDestId INTEGER DEFAULT -1;");
        }
        if(shouldReset) {
            // isNetwork is false here, so Favorite, AppInformations, both menus and Operator keep
            // their rows. The Favorite columns added above are therefore not lost.
            resetDatabase(false);

            if(BusCore.isTransdev()) {
                VersionsManager.resetVersions();
            }
        }
    }

    /**
     * Deletes and recreates the Database tables.
     */
    void resetDatabase(boolean isNetwork) {
        // resetDatabase does not clear the cached DAOs, so a caller that needs fresh DAOs after
        // the rebuild must call resetDAOs as well.
        Utils.print("Reseting DB");

        // Delete all data from the tables and re-create them.
        destroyTables(isNetwork);
        // A drop failure is caught inside destroyTables, so create still runs. Any tables that
        // were not dropped then make createTables throw, and that is logged here.
        try {
            createTables(isNetwork);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        // The superclass closes the connection before the fields are cleared, so the next getter
        // call rebuilds its DAO against whatever connection source the helper then has.
        super.close();
        lineDao = null;
        stopDao = null;
        stopLineDao = null;
        busCoreConfigsDao = null;
        favoriteDao = null;
        operatorZoneDao = null;
        versionsDao = null;
        infoDao = null;
        fmenuDao = null;
        smenuDao = null;
        vuDao = null;
        cDao = null;
        ciDao = null;
        nDao = null;
    }

    /**
     * Every getter below follows the same pattern: it builds the DAO on first call with
     * getRuntimeExceptionDao, which turns ORMLite's checked SQLException into an unchecked
     * exception, and then returns the cached instance.
     */
    private RuntimeExceptionDao<BNotification, Integer> getNotificationsDao() {
        if(nDao == null)
            nDao = getRuntimeExceptionDao(BNotification.class);
        return nDao;
    }

    RuntimeExceptionDao<MyINFOContactItem, Integer> getMyINFOContactItemDao() {
        if(ciDao == null)
            ciDao = getRuntimeExceptionDao(MyINFOContactItem.class);
        return ciDao;
    }

    RuntimeExceptionDao<MyINFOContact, Integer> getMyINFOContactDao() {
        if(cDao == null)
            cDao = getRuntimeExceptionDao(MyINFOContact.class);
        return cDao;
    }

    RuntimeExceptionDao<Versions, Integer> getVersionsDao() {
        if(versionsDao == null)
            versionsDao = getRuntimeExceptionDao(Versions.class);
        return versionsDao;
    }

    private RuntimeExceptionDao<VersionsUpdate, Integer> getVersionsUpdateDao() {
        if(vuDao == null)
            vuDao = getRuntimeExceptionDao(VersionsUpdate.class);
        return vuDao;
    }

    /**
     * createOrUpdate inserts a new row or updates the one whose id matches the item.
     */
    void createOrUpdateMyINFOContactItem(MyINFOContactItem item) {
        getMyINFOContactItemDao().createOrUpdate(item);
    }

    void deleteMyINFOContactItem(MyINFOContactItem item) {
        getMyINFOContactItemDao().delete(item);
    }

    void createOrUpdateMyINFOContact(MyINFOContact cont) {
        getMyINFOContactDao().createOrUpdate(cont);
    }

    void deleteMyINFOContact(MyINFOContact cont) {
        getMyINFOContactDao().delete(cont);
    }

    /**
     * The whole list is inserted row by row through one DAO call. Rows whose ids already exist
     * make it throw an unchecked exception, because no update is attempted.
     */
    void saveBulkContactItems(List<MyINFOContactItem> items) {
        getMyINFOContactItemDao().create(items);
    }

    /**
     * The table is emptied by dropping and recreating it, not by deleting rows. Items are dropped
     * before contacts and contacts are created before items, and the cached DAOs stay usable
     * because the table definitions do not change.
     */
    void deleteAllContacts() {
        try {
            TableUtils.dropTable(connectionSource, MyINFOContactItem.class, true);
            TableUtils.dropTable(connectionSource, MyINFOContact.class, true);

            TableUtils.createTable(connectionSource, MyINFOContact.class);
            TableUtils.createTable(connectionSource, MyINFOContactItem.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void saveBulkContacts(List<MyINFOContact> contacts) {
        getMyINFOContactDao().create(contacts);
    }

    List<MyINFOContactItem> getAllContactItems() {
        return getMyINFOContactItemDao().queryForAll();
    }

    List<MyINFOContact> getAllContacts() {
        return getMyINFOContactDao().queryForAll();
    }

    void saveVersionsUpdate(VersionsUpdate vu) {
        getVersionsUpdateDao().createOrUpdate(vu);
    }

    /**
     * getVersionsUpdate reads the row with id 1. When that row is missing, queryForId returns null
     * and the save call throws, so the catch hands back a new, unsaved VersionsUpdate instead of
     * null.
     */
    VersionsUpdate getVersionsUpdate() {
        VersionsUpdate vu = null;
        try {
            vu = getVersionsUpdateDao().queryForId(1);
            vu.save();
        } catch (Exception e) {
            vu = new VersionsUpdate();
        }
        return vu;
    }

    RuntimeExceptionDao<Operator, Integer> getOperatorDao() {
        if(operatorDao == null)
            operatorDao = getRuntimeExceptionDao(Operator.class);
        return operatorDao;
    }

    RuntimeExceptionDao<Distrito, Integer> getDistritoDao() {
        if(distritoDao == null) {
            distritoDao = getRuntimeExceptionDao(Distrito.class);
        }
        return distritoDao;
    }

    RuntimeExceptionDao<Concelho, Integer> getConcelhoDao() {
        if(concelhoDao == null) {
            concelhoDao = getRuntimeExceptionDao(Concelho.class);
        }
        return concelhoDao;
    }

    RuntimeExceptionDao<Freguesia, Integer> getFreguesiaDao() {
        if(freguesiaDao == null) {
            freguesiaDao = getRuntimeExceptionDao(Freguesia.class);
        }
        return freguesiaDao;
    }

    RuntimeExceptionDao<Stop, Integer> getStopDao() {
        if(stopDao == null) {
            stopDao = getRuntimeExceptionDao(Stop.class);
        }
        return stopDao;
    }

    RuntimeExceptionDao<Line, Integer> getLineDao() {
        if(lineDao == null) {
            lineDao = getRuntimeExceptionDao(Line.class);
        }
        return lineDao;
    }

    RuntimeExceptionDao<StopLine, Integer> getStopLineDao() {
        if(stopLineDao == null) {
            stopLineDao = getRuntimeExceptionDao(StopLine.class);
        }
        return stopLineDao;
    }

    private RuntimeExceptionDao<BusCoreConfigs, Integer> getBusCoreConfigDao() {
        if(busCoreConfigsDao == null) {
            busCoreConfigsDao = getRuntimeExceptionDao(BusCoreConfigs.class);
        }
        return busCoreConfigsDao;
    }

    RuntimeExceptionDao<Favorite, Integer> getFavoriteDao() {
        if(favoriteDao == null) {
            favoriteDao = getRuntimeExceptionDao(Favorite.class);
        }
        return favoriteDao;
    }

    RuntimeExceptionDao<OperatorZone, Integer> getOperatorZoneDao() {
        if(operatorZoneDao == null) {
            operatorZoneDao = getRuntimeExceptionDao(OperatorZone.class);
        }
        return operatorZoneDao;
    }

    RuntimeExceptionDao<AppInformations, Integer> getInfoDao(){
        if(infoDao == null){
            infoDao = getRuntimeExceptionDao(AppInformations.class);
        }
        return infoDao;
    }

    private RuntimeExceptionDao<InfoFirstMenu, Integer> getInfoFirstMenuDao(){
        if(fmenuDao == null){
            fmenuDao = getRuntimeExceptionDao(InfoFirstMenu.class);
        }
        return fmenuDao;
    }

    private RuntimeExceptionDao<InfoSecondMenu, Integer> getInfoSecondMenuDao(){
        if(smenuDao == null){
            smenuDao = getRuntimeExceptionDao(InfoSecondMenu.class);
        }
        return smenuDao;
    }

    /**
     * Every existing row is deleted before the new one is created, so the table holds only the
     * object passed in and getInformations can read it as the first row.
     */
    void saveInformations(AppInformations informations) {

        List<AppInformations> oldlist = getInfoDao().queryForAll();
        for (AppInformations inf : oldlist) {
            getInfoDao().delete(inf);
        }
        getInfoDao().create(informations);
    }

    /**
     * Returns the first row, or null when the table is empty.
     */
    AppInformations getInformations() {
        List<AppInformations> informations = getInfoDao().queryForAll();
        if(informations != null && informations.size() > 0)
            return informations.get(0);
        return null;
    }

    void createInfoFirstMenu(InfoFirstMenu firstMenu) {
        getInfoFirstMenuDao().create(firstMenu);
    }

    void createInfoSecondMenu(InfoSecondMenu secondMenu) {
        getInfoSecondMenuDao().create(secondMenu);
    }

    /**
     * Create a Operator at the Database
     */
    void createOperator(Operator operator){
        getOperatorDao().create(operator);
    }

    /**
     * Update a Operator from Database
     */
    void updateOperator(Operator operator) {
        try {
            getOperatorDao().update(operator);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delete a Operator from Database
     */
    void deleteOperator(Operator operator) {
        getOperatorDao().delete(operator);
    }

    /**
     * Get All Operators from Database
     */
    List<Operator> getAllOperators() {
        List<Operator> operatorList = null;

        // Operators come back in ascending order of operatorName. The result is null when the
        // query throws.
        QueryBuilder<Operator, Integer> operatorQueryBuilder = getOperatorDao().queryBuilder();
        operatorQueryBuilder.orderBy("operatorName", true);

        try {
            operatorList = operatorQueryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return operatorList;
    }

    Operator getOperatorByName(String name) {
        // name must not be null, because trim runs outside the try block. The value is trimmed and
        // upper-cased, then bound through SelectArg as a query parameter.
        name = name.trim();
        try {
            QueryBuilder<Operator, Integer> operatorQueryBuilder = getOperatorDao().queryBuilder();
            String operatorName = name.trim().toUpperCase();
            SelectArg selectArgs = new SelectArg(operatorName);
            // With no wildcards in the bound value, LIKE acts as a whole-value match. SQLite's
            // LIKE ignores ASCII case, so "lisboa " finds an operator stored as "Lisboa".
            operatorQueryBuilder.where().like("operatorName", selectArgs);
            List<Operator> operators = operatorQueryBuilder.query();

            if(operators != null && operators.size() > 0) {
                return operators.get(0);
            } else {
                Utils.print("No stop called " + name + " found.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    Operator getOperatorByID(int id){
        try {
            // Matching is on the operatorId column. Only the first hit is returned, and failure
            // gives null.
            List<Operator> operators = getOperatorDao().queryForEq("operatorId", id);
            return operators.isEmpty() ? null : operators.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    void saveOperatorUpdate(Operator operator) {
        getOperatorDao().createOrUpdate(operator);
    }

    void createVersions(Versions versions) {
        getVersionsDao().create(versions);
    }

    void updateVersions(Versions versions) {
        // updateVersions treats Versions as a single-row table. With any row present it updates
        // the row whose id matches the argument, and with none it inserts the argument.
        if(hasVersions())
            getVersionsDao().update(versions);
        else
            createVersions(versions);
    }

    void deleteVersions(Versions versions) {
        getVersionsDao().delete(versions);
    }

    private boolean hasVersions() {
        List<Versions> list = getVersionsDao().queryForAll();
        if(list != null && list.size() > 0)
            return true;
        else
            return false;
    }

    /**
     * Returns the first row, or null when no version row exists yet.
     */
    Versions getVersions() {
        List<Versions> versions = getVersionsDao().queryForAll();
        if(versions != null && versions.size() > 0)
            return versions.get(0);
        else
            return null;
    }

    void saveCategoriesVersion(int version) {
        // The current row is loaded, or a zeroed Versions is built when there is none. Only the
        // categories counter is changed before the object is handed to the Data singleton. The
        // three methods below repeat this with the schedules, stops and calendar counters.
        Versions v = getVersions();
        if (v == null) {
            v = new Versions(0, 0, 0, 0, 0);
        }
        v.setCategoriesVersion(version);
        Data.getInstance().updateVersions(v);
    }

    void saveSchedulesVersion(int version) {
        Versions v = getVersions();
        if (v == null) {
            v = new Versions(0, 0, 0, 0, 0);
        }
        v.setSchedulesVersion(version);
        Data.getInstance().updateVersions(v);
    }

    void saveStopsVersion(int version) {
        Versions v = getVersions();
        if (v == null) {
            v = new Versions(0, 0, 0, 0, 0);
        }
        v.setStopsVersion(version);
        Data.getInstance().updateVersions(v);
    }

    void saveCalendarVersion(int version) {
        Versions v = getVersions();
        if (v == null) {
            v = new Versions(0, 0, 0, 0, 0);
        }
        v.setCalendarVersion(version);
        Data.getInstance().updateVersions(v);
    }

    /**
     * Create a Favorite at the Database
     */
    void createFavorite(Favorite Fav) {
        // None of the createFavorite overloads check for an existing match, so calling one twice
        // inserts two rows. The matching deleteFavorite overload then removes both.
        getFavoriteDao().create(Fav);
    }

    /**
     * No CIC id or line code is set here, so those fields keep whatever defaults Favorite gives
     * them.
     */
    void createFavorite(int idOrig, int idDest, int stopOrigID, int stopDestID) {
        Favorite Fav = new Favorite();
        Fav.setIdOrig(idOrig);
        Fav.setIdDest(idDest);
        Fav.setStopOrigId(stopOrigID);
        Fav.setStopDestId(stopDestID);
        getFavoriteDao().create(Fav);
    }

    void createFavorite(int idOrig, int idDest, int stopOrigID, int stopDestID, int CICId) {
        Favorite Fav = new Favorite();
        Fav.setIdOrig(idOrig);
        Fav.setIdDest(idDest);
        Fav.setStopOrigId(stopOrigID);
        Fav.setStopDestId(stopDestID);
        Fav.setCicID(CICId);
        getFavoriteDao().create(Fav);
    }

    void createFavorite(int idOrig, int idDest, int stopOrigID, int stopDestID, String idCompanyLine) {
        Favorite Fav = new Favorite();
        Fav.setIdOrig(idOrig);
        Fav.setIdDest(idDest);
        Fav.setStopOrigId(stopOrigID);
        Fav.setStopDestId(stopDestID);
        Fav.setIdCompanyLine(idCompanyLine);
        getFavoriteDao().create(Fav);
    }

    /**
     * Only the CIC id is set. This is the shape that deleteFavorite(int) finds through
     * getFavoritesOfCIC.
     */
    void createFavorite(int CICId) {
        Favorite Fav = new Favorite();
        Fav.setCicID(CICId);
        getFavoriteDao().create(Fav);
    }

    void createFavorite(String idCompanyLine) {
        // A line-only favorite is stored with -1 in all four zone and stop ids.
        // deleteFavorite(String) and isFavorite(String) query for exactly this shape, which tells
        // it apart from a route favorite that carries the same line code.
        Favorite Fav = new Favorite();
        Fav.setIdCompanyLine(idCompanyLine);
        Fav.setIdOrig(-1);
        Fav.setIdDest(-1);
        Fav.setStopOrigId(-1);
        Fav.setStopDestId(-1);
        getFavoriteDao().create(Fav);
    }

    void deleteFavorite(int CICId) {
        // Every favorite carrying this CIC id is removed, whatever its other fields hold. If the
        // lookup fails, getFavoritesOfCIC returns an empty list and nothing is deleted.
        List<Favorite> cicFavorites = getFavoritesOfCIC(CICId);
        for (Favorite fav : cicFavorites)
            getFavoriteDao().delete(fav);
    }

    void deleteFavorite(String idCompanyLine) {
        ArrayList<Favorite> fav = new ArrayList<>();
        try {
            QueryBuilder<Favorite, Integer> Query = getFavoriteDao().queryBuilder();
            // A row matches only when the line code is equal and all four ids are -1. A route
            // favorite that carries the same line code is left in place.
            Where<Favorite, Integer> where = Query.where();
            where.eq(Favorite.FAVORITE_LINE_COMPANY_ID, idCompanyLine).and().eq(Favorite.FAVORITE_ID_ORIG, -1).and().eq(Favorite.FAVORITE_ID_DEST, -1).and().eq(Favorite.FAVORITE_ID_ORIG_STOP, -1).and().eq(Favorite.FAVORITE_ID_DEST_STOP, -1);
            fav = (ArrayList<Favorite>) Query.query();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Rows are deleted one by one. When the query throws, fav stays the empty list created
        // above, so nothing is deleted.
        for (Favorite fa : fav)
            getFavoriteDao().delete(fa);
    }

    void deleteFavorite(int idOrig, int idDest, int stopOrigID, int stopDestID) {
        ArrayList<Favorite> fav = new ArrayList<>();
        try {
            QueryBuilder<Favorite, Integer> Query = getFavoriteDao().queryBuilder();
            Where<Favorite, Integer> where = Query.where();
            where.eq(Favorite.FAVORITE_ID_ORIG, idOrig).and().eq(Favorite.FAVORITE_ID_DEST, idDest).and().eq(Favorite.FAVORITE_ID_ORIG_STOP, stopOrigID).and().eq(Favorite.FAVORITE_ID_DEST_STOP, stopDestID);
            fav = (ArrayList<Favorite>) Query.query();
        } catch (Exception e) {
            e.printStackTrace();
        }


        for (Favorite fa : fav)
            getFavoriteDao().delete(fa);
    }

    /**
     * Returns the favorites whose CIC_ID equals CICId, or an empty list, never null, when the
     * query throws.
     */
    List<Favorite> getFavoritesOfCIC(int CICId) {
        List<Favorite> favorites = new ArrayList<>();

        try {
            QueryBuilder<Favorite, Integer> Query = getFavoriteDao().queryBuilder();
            Where<Favorite, Integer> where = Query.where();
            where.eq(Favorite.CIC_ID, CICId);
            favorites = Query.query();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return favorites;
    }

    void deleteFavorite(int idOrig, int idDest, int stopOrigID, int stopDestID, int CICId) {
        List<Favorite> favs = new ArrayList<>();

        try {
            QueryBuilder<Favorite, Integer> Query = getFavoriteDao().queryBuilder();
            Where<Favorite, Integer> where = Query.where();
            where.eq(Favorite.FAVORITE_ID_ORIG, idOrig).and().eq(Favorite.FAVORITE_ID_DEST, idDest).and().eq(Favorite.FAVORITE_ID_ORIG_STOP, stopOrigID).and().eq(Favorite.FAVORITE_ID_DEST_STOP, stopDestID).and().eq(Favorite.CIC_ID, CICId);
            favs = Query.query();
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (Favorite f : favs) {
            getFavoriteDao().delete(f);
        }
    }

    void deleteFavorite(int idOrig, int idDest, int stopOrigID, int stopDestID, String idCompanyLine) {
        List<Favorite> favs = new ArrayList<>();

        try {
            QueryBuilder<Favorite, Integer> Query = getFavoriteDao().queryBuilder();
            Where<Favorite, Integer> where = Query.where();
            where.eq(Favorite.FAVORITE_ID_ORIG, idOrig).and().eq(Favorite.FAVORITE_ID_DEST, idDest).and().eq(Favorite.FAVORITE_ID_ORIG_STOP, stopOrigID).and().eq(Favorite.FAVORITE_ID_DEST_STOP, stopDestID).and().eq(Favorite.FAVORITE_LINE_COMPANY_ID, idCompanyLine);
            favs = Query.query();
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (Favorite f : favs) {
            getFavoriteDao().delete(f);
        }
    }

    List<Favorite> getAllFavorites() {
        // Any Throwable is caught and an empty list is returned, so callers never get null from
        // this method.
        try {
            QueryBuilder<Favorite, Integer> Query = getFavoriteDao().queryBuilder();
            return Query.query();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    boolean isFavorite(String idCompanyLine) {
        List<Favorite> fav = new ArrayList<>();
        // The null argument is replaced before it reaches the query, so the comparison never
        // receives a null value.
        if (idCompanyLine == null)
            idCompanyLine = "";

        try {
            QueryBuilder<Favorite, Integer> Query = getFavoriteDao().queryBuilder();
            Where<Favorite, Integer> where = Query.where();
            where.eq(Favorite.FAVORITE_ID_ORIG, -1).and().eq(Favorite.FAVORITE_ID_DEST, -1).and().eq(Favorite.FAVORITE_ID_ORIG_STOP, -1).and().eq(Favorite.FAVORITE_ID_DEST_STOP, -1).and().eq(Favorite.FAVORITE_LINE_COMPANY_ID, idCompanyLine);
            fav = Query.query();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The result is true when at least one line-only row matches. A failed query leaves the
        // list empty and returns false.
        return (fav.size() > 0);
    }

    boolean isFavorite(int idOrig, int idDest, int stopOrigID, int stopDestID) {
        List<Favorite> fav = new ArrayList<>();

        try {
            QueryBuilder<Favorite, Integer> Query = getFavoriteDao().queryBuilder();
            Where<Favorite, Integer> where = Query.where();
            where.eq(Favorite.FAVORITE_ID_ORIG, idOrig).and().eq(Favorite.FAVORITE_ID_DEST, idDest).and().eq(Favorite.FAVORITE_ID_ORIG_STOP, stopOrigID).and().eq(Favorite.FAVORITE_ID_DEST_STOP, stopDestID);
            fav = Query.query();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return (fav.size() > 0);
    }

    boolean isFavorite(int idOrig, int idDest, int stopOrigID, int stopDestID, String idCompanyLine) {
        List<Favorite> fav = new ArrayList<>();
        // The line code must match exactly, so an unset code here does not match a row that holds
        // any non-empty code.
        if (idCompanyLine == null)
            idCompanyLine = "";

        try {
            QueryBuilder<Favorite, Integer> Query = getFavoriteDao().queryBuilder();
            Where<Favorite, Integer> where = Query.where();
            where.eq(Favorite.FAVORITE_ID_ORIG, idOrig).and().eq(Favorite.FAVORITE_ID_DEST, idDest).and().eq(Favorite.FAVORITE_ID_ORIG_STOP, stopOrigID).and().eq(Favorite.FAVORITE_ID_DEST_STOP, stopDestID).and().eq(Favorite.FAVORITE_LINE_COMPANY_ID, idCompanyLine);
            fav = Query.query();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return (fav.size() > 0);
    }

    /**
     * Each favorite is kept only if every reference it sets still resolves through the Data
     * singleton. Each failing favorite is deleted, and the method returns true if any deletion
     * happened.
     */
    boolean checkFavorites() {
        boolean isNeedUpdate = false;

        List<Favorite> favorites = getFavoriteDao().queryForAll();
        Iterator<Favorite> itr = favorites.iterator();
        while (itr.hasNext()) {

            Favorite favorite = itr.next();
            // A reference counts as unset when the line code is null or empty, or when an id is -1
            // or below. For example, idOrig 5 with idDest -1 is checked only for zone 5, and an id
            // of 0 is still looked up.
            if (favorite.getIdCompanyLine() == null || favorite.getIdCompanyLine().equals("") || Data.getInstance().getLineByCode(favorite.getIdCompanyLine()) != null) {
                if (favorite.getIdOrig() <= -1 || Data.getInstance().getOperatorZoneByID(favorite.getIdOrig()) != null) {
                    if (favorite.getIdDest() <= -1 || Data.getInstance().getOperatorZoneByID(favorite.getIdDest()) != null) {
                        if (favorite.getStopOrigId() <= -1 || Data.getInstance().getStop(favorite.getStopOrigId()) != null) {
                            if (favorite.getStopDestId() <= -1 || Data.getInstance().getStop(favorite.getStopDestId()) != null) {
                                continue;
                            } else {
                                isNeedUpdate = true;
                                getFavoriteDao().delete(favorite);
                                // Removing through the iterator keeps the in-memory list in step
                                // with the deletions while the loop goes on.
                                itr.remove();
                            }
                        } else {
                            isNeedUpdate = true;
                            getFavoriteDao().delete(favorite);
                            itr.remove();
                        }
                    } else {
                        isNeedUpdate = true;
                        getFavoriteDao().delete(favorite);
                        itr.remove();
                    }
                } else {
                    isNeedUpdate = true;
                    getFavoriteDao().delete(favorite);
                    itr.remove();
                }
            } else {
                isNeedUpdate = true;
                getFavoriteDao().delete(favorite);
                itr.remove();
            }
        }

        return isNeedUpdate;
    }

    void saveSavedFavorites() {
        try {

            // saveSavedFavorites moves favorites kept by SPManger into this table, then clears
            // them there. When nothing is stored it returns early and clears nothing.
            List<Favorite> saved = SPManger.getFavoritesData();

            if (saved == null)
                return;

            for (Favorite favorite : saved) {
                // A zero origin or destination marks an entry that is not a route. It is saved as
                // a line-only favorite when it has a line code, and skipped otherwise. For
                // example, idOrig 0 with code "12" becomes createFavorite("12").
                if (favorite.getIdOrig() == 0 || favorite.getIdDest() == 0) {
                    if (favorite.getIdCompanyLine() == null || favorite.getIdCompanyLine().equals("")) {
                        continue;
                    } else {
                        createFavorite(favorite.getIdCompanyLine());
                        continue;
                    }
                }
                // A CIC id of 0 means no account, so the line-code or plain route overload is
                // chosen. Any other value stores the route under that account id.
                if (favorite.getCicID() == 0) {
                    if (favorite.getIdCompanyLine() != null && !favorite.getIdCompanyLine().equals(""))
                        createFavorite(favorite.getIdOrig(), favorite.getIdDest(), favorite.getStopOrigId(), favorite.getStopDestId(), favorite.getIdCompanyLine());
                    else
                        createFavorite(favorite.getIdOrig(), favorite.getIdDest(), favorite.getStopOrigId(), favorite.getStopDestId());
                } else {
                    createFavorite(favorite.getIdOrig(), favorite.getIdDest(), favorite.getStopOrigId(), favorite.getStopDestId(), favorite.getCicID());
                }
            }

            // The clear is reached only when every save succeeded. Any Throwable above skips it,
            // so the stored entries remain for a later attempt.
            SPManger.clearFavoritesData();

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    void createBusCoreConfigs(BusCoreConfigs config) {
        getBusCoreConfigDao().create(config);
    }

    BusCoreConfigs getBusCoreConfigs() {

        // BusCoreConfigs is kept as a single row under a fixed id.
        BusCoreConfigs cnfgs = getBusCoreConfigDao().queryForId(BusCoreConfigs.BUS_CORE_CONFIGS_ID);
        if (cnfgs == null) {
            // When the row is missing, a default is built with its last update set to time 0 in
            // milliseconds and its updated flag set to true, and that default is saved and
            // returned instead of null.
            cnfgs = new BusCoreConfigs();

            Calendar lastDownload = Calendar.getInstance();
            lastDownload.setTimeInMillis(0);

            cnfgs.setLastUpdateDate(lastDownload);
            cnfgs.setUpdated(true);
            cnfgs.save();
        }

        return cnfgs;
    }

    void updateBusCoreConfigs(BusCoreConfigs config) {
        getBusCoreConfigDao().update(config);
    }

    void createDistrito(Distrito distrito) {
        getDistritoDao().create(distrito);
    }

    void updateDistrito(Distrito distrito) {
        getDistritoDao().update(distrito);
    }

    void deleteDistrito(Distrito distrito) {
        getDistritoDao().delete(distrito);
    }

    List<Distrito> getAllDistritos() {
        return getDistritoDao().queryForAll();
    }

    Distrito getDistrito(int distritoID) {
        try {
            // The lookup is on column "id". Concelho and Freguesia below use their own
            // "concelhoId" and "freguesiaId" columns instead.
            List<Distrito> distritos = getDistritoDao().queryBuilder().where().eq("id", distritoID).query();

            if (distritos != null && distritos.size() >= 1) {
                return distritos.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    // Concelho
    void createConcelho(Concelho concelho) {
        getConcelhoDao().create(concelho);
    }

    void updateConcelho(Concelho concelho) {
        getConcelhoDao().update(concelho);
    }

    void deleteConcelho(Concelho concelho) {
        getConcelhoDao().delete(concelho);
    }

    List<Concelho> getAllConcelhos() {
        return getConcelhoDao().queryForAll();
    }

    Concelho getConcelho(int concelhoID) {
        try {
            List<Concelho> concelhos = getConcelhoDao().queryBuilder().where().eq("concelhoId", concelhoID).query();

            // Returns the first row when several match, and null when none match or the query
            // throws.
            if (concelhos != null && concelhos.size() >= 1) {
                return concelhos.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    //freguesia
    void createFreguesia(Freguesia freguesia) {
        getFreguesiaDao().create(freguesia);
    }

    void updateFreguesia(Freguesia freguesia) {
        getFreguesiaDao().update(freguesia);
    }

    void deleteFreguesia(Freguesia freguesia) {
        getFreguesiaDao().delete(freguesia);
    }

    List<Freguesia> getAllFreguesias() {
        return getFreguesiaDao().queryForAll();
    }

    Freguesia getFreguesia(int freguesiaID) {
        try {
            List<Freguesia> freguesias = getFreguesiaDao().queryBuilder().where().eq("freguesiaId", freguesiaID).query();

            if (freguesias != null && freguesias.size() >= 1) {
                return freguesias.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    //Stops
    void createStop(Stop stop) {
        getStopDao().create(stop);
    }

    /**
     * updateStop matches the row by the stop's id. Unlike the other plain update helpers, it logs
     * exceptions instead of letting them propagate.
     */
    void updateStop(Stop stop){
        try {
            getStopDao().update(stop);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void deleteStop(Stop stop) {
        getStopDao().delete(stop);
    }

    Stop getStopByName(String stopName) {
        // stopName must not be null, since it is trimmed before the try block. As in
        // getOperatorByName, the upper-cased value is bound through SelectArg, and LIKE without
        // wildcards compares the whole value, ignoring ASCII case.
        stopName = stopName.trim();
        try {
            QueryBuilder<Stop, Integer> stopQueryBuilder = getStopDao().queryBuilder();
            String stopNameString = stopName.trim().toUpperCase();

            SelectArg selectArgs = new SelectArg(stopNameString);

            stopQueryBuilder.where().like("name", selectArgs);
            List<Stop> stops = stopQueryBuilder.query();

            if(stops != null && stops.size() > 0) {
                return stops.get(0);
            } else {
                Utils.print("No stop called " + stopName + " found.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
    /*
    Checks whether a stop matching the given one exists in the SQLite DB
     */
    boolean stopExistsInDatabase(Stop stop) {
        try {
            // ORMLite's queryForMatching builds an AND of equality tests over the sample's fields
            // that hold non-default values, so fields left null, false or 0 on the stop are not
            // compared.
            List<Stop> stops = getStopDao().queryForMatching(stop);
            return (stops != null && stops.size() > 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public Stop getStop(int paragem) {
        try {
            // Returns the stop whose id equals paragem, or null when there is none or the query
            // throws.
            List<Stop> stops = getStopDao().queryBuilder().where().eq("id", paragem).query();
            return stops.isEmpty() ? null : stops.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<Stop> getAllStops() {
        List<Stop> stops = null;
        try {
            // The result of this query is discarded. Only its SQLException is caught and logged,
            // and the list comes from queryForAll below.
            getStopDao().queryBuilder().query();
        } catch (SQLException e1) {
            e1.printStackTrace();
        }

        try {
            stops = getStopDao().queryForAll();
        } catch (Throwable thr) {
            // Any Throwable is logged with Log.e, and in that case the method returns null instead
            // of an empty list.
            Log.e("DatabaseHelper", Log.getStackTraceString(thr));
        }
        return stops;
    }

    List<Stop> getMateusStops() {
        List<Stop> stops = null;

        // Only stops whose isOperatorStop flag is true are returned, sorted by name ascending, or
        // null when the query fails.
        QueryBuilder<Stop, Integer> stopsQueryBuilder = getStopDao().queryBuilder();
        stopsQueryBuilder.orderBy("name", true);

        try {
            Where<Stop, Integer> st = stopsQueryBuilder.where();
            st.eq("isOperatorStop", true);
            stops = stopsQueryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return stops;
    }

    void createOperatorZone(OperatorZone opZone) {
        getOperatorZoneDao().create(opZone);
    }

    void updateOperatorZone(OperatorZone opZone) {
        getOperatorZoneDao().update(opZone);
    }

    void deleteOperatorZone(OperatorZone opZone) {
        getOperatorZoneDao().delete(opZone);
    }

    public OperatorZone getOperatorZoneByID(int id){
        List<OperatorZone> operatorZones = null;
        OperatorZone operatorZone = null;
        QueryBuilder<OperatorZone, Integer> opsQueryBuilder = getOperatorZoneDao().queryBuilder();
        try {
            // Returns the first zone whose id equals id, or null.
            opsQueryBuilder.where().eq("id", id);
            operatorZones = opsQueryBuilder.query();
            if( operatorZones != null && operatorZones.size()>0){
                operatorZone = operatorZones.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return operatorZone;
    }

    List<OperatorZone> getOperatorZoneByName(String name){
        List<OperatorZone> operatorZones = new ArrayList<OperatorZone>();
        QueryBuilder<OperatorZone, Integer> opsQueryBuilder = getOperatorZoneDao().queryBuilder();
        try {
            // The upper-cased name is bound directly as the LIKE pattern, so any % or _ the caller
            // includes acts as a wildcard. When there is no match, the method returns null rather
            // than an empty list.
            opsQueryBuilder.where().like("name", name.toUpperCase());
            operatorZones = opsQueryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if(operatorZones != null && operatorZones.size() > 0){
            return operatorZones;
        }

        return null;
    }

    List<OperatorZone> getAllZones() {
        List<OperatorZone> operatorZones = null;
        QueryBuilder<OperatorZone, Integer> opsQueryBuilder = getOperatorZoneDao().queryBuilder();
        // Zones come back sorted by name ascending, or null when the query throws.
        opsQueryBuilder.orderBy("name", true);
        try {
            operatorZones = opsQueryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return operatorZones;
    }


    List<OperatorZone> getOperatorZonesWithIds(List<Integer> Ids) {
        List<OperatorZone> operatorZones = null;
        QueryBuilder<OperatorZone, Integer> opsQueryBuilder = getOperatorZoneDao().queryBuilder();
        opsQueryBuilder.orderBy("name", true);
        try {
            Where<OperatorZone, Integer> op = opsQueryBuilder.where();
            // Only zones whose id is in Ids are returned, ordered by name.
            op.in("id", Ids);
            operatorZones = opsQueryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return operatorZones;
    }

    String[] getOperatorZonesStringArray()
    {
        // The names are listed in queryForAll order, not sorted, and the array has one entry per
        // zone.
        List<OperatorZone> operatorZones = getOperatorZoneDao().queryForAll();
        String[] zonesArray = null;

        if(operatorZones != null){
            zonesArray = new String[operatorZones.size()];
            for(int i=0; i<operatorZones.size(); i++){
                zonesArray[i] = operatorZones.get(i).getName();
            }
        }

        return zonesArray;
    }

    void createStopLine(StopLine stopLine) {
        getStopLineDao().create(stopLine);
    }

    void deleteStopLine(StopLine stopLine) {
        getStopLineDao().delete(stopLine);
    }

    void updateStopLine(StopLine stopLine) {
        getStopLineDao().update(stopLine);
    }

    List<StopLine> getAllStopLines() {
        return getStopLineDao().queryForAll();
    }

    public List<StopLine> getStopLinesOfStop(Stop stop) {
        List<StopLine> stopLines = null;
        try {
            // The comparison is on the foreign "stop" column, which ORMLite matches by the given
            // stop's id. The result is null when the query throws.
            stopLines = getStopLineDao().queryBuilder().where().eq("stop", stop).query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stopLines;
    }
    //lines
    void createLine(Line line) {
        getLineDao().create(line);
    }

    void updateLine(Line line) {
        getLineDao().update(line);
    }

    void deleteLine(Line line) {
        getLineDao().delete(line);
    }

    List<Line> getAllLines() {
        List<Line> expectedLines = null;
        QueryBuilder<Line, Integer> linesQuery = getLineDao().queryBuilder();
        // The database first orders rows by CompanyId as text. The stable sort below then reorders
        // them by number, so codes with the same number keep that text order.
        linesQuery.orderBy("CompanyId", true);
        try {
            expectedLines = linesQuery.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        //sort by the numeric part of the company code
        Collections.sort(expectedLines, (l1, l2) -> {
            // Every non-digit is stripped before the numbers are compared. For example, "12A"
            // becomes 12, "3" becomes 3, and "N" has no digits and counts as 0, so the order is N,
            // 3, 12A. A digit run too long for int makes parseInt throw.
            String number1 = l1.getCompanyId().replaceAll("\\D", "");
            String number2 = l2.getCompanyId().replaceAll("\\D", "");


            return (number1.isEmpty()?0:Integer.parseInt(number1)) - (number2.isEmpty()?0: Integer.parseInt(number2));
        });

        return expectedLines;
    }

    List<Line> getAllDistinctLines() {
        List<Line> lines = null;

        Utils.print("Getting distinct lines");

        try {
            // Grouping by id folds rows that share an id into one. getLine(id, outbound) shows
            // that one id can have two rows told apart by hasReturn. The result is then sorted in
            // Line's natural order.
            lines = getLineDao().queryBuilder().groupBy("id").query();
            Collections.sort(lines);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lines;
    }


    //returns distinct lines but removes variants with non-numeric codes
    List<Line> getAllDistinctLinesExceptVariants() {
        List<Line> distinctLines = null;

        Utils.print("Getting distinct lines");

        try {
            distinctLines = getLineDao().queryBuilder().groupBy("id").query();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        if (distinctLines != null && distinctLines.size() > 0) {
            Iterator<Line> iterator = distinctLines.iterator();
            while (iterator.hasNext()) {
                Line line = iterator.next();
                // For example, "15" is kept while "15A" and "" are removed, which leaves only
                // codes that the parseInt calls in the sort below can parse.
                if (!StringUtils.isNumeric(line.getCompanyId()))
                    iterator.remove();
            }

            Collections.sort(distinctLines, (lhs, rhs) -> {
                // Codes are compared as integers, so "2" sorts before "10".
                return (Integer.parseInt(lhs.getCompanyId()) > Integer.parseInt(rhs.getCompanyId())) ? 1 : -1;
            });
        }

        return distinctLines;
    }

    /**
     * Returns all rows for the operator, both directions, or null when the query throws.
     */
    List<Line> getLinesOfOperatorID(int operatorID) {
        Utils.print("Getting lines for operator " + operatorID);
        List<Line> lines = null;
        try {
            lines = getLineDao().queryBuilder().where().eq("operatorId", operatorID).query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lines;
    }

    List<Line> getDistinctLinesOfOperatorID(int operatorID) {
        Utils.print("Getting distinct lines for operator");
        List<Line> lines = null;
        try {
            // Only rows with hasReturn true are kept, so each line of the operator appears once in
            // that direction.
            lines = getLineDao().queryBuilder().where().eq("hasReturn", true).and().eq("operatorId", operatorID).query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lines;
    }

    String[] getLinesArrayOfOperatorID(int operatorID) {
        List<Line> lines = getLinesOfOperatorID(operatorID);
        String[] linesArray = null;

        if (lines != null) {
            // The entries line up one to one with getLinesOfOperatorID's list. Rows with hasReturn
            // true get the suffix " (Volta)" and the others get " (Ida)".
            linesArray = new String[lines.size()];
            for (int i = 0; i < lines.size(); i++) {
                if (lines.get(i).hasReturn()) {
                    linesArray[i] = lines.get(i).getName() + " (Volta)";
                } else {
                    linesArray[i] = lines.get(i).getName() + " (Ida)";
                }
            }
        }
        return linesArray;
    }

    public Line getLine(int id) {
        try {

            List<Line> lines = getLineDao().queryBuilder().where().eq("id", id).query();

            if (lines == null || lines.size() == 0) {
                return null;
            }

            return lines.get(0);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Line getLine(int id, boolean outbound) {
        try {

            List<Line> lines = getLineDao().queryBuilder().where().eq("id", id).and().eq("hasReturn", !outbound).query();

            if (lines == null || lines.size() == 0) {
                return null;
            }

            return lines.get(0);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Both getLineByCode overloads match the CompanyId column and return the first row, whichever
     * direction it is, or null.
     */
    Line getLineByCode(int idCompanyLine) {
        try {

            List<Line> lines = getLineDao().queryBuilder().where().eq("CompanyId", idCompanyLine).query();

            if (lines == null || lines.size() == 0) {
                return null;
            }

            return lines.get(0);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    Line getLineByCode(String idCompanyLine) {
        try {

            List<Line> lines = getLineDao().queryBuilder().where().eq("CompanyId", idCompanyLine).query();

            if (lines == null || lines.size() == 0) {
                return null;
            }

            return lines.get(0);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //bulk create
    void saveBulkDistritos(List<Distrito> list_) {
        // Each of these bulk helpers inserts the list through one DAO call and does no update, so
        // ids that already exist make it throw.
        getDistritoDao().create(list_);
    }

    void saveBulkConcelhos(List<Concelho> list_) {
        getConcelhoDao().create(list_);
    }

    void saveBulkFreguesias(List<Freguesia> list_) {
        getFreguesiaDao().create(list_);
    }

    void saveBulkOperatorZones(List<OperatorZone> list_) {
        getOperatorZoneDao().create(list_);
    }

    void saveBulkStops(List<Stop> list_) {
        getStopDao().create(list_);
    }

    void saveBulkLines(List<Line> list_) {
        getLineDao().create(list_);
    }

    void saveBulkStopLines(List<StopLine> list_) {
        getStopLineDao().create(list_);
    }

    /**
     * Only the network tables and the contact tables are dropped and recreated. Favorites,
     * versions, configs, operators, CIC and notifications keep their rows. The cached DAOs are not
     * cleared.
     */
    void deleteAllNetworkData() {
        Utils.print("deleteAllNetworkData");
        try {
            TableUtils.dropTable(connectionSource, StopLine.class, true);
            TableUtils.dropTable(connectionSource, Stop.class, true);
            TableUtils.dropTable(connectionSource, Line.class, true);
            TableUtils.dropTable(connectionSource, OperatorZone.class, true);
            TableUtils.dropTable(connectionSource, Distrito.class, true);
            TableUtils.dropTable(connectionSource, Concelho.class, true);
            TableUtils.dropTable(connectionSource, Freguesia.class, true);
            TableUtils.dropTable(connectionSource, MyINFOContact.class, true);
            TableUtils.dropTable(connectionSource, MyINFOContactItem.class, true);

            TableUtils.createTable(connectionSource, Line.class);
            TableUtils.createTable(connectionSource, Stop.class);
            TableUtils.createTable(connectionSource, StopLine.class);
            TableUtils.createTable(connectionSource, OperatorZone.class);
            TableUtils.createTable(connectionSource, Distrito.class);
            TableUtils.createTable(connectionSource, Concelho.class);
            TableUtils.createTable(connectionSource, Freguesia.class);
            TableUtils.createTable(connectionSource, MyINFOContact.class);
            TableUtils.createTable(connectionSource, MyINFOContactItem.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * createIfNotExists looks up the notification's id first and inserts it only when no row has
     * it, so an existing notification is left unchanged.
     */
    void createNotification(BNotification not) {
        getNotificationsDao().createIfNotExists(not);
        Utils.print("Saved");
    }

    private void updateNotification(BNotification not) {
        getNotificationsDao().update(not);
    }

    /**
     * Notifications come back newest first by date. A size of 0 or less means no limit, and a
     * failed query gives an empty list.
     */
    List<BNotification> getAllNotifications(int size) {
        List<BNotification> notifications = null;
        QueryBuilder<BNotification, Integer> notQ = getNotificationsDao().queryBuilder();
        notQ.orderBy("date", false);
        if(size > 0)
            notQ.limit((long)size);
        try {
            notifications = notQ.query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }

        return notifications;
    }

    boolean hasUnseenNotifications() {
        // Returns true when at least one row has seen set to false.
        List<BNotification> notifications = getNotificationsDao().queryForEq("seen", false);
        return (notifications != null && notifications.size() > 0);
    }

    /**
     * Each notification is flagged and written back with its own update, one statement per item.
     */
    void markAsSeen(List<BNotification> not) {
        for (BNotification n : not) {
            n.setSeen(true);
            updateNotification(n);
        }
    }

    BNotification getDefaultNotification() {
        // The id -1 is reserved for the default notification, and the result is null until that
        // row exists.
        return getNotificationsDao().queryForId(-1);
    }

    /**
     * The default notification is stored under the reserved id -1 with its text taken from the
     * active profile. If a -1 row already exists, createIfNotExists leaves it untouched, yet the
     * object returned here is the new one.
     */
    BNotification createDefaultNotification() {
        BNotification not = new BNotification();
        not.setDate("2014-01-01 00:00:00");
        not.setNotification(Config.getProfile().getNotificationWelcomeMessage());
        not.setId(-1);
        createNotification(not);
        return not;
    }

    void updateDefaultNotification() {
        // updateDefaultNotification creates the reserved -1 row through the Data singleton when it
        // is missing, then rewrites its text from the current profile, so a change of profile
        // message reaches the stored row.
        BNotification not = getNotificationsDao().queryForId(-1);
        if(not == null)
            not = Data.getInstance().createDefaultNotification();
        not.setNotification(Config.getProfile().getNotificationWelcomeMessage());
        getNotificationsDao().update(not);
    }
}
