package pt.beware.buscore.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.beware.buscore.TestProfile;
import pt.beware.buscore.domain.AppInformations;
import pt.beware.buscore.domain.BNotification;
import pt.beware.buscore.domain.BusCoreConfigs;
import pt.beware.buscore.domain.CIC;
import pt.beware.buscore.domain.Line;
import pt.beware.buscore.domain.MyINFOContact;
import pt.beware.buscore.domain.Operator;
import pt.beware.buscore.domain.Stop;
import pt.beware.buscore.domain.Versions;
import pt.beware.buscore.domain.VersionsUpdate;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private Context context;
    /**
     * Tests that replace the file reassign this field to the reopened helper, so later calls reach
     * the helper for the new file.
     */
    private DatabaseHelper db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // setUp never calls Data.init, so it relies on Data.getInstance() already holding a helper
        // when each test starts.
        db = Data.getInstance().helper;
    }

    /** Reopens the app's store after the test has put its own file in place. */
    private DatabaseHelper reopen() {
        // Calling Data.init again makes the helper pick up the replaced file and any profile set
        // with TestProfile.set; each caller closes the old helper first.
        Data.init(context);
        return Data.getInstance().helper;
    }

    private File databaseFile() {
        // Tests delete or overwrite this file to drive the helper's first-open and upgrade paths.
        return context.getDatabasePath("myinfo2");
    }

    /**
     * Keeps list order, so order checks can compare ids; lines with ids 1, 3 and 2 give [1, 3, 2].
     */
    private static List<Integer> ids(List<Line> lines) {
        List<Integer> ids = new ArrayList<>();
        for (Line line : lines) {
            ids.add(line.getId());
        }
        return ids;
    }

    @Test
    public void firstOpenCopiesThePreloadedDatabase() {
        assertTrue(databaseFile().exists());
        assertEquals(7, db.getAllStops().size());
        assertEquals("Mafra Terminal", db.getStop(11).getName());
    }

    @Test
    public void firstOpenWithoutPreloadedDataBuildsEmptyTables() throws Exception {
        // Each pass starts from no file, with one profile flag set, either generateDB=true or
        // preloadedDB=false; both must end with empty stop and favourite tables.
        for (String profile : new String[] {"generateDB=true", "preloadedDB=false"}) {
            // The helper is closed before the delete; the delete's result is asserted, so a
            // missing file fails the test.
            db.close();
            assertTrue(databaseFile().delete());
            TestProfile.set(profile);
            db = reopen();
            assertTrue(db.getAllStops().isEmpty());
            assertTrue(db.getAllFavorites().isEmpty());
        }
    }

    @Test
    public void aCICAccountGetsItsOwnFile() {
        // Gson builds a CIC with id 5; a helper made with it works on its own file, "db_cic_5",
        // not on "myinfo2".
        DatabaseHelper cicDb = new DatabaseHelper(context, new Gson().fromJson("{\"id\":5}", CIC.class));
        cicDb.createFavorite(1, 2, -1, -1, 5);
        assertEquals("db_cic_5", cicDb.getCICDBName());
        assertTrue(context.getDatabasePath("db_cic_5").exists());
        assertEquals(1, cicDb.getFavoritesOfCIC(5).size());
        // The favourite stored through the CIC helper is not seen through the main helper, because
        // the two files are separate.
        assertTrue(db.getFavoritesOfCIC(5).isEmpty());
        // Only the CIC helper is closed; db stays open.
        cicDb.close();
    }

    /** An old file with the given schema version, holding a favourite from before stop columns. */
    private void oldDatabase(int version, String lineTable) {
        db.close();
        assertTrue(databaseFile().delete());
        // The file is written with plain SQLiteDatabase rather than the helper, so it holds only
        // the tables created here.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(databaseFile(), null);
        old.execSQL(lineTable);
        old.execSQL("INSERT INTO `line` (`id`, `CompanyId`, `operatorId`, `name`, `hasReturn`) VALUES (1, '2', 1, 'Ericeira - Lisboa', 0)");
        // This favourite table has no stop columns, which lets the upgrade tests show how old rows
        // read after stop columns are added.
        old.execSQL("CREATE TABLE `favorite` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `idOrig` INTEGER, `idDest` INTEGER, `idCompanyLine` VARCHAR, `cicId` INTEGER)");
        old.execSQL("INSERT INTO `favorite` (`idOrig`, `idDest`, `cicId`) VALUES (1, 3, 0)");
        // The stored schema version decides which upgrade steps the helper runs when the file is
        // reopened.
        old.setVersion(version);
        old.close();
    }

    @Test
    public void upgradeFromVersion23AddsColumnsAndResetsTheNetwork() throws Exception {
        // The profile is set before the file is reopened, so the upgrade runs under it.
        TestProfile.set("transdev=true");
        // This version-23 line table has no returnName column.
        oldDatabase(23, "CREATE TABLE `line` (`lineKey` INTEGER PRIMARY KEY AUTOINCREMENT, `id` INTEGER, `CompanyId` VARCHAR, `operatorId` INTEGER, `name` VARCHAR, `hasReturn` SMALLINT)");
        db = reopen();

        // After the upgrade from 23 the line row is gone, but the old favourite survives. It
        // matches with -1 stops, and a versions row exists with schedules version 0.
        assertTrue(db.getAllLines().isEmpty());
        assertTrue(db.isFavorite(1, 3, -1, -1));
        Versions versions = db.getVersions();
        assertNotNull(versions);
        assertEquals(0, versions.getSchedulesVersion());
    }

    @Test
    public void upgradeFromVersion25KeepsTheNetwork() {
        // This version-25 line table already has returnName; the single line row is kept, so
        // getAllLines gives 1.
        oldDatabase(25, "CREATE TABLE `line` (`lineKey` INTEGER PRIMARY KEY AUTOINCREMENT, `id` INTEGER, `CompanyId` VARCHAR, `operatorId` INTEGER, `name` VARCHAR, `returnName` VARCHAR, `hasReturn` SMALLINT)");
        db = reopen();

        assertEquals(1, db.getAllLines().size());
        assertTrue(db.isFavorite(1, 3, -1, -1));
    }

    @Test
    public void resetDatabaseEmptiesEveryTableAndCloseEndsTheHelper() {
        db.createFavorite(1, 3, -1, -1);
        // After the reset both sample stops and the new favourite are gone; close then leaves
        // isOpen false.
        db.resetDatabase(true);

        assertTrue(db.getAllStops().isEmpty());
        assertTrue(db.getAllFavorites().isEmpty());
        db.close();
        assertFalse(db.isOpen());
    }

    @Test
    public void favoritesInEveryKeyForm() {
        // Five key forms are stored: zones with stops, zones with a line code, zones with a CIC
        // id, a line code alone, and a single int.
        db.createFavorite(1, 3, 11, 31);
        db.createFavorite(2, 3, -1, -1, "2");
        db.createFavorite(4, 3, -1, -1, 7);
        db.createFavorite("10");
        db.createFavorite(8);

        assertTrue(db.isFavorite(1, 3, 11, 31));
        // Swapping origin and destination gives no match, so direction is part of the key.
        assertFalse(db.isFavorite(3, 1, 31, 11));
        assertTrue(db.isFavorite(2, 3, -1, -1, "2"));
        // Stored "2" does not match "10"; the line code is part of the key.
        assertFalse(db.isFavorite(2, 3, -1, -1, "10"));
        assertTrue(db.isFavorite("10"));
        // A null code gives false rather than an error.
        assertFalse(db.isFavorite((String) null));
        assertEquals(1, db.getFavoritesOfCIC(7).size());
        assertEquals(5, db.getAllFavorites().size());

        // The second and third deletes match nothing: the line code "10" and the CIC 9 differ from
        // the stored "2" and 7. So only 3 of the 5 are removed, and 2 remain.
        db.deleteFavorite(1, 3, 11, 31);
        db.deleteFavorite(2, 3, -1, -1, "10");
        db.deleteFavorite(4, 3, -1, -1, 9);
        db.deleteFavorite("10");
        db.deleteFavorite(8);
        assertFalse(db.isFavorite(1, 3, 11, 31));
        assertTrue(db.isFavorite(2, 3, -1, -1, "2"));
        // The four-argument lookup still finds the favourite stored with CIC 7, so it does not
        // filter on CIC.
        assertTrue(db.isFavorite(4, 3, -1, -1));
        assertFalse(db.isFavorite("10"));
        assertEquals(2, db.getAllFavorites().size());

        db.deleteFavorite(2, 3, -1, -1, "2");
        db.deleteFavorite(4, 3, -1, -1, 7);
        assertTrue(db.getAllFavorites().isEmpty());
    }

    @Test
    public void checkFavoritesPrunesThoseWhoseLineZoneOrStopIsGone() {
        // One favourite refers to sample data; the other five name line "99", zone 99 as origin or
        // destination, or stop 999 at either end.
        db.createFavorite(1, 3, 11, 31, "2");
        db.createFavorite("99");
        db.createFavorite(99, 3, -1, -1);
        db.createFavorite(1, 99, -1, -1);
        db.createFavorite(1, 3, 999, -1);
        db.createFavorite(1, 3, 11, 999);

        // The first check returns true because it removed entries. The second returns false
        // because nothing is left to remove.
        assertTrue(db.checkFavorites());
        assertEquals(1, db.getAllFavorites().size());
        assertTrue(db.isFavorite(1, 3, 11, 31, "2"));
        assertFalse(db.checkFavorites());
    }

    @Test
    public void saveSavedFavoritesRestoresThemFromPreferences() {
        // Five saved entries, in the preference format, are written under FAVORITES_DATA.
        String saved = "[{\"idOrig\":0,\"idDest\":3,\"idCompanyLine\":\"2\"},{\"idOrig\":0,\"idDest\":3},"
                + "{\"idOrig\":1,\"idDest\":3,\"stopOrigId\":11,\"stopDestId\":31,\"idCompanyLine\":\"2\"},"
                + "{\"idOrig\":2,\"idDest\":3,\"stopOrigId\":-1,\"stopDestId\":-1},{\"idOrig\":4,\"idDest\":3,\"stopOrigId\":-1,\"stopDestId\":-1,\"cicID\":7}]";
        // commit writes the preference before saveSavedFavorites reads it.
        context.getSharedPreferences(SPManger.PREFERENCES, Context.MODE_PRIVATE).edit().putString(SPManger.FAVORITES_DATA, saved).commit();

        db.saveSavedFavorites();

        // Five entries give four stored favourites, so one is not restored.
        assertEquals(4, db.getAllFavorites().size());
        assertTrue(db.isFavorite("2"));
        assertTrue(db.isFavorite(1, 3, 11, 31, "2"));
        assertTrue(db.isFavorite(2, 3, -1, -1));
        assertEquals(1, db.getFavoritesOfCIC(7).size());
        // The preference is cleared after the restore, so a later call has nothing to restore.
        assertNull(SPManger.getFavoritesData());
    }

    @Test
    public void linesInNumericOrderWithTheirDirections() {
        List<Line> all = db.getAllLines();
        // Codes sort numerically, so "2" and "2A" come before "10", where text order would put
        // "10" first. Each code appears twice, once per direction.
        assertEquals(Arrays.asList("2", "2", "2A", "2A", "10", "10"), Arrays.asList(all.get(0).getCompanyId(), all.get(1).getCompanyId(),
                all.get(2).getCompanyId(), all.get(3).getCompanyId(), all.get(4).getCompanyId(), all.get(5).getCompanyId()));
        // Distinct lines follow that code order: 1 ("2"), 3 ("2A"), 2 ("10").
        assertEquals(Arrays.asList(1, 3, 2), ids(db.getAllDistinctLines()));
        assertEquals(Arrays.asList(1, 2), ids(db.getAllDistinctLinesExceptVariants()));
        assertEquals(Arrays.asList(1, 3), ids(db.getDistinctLinesOfOperatorID(1)));
        // Names carry " (Ida)" or " (Volta)". Operator 1's order is not checked; operator 2's is,
        // outbound first.
        assertTrue(Arrays.asList(db.getLinesArrayOfOperatorID(1)).containsAll(Arrays.asList("Ericeira - Lisboa (Ida)", "Lisboa - Ericeira (Volta)")));
        assertEquals(Arrays.asList("Torres Vedras - Mafra (Ida)", "Mafra - Torres Vedras (Volta)"), Arrays.asList(db.getLinesArrayOfOperatorID(2)));
        // The boolean picks the direction's name: true gives "Ericeira - Lisboa", false the
        // reverse.
        assertEquals("Lisboa - Ericeira", db.getLine(1, false).getName());
        assertEquals("Ericeira - Lisboa", db.getLine(1, true).getName());
        assertEquals(3, db.getLineByCode("2A").getId());
        assertNull(db.getLineByCode("99"));

        // a single line, numeric, is kept
        db.deleteAllNetworkData();
        // After the network is cleared, a single line with code "10" still counts among the
        // non-variant lines.
        db.saveBulkLines(Arrays.asList(new Line(2, "10", 2, "Torres Vedras - Mafra", false)));
        assertEquals(Arrays.asList(2), ids(db.getAllDistinctLinesExceptVariants()));
    }

    @Test
    public void stopsZonesAndPlaces() {
        assertEquals(3, db.getStopLinesOfStop(db.getStop(11)).size());
        assertEquals("Sobral de Monte Agraço", db.getMateusStops().get(5).getName());
        // Name lookup ignores surrounding spaces and case.
        assertEquals(11, db.getStopByName(" mafra terminal ").getId());
        assertTrue(db.stopExistsInDatabase(new Stop(21, "Ericeira Centro", 2)));
        assertFalse(db.stopExistsInDatabase(new Stop(22, "Ericeira Praia", 2)));
        assertEquals("Ericeira", db.getAllZones().get(0).getName());
        assertEquals(1, db.getOperatorZoneByName("mafra").get(0).getId());
        // An unmatched zone name gives null, not an empty list.
        assertNull(db.getOperatorZoneByName("Porto"));
        assertEquals(2, db.getOperatorZonesWithIds(Arrays.asList(1, 3)).size());
        assertEquals(6, db.getOperatorZonesStringArray().length);
        // Lookups by codes 11, 1109 and 110907 find rows, while getConcelho(1) gives null.
        assertNotNull(db.getDistrito(11));
        assertNotNull(db.getConcelho(1109));
        assertNotNull(db.getFreguesia(110907));
        assertNull(db.getConcelho(1));
    }

    @Test
    public void deleteAllNetworkDataKeepsFavoritesAndOperators() {
        db.createFavorite(1, 3, -1, -1);
        db.deleteAllNetworkData();

        assertTrue(db.getAllStops().isEmpty());
        assertTrue(db.getAllLines().isEmpty());
        assertTrue(db.getAllZones().isEmpty());
        assertEquals(1, db.getAllFavorites().size());
        // The network delete leaves favourites and the two operators in place.
        assertEquals(2, db.getAllOperators().size());

        // The emptied stop table still accepts a bulk save.
        db.saveBulkStops(Arrays.asList(new Stop(11, "Mafra Terminal", 1)));
        assertEquals("Mafra Terminal", db.getStop(11).getName());
    }

    @Test
    public void operators() {
        Operator operator = new Operator();
        operator.setOperatorID(3);
        operator.setOperatorName("Rodoviária");
        db.createOperator(operator);
        // Operators come back sorted by name, not by id or insertion: Barraqueiro Oeste (id 2),
        // Mafrense (id 1), Rodoviária (id 3).
        assertEquals(Arrays.asList("Barraqueiro Oeste", "Mafrense", "Rodoviária"), Arrays.asList(db.getAllOperators().get(0).getOperatorName(),
                db.getAllOperators().get(1).getOperatorName(), db.getAllOperators().get(2).getOperatorName()));

        // Name lookup trims and ignores case, but needs the whole name, so "Mafra" finds nothing.
        assertEquals(1, db.getOperatorByName(" mafrense ").getOperatorID());
        assertNull(db.getOperatorByName("Mafra"));
        assertEquals("Barraqueiro Oeste", db.getOperatorByID(2).getOperatorName());

        operator.setOperatorName("Rodoviária do Oeste");
        db.updateOperator(operator);
        assertEquals("Rodoviária do Oeste", db.getOperatorByID(3).getOperatorName());
        db.deleteOperator(operator);
        assertNull(db.getOperatorByID(3));
    }

    @Test
    public void versionsConfigsAndInformations() {
        // The sample file has no versions row until one of the save methods runs.
        assertNull(db.getVersions());
        db.saveSchedulesVersion(4);
        db.saveStopsVersion(2);
        assertEquals(4, db.getVersions().getSchedulesVersion());
        // The schedules save and the stops save share one versions row.
        assertEquals(1, db.getVersionsDao().queryForAll().size());

        // Asking for configs when none is stored gives a row with last update time 0 and leaves it
        // stored.
        assertEquals(0, db.getBusCoreConfigs().getLastUpdateDate().getTimeInMillis());
        assertEquals(1, db.getRuntimeExceptionDao(BusCoreConfigs.class).queryForAll().size());

        assertEquals(0, db.getVersionsUpdate().getLastCheck());
        VersionsUpdate update = new VersionsUpdate();
        update.setLastCheck(42);
        db.saveVersionsUpdate(update);
        assertEquals(42, db.getVersionsUpdate().getLastCheck());

        assertNull(db.getInformations());
        db.saveInformations(new AppInformations());
        db.saveInformations(new AppInformations());
        // A second save of informations replaces the row instead of adding one.
        assertEquals(1, db.getInfoDao().queryForAll().size());

        db.saveBulkContacts(Arrays.asList(new MyINFOContact(), new MyINFOContact()));
        assertEquals(2, db.getAllContacts().size());
        db.deleteAllContacts();
        assertTrue(db.getAllContacts().isEmpty());
    }

    @Test
    public void notificationsNewestFirstWithTheWelcomeOne() {
        assertNull(db.getDefaultNotification());
        db.createDefaultNotification();
        for (int id = 1; id <= 3; id++) {
            BNotification notification = new BNotification();
            notification.setId(id);
            // The month follows the id, so a higher id is a later date.
            notification.setDate("2026-0" + id + "-01 10:00:00");
            db.createNotification(notification);
        }

        // With limit 2, the newest two come back first: ids 3, then 2.
        List<BNotification> newest = db.getAllNotifications(2);
        assertEquals(3, newest.get(0).getId());
        assertEquals(2, newest.get(1).getId());
        // Limit 0 returns all of them: the three created plus the welcome one.
        assertEquals(4, db.getAllNotifications(0).size());
        // The welcome notification has id -1 and sorts last.
        assertEquals(-1, db.getAllNotifications(0).get(3).getId());
        assertEquals("Bem-vindo! Aqui encontra os horários e preços das suas viagens.", db.getDefaultNotification().getNotification());

        assertTrue(db.hasUnseenNotifications());
        // Marking every notification seen clears the unseen flag.
        db.markAsSeen(db.getAllNotifications(0));
        assertFalse(db.hasUnseenNotifications());
    }
}
