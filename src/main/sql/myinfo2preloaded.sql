-- The bundled preloaded database (res/raw/myinfo2preloaded): the store's schema at version 26
-- and a small sample network. The bus data server stand-in (stubs/server) uses the same ids.
-- Make it with: sqlite3 src/main/res/raw/myinfo2preloaded < src/main/sql/myinfo2preloaded.sql
PRAGMA page_size = 1024;
PRAGMA user_version = 26;
CREATE TABLE android_metadata (locale TEXT);
CREATE TABLE `stop` (`id` INTEGER , `name` VARCHAR , `zoneId` INTEGER , `isOperatorStop` SMALLINT , PRIMARY KEY (`id`) );
CREATE TABLE `line` (`lineKey` INTEGER PRIMARY KEY AUTOINCREMENT , `id` INTEGER , `CompanyId` VARCHAR , `operatorId` INTEGER , `name` VARCHAR , `returnName` VARCHAR , `hasReturn` SMALLINT );
CREATE TABLE `stopline` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , `stop` INTEGER , `lineId` INTEGER );
CREATE TABLE `operatorzone` (`id` INTEGER , `name` VARCHAR , PRIMARY KEY (`id`) );
CREATE TABLE `distrito` (`id` INTEGER , `name` VARCHAR , PRIMARY KEY (`id`) );
CREATE TABLE `concelho` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , `concelhoId` INTEGER , `distritoId` INTEGER , `name` VARCHAR );
CREATE TABLE `freguesia` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , `freguesiaId` INTEGER , `concelhoId` INTEGER , `name` VARCHAR );
CREATE TABLE `buscoreconfigs` (`id` INTEGER , `lastUpdateDate` BIGINT , `updated` SMALLINT , PRIMARY KEY (`id`) );
CREATE TABLE `versions` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , `categoriesVersion` INTEGER , `schedulesVersion` INTEGER , `stopsVersion` INTEGER , `calendarVersion` INTEGER , `networkVersion` INTEGER );
CREATE TABLE `favorite` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , `idOrig` INTEGER , `idDest` INTEGER , `stopOrigId` INTEGER , `stopDestId` INTEGER , `idCompanyLine` VARCHAR , `cicId` INTEGER );
CREATE TABLE `appinformations` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , `text` VARCHAR );
CREATE TABLE `infofirstmenu` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , `title` VARCHAR );
CREATE TABLE `infosecondmenu` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , `firstMenuId` INTEGER , `title` VARCHAR );
CREATE TABLE `operator` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , `operatorId` INTEGER , `operatorName` VARCHAR , `operatorLogoURL` VARCHAR );
CREATE TABLE `cic` (`id` INTEGER , `name` VARCHAR , PRIMARY KEY (`id`) );
CREATE TABLE `versionsupdate` (`id` INTEGER , `lastCheck` BIGINT , PRIMARY KEY (`id`) );
CREATE TABLE `myinfocontact` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , `name` VARCHAR );
CREATE TABLE `myinfocontactitem` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , `contactId` INTEGER , `value` VARCHAR );
CREATE TABLE `bnotification` (`id` INTEGER , `date` VARCHAR , `notification` VARCHAR , `seen` SMALLINT , PRIMARY KEY (`id`) );
INSERT INTO android_metadata VALUES ('pt_PT');
INSERT INTO `operatorzone` VALUES (1, 'Mafra'), (2, 'Ericeira'), (3, 'Lisboa'), (4, 'Torres Vedras'), (5, 'Malveira'), (6, 'Sobral de Monte Agraço');
INSERT INTO `stop` VALUES (11, 'Mafra Terminal', 1, 1), (12, 'Mafra Convento', 1, 1), (21, 'Ericeira Centro', 2, 1), (31, 'Lisboa Campo Grande', 3, 1),
    (41, 'Torres Vedras Terminal', 4, 1), (51, 'Malveira Centro', 5, 1), (61, 'Sobral de Monte Agraço', 6, 1);
INSERT INTO `line` (`id`, `CompanyId`, `operatorId`, `name`, `returnName`, `hasReturn`) VALUES
    (1, '2', 1, 'Ericeira - Lisboa', NULL, 0), (1, '2', 1, 'Lisboa - Ericeira', NULL, 1),
    (2, '10', 2, 'Torres Vedras - Mafra', NULL, 0), (2, '10', 2, 'Mafra - Torres Vedras', NULL, 1),
    (3, '2A', 1, 'Ericeira - Mafra', NULL, 0), (3, '2A', 1, 'Mafra - Ericeira', NULL, 1);
INSERT INTO `stopline` (`stop`, `lineId`) VALUES (21, 1), (11, 1), (12, 1), (51, 1), (31, 1), (41, 2), (61, 2), (11, 2), (21, 3), (11, 3);
INSERT INTO `operator` (`operatorId`, `operatorName`, `operatorLogoURL`) VALUES (1, 'Mafrense', NULL), (2, 'Barraqueiro Oeste', NULL);
INSERT INTO `distrito` VALUES (11, 'Lisboa');
INSERT INTO `concelho` (`concelhoId`, `distritoId`, `name`) VALUES (1109, 11, 'Mafra'), (1113, 11, 'Torres Vedras');
INSERT INTO `freguesia` (`freguesiaId`, `concelhoId`, `name`) VALUES (110907, 1109, 'Ericeira');
