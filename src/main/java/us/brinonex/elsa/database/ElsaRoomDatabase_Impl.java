package us.brinonex.elsa.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room database backed by eight tables, all listed identically in clearAllTables,
 * createInvalidationTracker, createAllTables, dropAllTables and onValidateSchema. A table added to
 * one of these lists must be added to all of them, or it will be skipped when clearing, tracking,
 * dropping or validating.
 */
public final class ElsaRoomDatabase_Impl extends ElsaRoomDatabase {
  /**
   * volatile is required by the double-checked locking in dao(), so a thread that reads a non-null
   * value also sees the fully constructed object.
   */
  private volatile ElsaDao programDao;

  @Override
  public void clearAllTables() {
    // The deletes, checkpoint and VACUUM all block, so this refuses to run on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All eight deletes commit together or not at all. No table is ever left half cleared.
      super.beginTransaction();
      // No foreign keys are declared on any table, so the order of these deletes does not matter.
      _db.execSQL("DELETE FROM `user_program`");
      _db.execSQL("DELETE FROM `lessons_completed`");
      _db.execSQL("DELETE FROM `program`");
      _db.execSQL("DELETE FROM `program_skill`");
      _db.execSQL("DELETE FROM `sub_module_program`");
      _db.execSQL("DELETE FROM `lesson_info`");
      _db.execSQL("DELETE FROM `day_data`");
      _db.execSQL("DELETE FROM `user_statistics_api_called_once`");
      super.setTransactionSuccessful();
    } finally {
      // Runs in finally, so a failed DELETE rolls back every table and the transaction is still
      // released.
      super.endTransaction();
      // A FULL checkpoint copies write-ahead log pages back into the main file before VACUUM
      // rebuilds it. The cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside an open transaction. If the caller already holds an outer
      // transaction, endTransaction above only closes the nested level, so the VACUUM is skipped
      // rather than allowed to throw.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables and no views exist, so both maps stay empty.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Observers are notified only for tables named here. The names must match the CREATE
    // statements exactly.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "user_program","lessons_completed","program","program_skill","sub_module_program","lesson_info","day_data","user_statistics_api_called_once");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 12. The first hash passed at the end of this constructor must equal the value
    // written to room_master_table in createAllTables. The second is the legacy hash. Changing any
    // table here requires a new version and a migration, or the schema check fails on open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(12) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user_program` (`id` TEXT NOT NULL, `program_id` TEXT, `goal_minute` TEXT, `status` TEXT, `mini_assessment_id` TEXT, `certificate` INTEGER, `created_at` INTEGER, `finished_at` INTEGER, `program_name` TEXT, `program_skill_1_name` TEXT, `program_skill_2_name` TEXT, `mini_assessment_score` INTEGER, `total_lessons` INTEGER, `mini_assessment_data` TEXT, PRIMARY KEY(`id`))");
        // AUTOINCREMENT never reuses ids of deleted rows, but DELETE in clearAllTables does not
        // reset the sequence.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `lessons_completed` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `foreign_key` TEXT, `lesson_id` TEXT, `star_count` INTEGER, `module_id` TEXT, `completed_date` INTEGER, `seconds_spent` INTEGER)");
        // mini_assessment_id and name_i18n are NOT NULL here, so inserting a program without them
        // fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `program` (`id` TEXT NOT NULL, `is_program` INTEGER, `mini_assessment_id` TEXT NOT NULL, `created` TEXT, `updated` TEXT, `name` TEXT, `description` TEXT, `name_i18n` TEXT NOT NULL, `description_i18n` TEXT, `bg_image` TEXT, `module_id` TEXT, `bg_image_link` TEXT, `last_program_updated_time` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `program_skill` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `position` INTEGER NOT NULL, `foreign_key` TEXT, `skill_id` TEXT, `skill_name` TEXT)");
        // Unlike the other tables, this id is a nullable INTEGER PRIMARY KEY. SQLite assigns a
        // rowid when null is inserted. onValidateSchema expects notNull false to match.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `sub_module_program` (`id` INTEGER, `foreign_key` TEXT, `name` TEXT, `description` TEXT, `submodule_id` TEXT, `order` INTEGER, `parent_module` INTEGER, `name_i18n` TEXT, `description_i18n` TEXT, PRIMARY KEY(`id`))");
        // primary_key is the row key. The separate id column is NOT NULL but not unique, so
        // several rows may share the same id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `lesson_info` (`primary_key` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `foreign_key` TEXT, `submoduleId` TEXT, `lessonId` TEXT, `gameType` TEXT, `name` TEXT, `title` TEXT, `difficultyLevel` TEXT, `isUnlocked` INTEGER NOT NULL, `order` INTEGER NOT NULL, `access` TEXT, `resourcePath` TEXT, `downloadLink` TEXT, `updated` TEXT, `downloadJsonLink` TEXT, `description` TEXT, `nameI18n` TEXT, `titleI18n` TEXT, `descriptionI18n` TEXT, `id` INTEGER NOT NULL, `referenceScore` REAL NOT NULL, `gameSubtype` TEXT, `zoomCall` INTEGER NOT NULL, `firstExerciseTitle` TEXT, `imageLink` TEXT, `moduleId` TEXT, `isChallengeLesson` INTEGER NOT NULL, `theme` TEXT, `isSelected` INTEGER NOT NULL, `isCompleted` INTEGER NOT NULL, `starCount` INTEGER NOT NULL, `completedDate` INTEGER NOT NULL, `userProgramId` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `day_data` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `foreign_key` TEXT, `title` TEXT, `lokalize_id` TEXT, `active_url` TEXT, `default_url` TEXT, `locked_url` TEXT)");
        // Both columns are NOT NULL. The flag is stored as an INTEGER.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user_statistics_api_called_once` (`id` INTEGER NOT NULL, `is_user_statistics_api_calles_atleast_once` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Bookkeeping table used to detect schema mismatches. It is not an entity table, so it is
        // absent from the tracker and from clearAllTables.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 keeps exactly one row in room_master_table. The
        // hash stored here is compared against the expected hash on every open.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7cdd6cfc85708eef413cfe1344010cf6')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // No foreign keys link these tables, so the drop order is free.
        _db.execSQL("DROP TABLE IF EXISTS `user_program`");
        _db.execSQL("DROP TABLE IF EXISTS `lessons_completed`");
        _db.execSQL("DROP TABLE IF EXISTS `program`");
        _db.execSQL("DROP TABLE IF EXISTS `program_skill`");
        _db.execSQL("DROP TABLE IF EXISTS `sub_module_program`");
        _db.execSQL("DROP TABLE IF EXISTS `lesson_info`");
        _db.execSQL("DROP TABLE IF EXISTS `day_data`");
        _db.execSQL("DROP TABLE IF EXISTS `user_statistics_api_called_once`");
        // mCallbacks is null when no callbacks were registered, so each loop is guarded.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open database is stored first so the tracker and the callbacks below can use it.
        mDatabase = _db;
        // The tracker is set up before user onOpen callbacks, so writes made in those callbacks
        // are already observed.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Clears FTS sync triggers before migration runs. No FTS tables are declared, so this has
        // no effect on this schema.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each table is compared against its definition in turn. Column arguments are name, SQL
        // type, notNull, primary-key position (1 for the key column, 0 otherwise) and a null
        // default. The map capacity equals the column count, 14 here.
        final HashMap<String, TableInfo.Column> _columnsUserProgram = new HashMap<String, TableInfo.Column>(14);
        _columnsUserProgram.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProgram.put("program_id", new TableInfo.Column("program_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProgram.put("goal_minute", new TableInfo.Column("goal_minute", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProgram.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProgram.put("mini_assessment_id", new TableInfo.Column("mini_assessment_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProgram.put("certificate", new TableInfo.Column("certificate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProgram.put("created_at", new TableInfo.Column("created_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProgram.put("finished_at", new TableInfo.Column("finished_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProgram.put("program_name", new TableInfo.Column("program_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProgram.put("program_skill_1_name", new TableInfo.Column("program_skill_1_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProgram.put("program_skill_2_name", new TableInfo.Column("program_skill_2_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProgram.put("mini_assessment_score", new TableInfo.Column("mini_assessment_score", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProgram.put("total_lessons", new TableInfo.Column("total_lessons", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProgram.put("mini_assessment_data", new TableInfo.Column("mini_assessment_data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserProgram = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserProgram = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserProgram = new TableInfo("user_program", _columnsUserProgram, _foreignKeysUserProgram, _indicesUserProgram);
        final TableInfo _existingUserProgram = TableInfo.read(_db, "user_program");
        // Stops at the first mismatching table. The message names the table, the entity class, and
        // the expected and actual definitions. Later tables are not checked.
        if (!_infoUserProgram.equals(_existingUserProgram)) {
          return new RoomOpenHelper.ValidationResult(false, "user_program(us.brinonex.elsa.api.user.server.model.program.UserProgram).\n"
                  + " Expected:\n" + _infoUserProgram + "\n"
                  + " Found:\n" + _existingUserProgram);
        }
        final HashMap<String, TableInfo.Column> _columnsLessonsCompleted = new HashMap<String, TableInfo.Column>(7);
        _columnsLessonsCompleted.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonsCompleted.put("foreign_key", new TableInfo.Column("foreign_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonsCompleted.put("lesson_id", new TableInfo.Column("lesson_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonsCompleted.put("star_count", new TableInfo.Column("star_count", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonsCompleted.put("module_id", new TableInfo.Column("module_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonsCompleted.put("completed_date", new TableInfo.Column("completed_date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonsCompleted.put("seconds_spent", new TableInfo.Column("seconds_spent", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLessonsCompleted = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLessonsCompleted = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLessonsCompleted = new TableInfo("lessons_completed", _columnsLessonsCompleted, _foreignKeysLessonsCompleted, _indicesLessonsCompleted);
        final TableInfo _existingLessonsCompleted = TableInfo.read(_db, "lessons_completed");
        if (!_infoLessonsCompleted.equals(_existingLessonsCompleted)) {
          return new RoomOpenHelper.ValidationResult(false, "lessons_completed(us.brinonex.elsa.api.user.server.model.program.LessonsCompleted).\n"
                  + " Expected:\n" + _infoLessonsCompleted + "\n"
                  + " Found:\n" + _existingLessonsCompleted);
        }
        final HashMap<String, TableInfo.Column> _columnsProgram = new HashMap<String, TableInfo.Column>(13);
        _columnsProgram.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProgram.put("is_program", new TableInfo.Column("is_program", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // notNull true must stay in step with the NOT NULL in the program CREATE statement, as
        // must name_i18n.
        _columnsProgram.put("mini_assessment_id", new TableInfo.Column("mini_assessment_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProgram.put("created", new TableInfo.Column("created", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProgram.put("updated", new TableInfo.Column("updated", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProgram.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProgram.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProgram.put("name_i18n", new TableInfo.Column("name_i18n", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProgram.put("description_i18n", new TableInfo.Column("description_i18n", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProgram.put("bg_image", new TableInfo.Column("bg_image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProgram.put("module_id", new TableInfo.Column("module_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProgram.put("bg_image_link", new TableInfo.Column("bg_image_link", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProgram.put("last_program_updated_time", new TableInfo.Column("last_program_updated_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProgram = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProgram = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProgram = new TableInfo("program", _columnsProgram, _foreignKeysProgram, _indicesProgram);
        final TableInfo _existingProgram = TableInfo.read(_db, "program");
        if (!_infoProgram.equals(_existingProgram)) {
          return new RoomOpenHelper.ValidationResult(false, "program(us.brinonex.elsa.api.user.server.model.program.Program).\n"
                  + " Expected:\n" + _infoProgram + "\n"
                  + " Found:\n" + _existingProgram);
        }
        final HashMap<String, TableInfo.Column> _columnsProgramSkill = new HashMap<String, TableInfo.Column>(5);
        _columnsProgramSkill.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProgramSkill.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProgramSkill.put("foreign_key", new TableInfo.Column("foreign_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProgramSkill.put("skill_id", new TableInfo.Column("skill_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProgramSkill.put("skill_name", new TableInfo.Column("skill_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProgramSkill = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProgramSkill = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProgramSkill = new TableInfo("program_skill", _columnsProgramSkill, _foreignKeysProgramSkill, _indicesProgramSkill);
        final TableInfo _existingProgramSkill = TableInfo.read(_db, "program_skill");
        if (!_infoProgramSkill.equals(_existingProgramSkill)) {
          return new RoomOpenHelper.ValidationResult(false, "program_skill(us.brinonex.elsa.api.user.server.model.program.ProgramSkill).\n"
                  + " Expected:\n" + _infoProgramSkill + "\n"
                  + " Found:\n" + _existingProgramSkill);
        }
        final HashMap<String, TableInfo.Column> _columnsSubModuleProgram = new HashMap<String, TableInfo.Column>(9);
        // notNull false with key position 1 mirrors the nullable INTEGER PRIMARY KEY of
        // sub_module_program.
        _columnsSubModuleProgram.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSubModuleProgram.put("foreign_key", new TableInfo.Column("foreign_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSubModuleProgram.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSubModuleProgram.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSubModuleProgram.put("submodule_id", new TableInfo.Column("submodule_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSubModuleProgram.put("order", new TableInfo.Column("order", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSubModuleProgram.put("parent_module", new TableInfo.Column("parent_module", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSubModuleProgram.put("name_i18n", new TableInfo.Column("name_i18n", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSubModuleProgram.put("description_i18n", new TableInfo.Column("description_i18n", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSubModuleProgram = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSubModuleProgram = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSubModuleProgram = new TableInfo("sub_module_program", _columnsSubModuleProgram, _foreignKeysSubModuleProgram, _indicesSubModuleProgram);
        final TableInfo _existingSubModuleProgram = TableInfo.read(_db, "sub_module_program");
        if (!_infoSubModuleProgram.equals(_existingSubModuleProgram)) {
          return new RoomOpenHelper.ValidationResult(false, "sub_module_program(us.brinonex.elsa.api.user.server.model.program.SubModuleProgram).\n"
                  + " Expected:\n" + _infoSubModuleProgram + "\n"
                  + " Found:\n" + _existingSubModuleProgram);
        }
        // 33 columns. The map size must be kept in step if columns change.
        final HashMap<String, TableInfo.Column> _columnsLessonInfo = new HashMap<String, TableInfo.Column>(33);
        _columnsLessonInfo.put("primary_key", new TableInfo.Column("primary_key", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonInfo.put("foreign_key", new TableInfo.Column("foreign_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonInfo.put("submoduleId", new TableInfo.Column("submoduleId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonInfo.put("lessonId", new TableInfo.Column("lessonId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonInfo.put("gameType", new TableInfo.Column("gameType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonInfo.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonInfo.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonInfo.put("difficultyLevel", new TableInfo.Column("difficultyLevel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonInfo.put("isUnlocked", new TableInfo.Column("isUnlocked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonInfo.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonInfo.put("access", new TableInfo.Column("access", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonInfo.put("resourcePath", new TableInfo.Column("resourcePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonInfo.put("downloadLink", new TableInfo.Column("downloadLink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonInfo.put("updated", new TableInfo.Column("updated", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonInfo.put("downloadJsonLink", new TableInfo.Column("downloadJsonLink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonInfo.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonInfo.put("nameI18n", new TableInfo.Column("nameI18n", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonInfo.put("titleI18n", new TableInfo.Column("titleI18n", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonInfo.put("descriptionI18n", new TableInfo.Column("descriptionI18n", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // id is checked as NOT NULL with position 0, so it is not part of the key.
        _columnsLessonInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The only REAL column in the schema. It is NOT NULL, so a missing score must be stored as
        // a number.
        _columnsLessonInfo.put("referenceScore", new TableInfo.Column("referenceScore", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonInfo.put("gameSubtype", new TableInfo.Column("gameSubtype", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonInfo.put("zoomCall", new TableInfo.Column("zoomCall", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonInfo.put("firstExerciseTitle", new TableInfo.Column("firstExerciseTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonInfo.put("imageLink", new TableInfo.Column("imageLink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonInfo.put("moduleId", new TableInfo.Column("moduleId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonInfo.put("isChallengeLesson", new TableInfo.Column("isChallengeLesson", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonInfo.put("theme", new TableInfo.Column("theme", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonInfo.put("isSelected", new TableInfo.Column("isSelected", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonInfo.put("isCompleted", new TableInfo.Column("isCompleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonInfo.put("starCount", new TableInfo.Column("starCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonInfo.put("completedDate", new TableInfo.Column("completedDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonInfo.put("userProgramId", new TableInfo.Column("userProgramId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLessonInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLessonInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLessonInfo = new TableInfo("lesson_info", _columnsLessonInfo, _foreignKeysLessonInfo, _indicesLessonInfo);
        final TableInfo _existingLessonInfo = TableInfo.read(_db, "lesson_info");
        if (!_infoLessonInfo.equals(_existingLessonInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "lesson_info(us.brinonex.elsa.api.content.server.model.LessonInfo).\n"
                  + " Expected:\n" + _infoLessonInfo + "\n"
                  + " Found:\n" + _existingLessonInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsDayData = new HashMap<String, TableInfo.Column>(7);
        _columnsDayData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDayData.put("foreign_key", new TableInfo.Column("foreign_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDayData.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDayData.put("lokalize_id", new TableInfo.Column("lokalize_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDayData.put("active_url", new TableInfo.Column("active_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDayData.put("default_url", new TableInfo.Column("default_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDayData.put("locked_url", new TableInfo.Column("locked_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDayData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDayData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDayData = new TableInfo("day_data", _columnsDayData, _foreignKeysDayData, _indicesDayData);
        final TableInfo _existingDayData = TableInfo.read(_db, "day_data");
        if (!_infoDayData.equals(_existingDayData)) {
          return new RoomOpenHelper.ValidationResult(false, "day_data(us.brinonex.elsa.api.user.server.model.program.DayData).\n"
                  + " Expected:\n" + _infoDayData + "\n"
                  + " Found:\n" + _existingDayData);
        }
        final HashMap<String, TableInfo.Column> _columnsUserStatisticsApiCalledOnce = new HashMap<String, TableInfo.Column>(2);
        _columnsUserStatisticsApiCalledOnce.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserStatisticsApiCalledOnce.put("is_user_statistics_api_calles_atleast_once", new TableInfo.Column("is_user_statistics_api_calles_atleast_once", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserStatisticsApiCalledOnce = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserStatisticsApiCalledOnce = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserStatisticsApiCalledOnce = new TableInfo("user_statistics_api_called_once", _columnsUserStatisticsApiCalledOnce, _foreignKeysUserStatisticsApiCalledOnce, _indicesUserStatisticsApiCalledOnce);
        final TableInfo _existingUserStatisticsApiCalledOnce = TableInfo.read(_db, "user_statistics_api_called_once");
        if (!_infoUserStatisticsApiCalledOnce.equals(_existingUserStatisticsApiCalledOnce)) {
          return new RoomOpenHelper.ValidationResult(false, "user_statistics_api_called_once(us.brinonex.elsa.api.user.server.model.program.UserStatisticsAPICalledOnce).\n"
                  + " Expected:\n" + _infoUserStatisticsApiCalledOnce + "\n"
                  + " Found:\n" + _existingUserStatisticsApiCalledOnce);
        }
        // Reached only when all eight tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // Nothing to restore after migration, since no FTS triggers are rebuilt.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "7cdd6cfc85708eef413cfe1344010cf6", "d9153d286e7fa3213e349b5aadb25726");
    // configuration.name is passed through unchanged. A null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the configuration, so the SQLite implementation can be swapped
    // without touching this class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public ElsaDao dao() {
    // Fast path: once the DAO exists it is returned without taking the lock.
    if (programDao != null) {
      return programDao;
    } else {
      synchronized(this) {
        // Re-checked under the lock so two threads that both saw null on the fast path still
        // create only one ProgramDaoImpl.
        if(programDao == null) {
          programDao = new ProgramDaoImpl(this);
        }
        return programDao;
      }
    }
  }
}
