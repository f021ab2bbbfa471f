package us.brinonex.elsa.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import us.brinonex.elsa.api.content.server.model.LessonInfo
import us.brinonex.elsa.api.user.server.model.program.DayData
import us.brinonex.elsa.api.user.server.model.program.LessonsCompleted
import us.brinonex.elsa.api.user.server.model.program.Program
import us.brinonex.elsa.api.user.server.model.program.ProgramSkill
import us.brinonex.elsa.api.user.server.model.program.SubModuleProgram
import us.brinonex.elsa.api.user.server.model.program.UserProgram
import us.brinonex.elsa.api.user.server.model.program.UserStatisticsAPICalledOnce

/**
 * Any change to these entities' columns needs a higher version number, or Room fails on open with
 * a schema mismatch. exportSchema is false, so no schema JSON is written for comparing versions.
 */
@Database(
        entities = [
            UserProgram::class,
            LessonsCompleted::class,
            Program::class,
            ProgramSkill::class,
            SubModuleProgram::class,
            LessonInfo::class,
            DayData::class,
            UserStatisticsAPICalledOnce::class
        ],
        version = 12,
        exportSchema = false
)

/**
 * Registered at database level, so these converters apply to every entity and DAO here.
 */
@TypeConverters(ElsaTypeConverters::class)
abstract class ElsaRoomDatabase : RoomDatabase() {

    abstract fun dao(): ElsaDao


    companion object {


        /**
         * Volatile makes a write to INSTANCE visible to other threads. Every read here still
         * happens inside the synchronized block.
         */
        @Volatile
        private var INSTANCE: ElsaRoomDatabase? = null

        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // After a migration Room checks each table against its entity, so names, types,
                // nullability and primary key must match exactly.
                database.execSQL("CREATE TABLE `day_data` (`id` INTEGER NOT NULL, `foreign_key` TEXT, `title` TEXT, `lokalize_id` TEXT, `active_url` TEXT, `default_url` TEXT, `locked_url` TEXT, PRIMARY KEY(`id`))")
            }
        }

        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE `lesson_completed` ADD COLUMN 'time_spent' INTEGER NOT NULL DEFAULT 0PRIMARY KEY(`id`))")
                database.execSQL("ALTER TABLE `program` ADD COLUMN 'bg_image_link' TEXT NOT NULL DEFAULT ''PRIMARY KEY(`id`))")
                database.execSQL("ALTER TABLE `user_program` ADD COLUMN 'program_name' TEXT NOT NULL DEFAULT ''PRIMARY KEY(`id`))")
                database.execSQL("ALTER TABLE `user_program` ADD COLUMN 'program_skill_1_name' TEXT NOT NULL DEFAULT ''PRIMARY KEY(`id`))")
                database.execSQL("ALTER TABLE `user_program` ADD COLUMN 'program_skill_2_name' TEXT NOT NULL DEFAULT ''PRIMARY KEY(`id`))")
                database.execSQL("ALTER TABLE `user_program` ADD COLUMN 'mini_assessment_score' INTEGER NOT NULL DEFAULT 0PRIMARY KEY(`id`))")
                database.execSQL("ALTER TABLE `user_program` ADD COLUMN 'total_lessons' INTEGER NOT NULL DEFAULT 0PRIMARY KEY(`id`))")

            }
        }

        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // RENAME COLUMN needs SQLite 3.25 or newer. Older SQLite rejects this statement.
                database.execSQL("ALTER TABLE `lessons_completed` RENAME COLUMN time_spent TO seconds_spent")
            }
        }

        fun getDatabase(context: Context): ElsaRoomDatabase {
            // Locking on the companion means concurrent first calls build only one database. Later
            // calls reuse the stored instance.
            synchronized(this) {
                var instance = INSTANCE
                if (instance == null) {
                    // The application context keeps the singleton from holding on to an Activity.
                    // If a version change has no migration path, destructive fallback drops and
                    // recreates all tables, losing local data.
                    instance = Room.databaseBuilder(
                            context.applicationContext,
                            ElsaRoomDatabase::class.java
                            , "elsa_room_database")
                            .fallbackToDestructiveMigration()
                            .build()
                    INSTANCE = instance
                }
                return instance
            }
        }
    }
}
