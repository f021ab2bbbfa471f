package us.brinonex.elsa.learning;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import us.brinonex.elsa.speech.api.model.receiver.Phoneme;
import us.brinonex.elsa.speech.api.model.receiver.WordStressMarker;
import us.brinonex.elsa.learning.model.BulkExistingEntryHolder;
import us.brinonex.elsa.learning.model.BulkNewEntryHolder;
import us.brinonex.elsa.learning.model.FavBulkExistingEntryHolder;
import us.brinonex.elsa.learning.model.FavBulkNewEntryHolder;
import us.brinonex.elsa.learning.model.FavoriteExercise;
import us.brinonex.elsa.learning.model.LearnedExercise;
import us.brinonex.elsa.utils.DateUtils;
import us.brinonex.elsa.utils.StringUtils;

public class LearningDB extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "learningDb";
    private static final String SUMMARY_TABLE = "summary_table";
    private static final String FAVORITES_TABLE = "favorites_table";

    private static final String TIMESTAMP = "timestamp";
    private static final String MODULE_ID = "module_id";
    private static final String LESSON_ID = "lesson_id";
    private static final String EXERCISE_ID = "exercise_id";
    private static final String GAME_TYPE = "game_type";
    private static final String EXERCISE = "exercise";
    private static final String SCORE_TYPE = "score_type";
    private static final String STRESS_MARKERS = "stress_markers";
    private static final String PHONEMES = "phonemes";
    private static final String INITIAL_SCORE = "initial_score";
    private static final String INITIAL_SOUND_PATH = "initial_sound_path";
    private static final String BEST_SCORE = "best_score";
    private static final String BEST_SOUND_PATH = "best_sound_path";
    private static final String USER_SOUND_PATH = "user_sound_path";
    private static final String ELSA_SOUND = "elsa_sound";

    private static final Gson gson = new Gson();

    public LearningDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order here fixes the cursor indexes used in loadSummaries; keep the two in step.
        String createSummaryTable = "CREATE TABLE IF NOT EXISTS " + SUMMARY_TABLE + "(" +
                TIMESTAMP + " DATETIME DEFAULT CURRENT_TIMESTAMP," +
                MODULE_ID + "  VARCHAR(50)," +
                LESSON_ID + " VARCHAR(50)," +
                EXERCISE_ID + " INTEGER NOT NULL," +
                GAME_TYPE + " VARCHAR(50)," +
                EXERCISE + " VARCHAR(100)," +
                ELSA_SOUND + " VARCHAR(50)," +
                SCORE_TYPE + " VARCHAR(100)," +
                STRESS_MARKERS + " VARCHAR(100)," +
                PHONEMES + " VARCHAR(100)," +
                INITIAL_SCORE + " INTEGER NOT NULL," +
                INITIAL_SOUND_PATH + " VARCHAR(100)," +
                BEST_SCORE + " INTEGER NOT NULL," +
                BEST_SOUND_PATH + " VARCHAR(100)" +
                ")";

        db.execSQL(createSummaryTable);

        // Column order here fixes the cursor indexes used in loadFavorites; user_sound_path must
        // stay at index 10.
        String createFavoritesTable = "CREATE TABLE IF NOT EXISTS " + FAVORITES_TABLE + "(" +
                TIMESTAMP + " DATETIME DEFAULT CURRENT_TIMESTAMP," +
                MODULE_ID + "  VARCHAR(50)," +
                LESSON_ID + " VARCHAR(50)," +
                EXERCISE_ID + " INTEGER NOT NULL," +
                GAME_TYPE + " VARCHAR(50)," +
                EXERCISE + " VARCHAR(100)," +
                ELSA_SOUND + " VARCHAR(50)," +
                SCORE_TYPE + " VARCHAR(100)," +
                STRESS_MARKERS + " VARCHAR(100)," +
                PHONEMES + " VARCHAR(100)," +
                USER_SOUND_PATH + " VARCHAR(100)" +
                ")";

        db.execSQL(createFavoritesTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading only re-runs onCreate, whose IF NOT EXISTS makes it a no-op for tables that
        // already exist. Existing tables keep their old columns, so a new column needs an explicit
        // ALTER here.
        if (newVersion > oldVersion) {
            onCreate(db);
        }
    }

    void insertSummary(LearnedExercise le) {
        insertSummaryRow(le, "");
    }

    void insertSummaryBulk(List<BulkNewEntryHolder> bulkList) {
        SQLiteDatabase db = this.getWritableDatabase();
        for (BulkNewEntryHolder h : bulkList) {
            LearnedExercise e = h.getLearnedExercise();
            ContentValues values = new ContentValues();
            // A holder's createdAt wins, so imported rows keep their original time; otherwise the
            // current time is used. loadSummaries sorts on this column as text, so both must use
            // the same format to order correctly.
            values.put(TIMESTAMP, (!StringUtils.isNullOrEmpty(h.getCreatedAt())) ? h.getCreatedAt() : DateUtils.getYMDTFormat(System.currentTimeMillis()));
            values.put(MODULE_ID, e.getModuleId());
            values.put(LESSON_ID, e.getLessonId());
            values.put(EXERCISE_ID, e.getCurriculumExerciseId());
            values.put(GAME_TYPE, e.getGameType());
            values.put(EXERCISE, e.getExercise());
            values.put(ELSA_SOUND, e.getElsaSoundPath());
            values.put(SCORE_TYPE, e.getScoreType());
            // Marker and phoneme lists are stored as JSON text and decoded by
            // parseWordStressMarkers and parsePhonemes on load. A null list is written as the text
            // "null".
            values.put(STRESS_MARKERS, gson.toJson(e.getStressMarkers()));
            values.put(PHONEMES, gson.toJson(e.getPhonemes()));
            values.put(INITIAL_SCORE, e.getInitialScore());
            values.put(INITIAL_SOUND_PATH, e.getInitialSoundPath());
            values.put(BEST_SCORE, e.getBestScore());
            values.put(BEST_SOUND_PATH, e.getBestSoundPath());
            db.insert(SUMMARY_TABLE, null, values);
        }
        // Closing here ends the connection the helper handed out. A later getWritableDatabase call
        // opens a new one.
        db.close();
    }

    void insertFavorite(FavoriteExercise fe) {
        insertFavoriteRow(fe, "");
    }

    void insertFavoriteBulk(List<FavBulkNewEntryHolder> bulkList) {
        SQLiteDatabase db = this.getWritableDatabase();
        for (FavBulkNewEntryHolder h : bulkList) {
            FavoriteExercise e = h.getFavoriteExercise();
            ContentValues values = new ContentValues();
            values.put(TIMESTAMP, (!StringUtils.isNullOrEmpty(h.getCreatedAt())) ? h.getCreatedAt() : DateUtils.getYMDTFormat(System.currentTimeMillis()));
            values.put(MODULE_ID, e.getModuleId());
            values.put(LESSON_ID, e.getLessonId());
            values.put(EXERCISE_ID, e.getCurriculumExerciseId());
            values.put(GAME_TYPE, e.getGameType());
            values.put(EXERCISE, e.getExercise());
            values.put(ELSA_SOUND, e.getElsaSoundPath());
            // Favorites store getStringScore in the score_type column; the summary table stores
            // getScoreType in the same column name.
            values.put(SCORE_TYPE, e.getStringScore());
            values.put(STRESS_MARKERS, gson.toJson(e.getStressMarkers()));
            values.put(PHONEMES, gson.toJson(e.getPhonemes()));
            values.put(USER_SOUND_PATH, e.getUserSoundPath());
            db.insert(FAVORITES_TABLE, null, values);
        }
        db.close();
    }

    void deleteSummary(LearnedExercise le) {
        SQLiteDatabase db = this.getWritableDatabase();
        // All four key values are bound as strings; lesson and exercise ids go through
        // String.valueOf so they compare with the stored values by SQLite affinity.
        db.delete(SUMMARY_TABLE, EXERCISE + " = ? AND " + MODULE_ID + " = ? AND " + LESSON_ID + " = ? AND " + EXERCISE_ID + " = ?",
                new String[]{le.getExercise(), le.getModuleId(), String.valueOf(le.getLessonId()), String.valueOf(le.getCurriculumExerciseId())});
    }

    void updateSummary(LearnedExercise le, int index) {
        updateSummaryRow(le, "", index);
    }

    void updateSummaryBulk(List<BulkExistingEntryHolder> bulkList) {
        SQLiteDatabase db = this.getWritableDatabase();
        for (BulkExistingEntryHolder holder : bulkList) {
            LearnedExercise le = holder.getLearnedExercise();
            ContentValues values = new ContentValues();
            // A non-empty createdAt overrides the current time, so an update can move a row back
            // in time and change its place in the timestamp-descending load order.
            values.put(TIMESTAMP, (!StringUtils.isNullOrEmpty(holder.getCreatedAt())) ? holder.getCreatedAt() : DateUtils.getYMDTFormat(System.currentTimeMillis()));
            values.put(SCORE_TYPE, le.getScoreType());
            values.put(EXERCISE_ID, le.getCurriculumExerciseId());
            values.put(STRESS_MARKERS, gson.toJson(le.getStressMarkers()));
            values.put(PHONEMES, gson.toJson(le.getPhonemes()));
            values.put(INITIAL_SCORE, le.getInitialScore());
            values.put(INITIAL_SOUND_PATH, le.getInitialSoundPath());
            values.put(BEST_SCORE, le.getBestScore());
            values.put(BEST_SOUND_PATH, le.getBestSoundPath());
            values.put(ELSA_SOUND, le.getElsaSoundPath());
            // The row is matched by exercise text, module and lesson, and its exercise_id may
            // equal either the new curriculum id or the holder's older question index. This lets a
            // row stored under the old index be found and rewritten with the new id. If both
            // values match different rows, both are updated.
            db.update(SUMMARY_TABLE, values, EXERCISE + " = ? AND " + MODULE_ID + " = ? AND " + LESSON_ID + " = ? AND (" + EXERCISE_ID + " = ? OR " + EXERCISE_ID + " = ?)",
                    new String[]{le.getExercise(), le.getModuleId(), String.valueOf(le.getLessonId()), String.valueOf(le.getCurriculumExerciseId()), String.valueOf(holder.getExisitngQuestionIndex())});
        }
        db.close();
    }

    void deleteFavorite(FavoriteExercise fe) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(FAVORITES_TABLE, EXERCISE + " = ? AND " + MODULE_ID + " = ? AND " + LESSON_ID + " = ? AND " + EXERCISE_ID + " = ?",
                new String[]{fe.getExercise(), fe.getModuleId(), String.valueOf(fe.getLessonId()), String.valueOf(fe.getCurriculumExerciseId())});
    }

    void updateFavorite(FavoriteExercise fe, int index) {
        updateFavoriteRow(fe, "", index);
    }

    void updateFavoriteBulk(List<FavBulkExistingEntryHolder> bulkList) {
        SQLiteDatabase db = this.getWritableDatabase();
        for (FavBulkExistingEntryHolder holder : bulkList) {
            FavoriteExercise fe = holder.getFavoriteExercise();
            ContentValues values = new ContentValues();
            values.put(TIMESTAMP, (!StringUtils.isNullOrEmpty(holder.getCreatedAt())) ? holder.getCreatedAt() : DateUtils.getYMDTFormat(System.currentTimeMillis()));
            values.put(SCORE_TYPE, fe.getStringScore());
            values.put(STRESS_MARKERS, gson.toJson(fe.getStressMarkers()));
            values.put(EXERCISE_ID, fe.getCurriculumExerciseId());
            values.put(PHONEMES, gson.toJson(fe.getPhonemes()));
            values.put(USER_SOUND_PATH, fe.getUserSoundPath());
            values.put(ELSA_SOUND, fe.getElsaSoundPath());
            db.update(FAVORITES_TABLE, values, EXERCISE + " = ? AND " + MODULE_ID + " = ? AND " + LESSON_ID + " = ? AND (" + EXERCISE_ID + " = ? OR " + EXERCISE_ID + " = ?)",
                    new String[]{fe.getExercise(), fe.getModuleId(), String.valueOf(fe.getLessonId()), String.valueOf(fe.getCurriculumExerciseId()), String.valueOf(holder.getExisitngQuestionIndex())});
        }
        db.close();
    }

    List<LearnedExercise> loadSummaries() {
        List<LearnedExercise> summaryList = new ArrayList<>();

        String selectQuery = "SELECT * FROM " + SUMMARY_TABLE + " ORDER BY " + TIMESTAMP + " DESC";
        // Read-only work uses the writable handle, so the first call creates or upgrades the
        // database the same way the writers do.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                // Columns are read by position, so this order must match the CREATE TABLE order in
                // onCreate: 0 timestamp, 1 module, 2 lesson, 3 exercise id, up to 13 best sound
                // path. Adding or reordering a column shifts every index after it.
                LearnedExercise le = new LearnedExercise(cursor.getString(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        Integer.parseInt(cursor.getString(3)),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(6),
                        cursor.getString(7),
                        parseWordStressMarkers(cursor.getString(8)),
                        parsePhonemes(cursor.getString(9)),
                        Integer.parseInt(cursor.getString(10)),
                        cursor.getString(11),
                        Integer.parseInt(cursor.getString(12)),
                        cursor.getString(13));
                summaryList.add(le);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return summaryList;
    }

    List<FavoriteExercise> loadFavorites() {
        List<FavoriteExercise> favoriteList = new ArrayList<>();

        String selectQery = "SELECT * FROM " + FAVORITES_TABLE + " ORDER BY " + TIMESTAMP + " DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQery, null);

        if (cursor.moveToFirst()) {
            do {
                // Positional read as in loadSummaries; index 10 is user_sound_path, the last
                // column of the favorites table. Reordering columns in onCreate breaks this
                // mapping.
                FavoriteExercise fe = new FavoriteExercise(cursor.getString(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        Integer.parseInt(cursor.getString(3)),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(6),
                        cursor.getString(7),
                        parseWordStressMarkers(cursor.getString(8)),
                        parsePhonemes(cursor.getString(9)),
                        cursor.getString(10));
                favoriteList.add(fe);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return favoriteList;
    }

    /**
     * Returns an empty list when Gson throws. Gson returns null for a null or empty string, so
     * callers can still receive null.
     */
    private List<WordStressMarker> parseWordStressMarkers(String wordStressMarkers) {
        Type listType = new TypeToken<List<WordStressMarker>>() {
        }.getType();
        List<WordStressMarker> markers = new ArrayList<>();
        try {
            markers = new Gson().fromJson(wordStressMarkers, listType);
        } catch (Exception ignored) {
        }

        return markers;
    }

    /**
     * Same fallback as parseWordStressMarkers: empty list on a parse exception, but null can pass
     * through when the stored text is null or empty.
     */
    private List<Phoneme> parsePhonemes(String phonemes) {
        Type listType = new TypeToken<List<Phoneme>>() {
        }.getType();
        List<Phoneme> markers = new ArrayList<>();

        try {
            markers = new Gson().fromJson(phonemes, listType);
        } catch (Exception ignored) {
        }

        return markers;
    }

    private void insertSummaryRow(LearnedExercise le, String timestamp) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // An empty or null timestamp means "now". The public wrappers always pass an empty string,
        // so these rows always get the current time.
        values.put(TIMESTAMP, (StringUtils.isNullOrEmpty(timestamp)) ? DateUtils.getYMDTFormat(System.currentTimeMillis()) : timestamp);
        values.put(MODULE_ID, le.getModuleId());
        values.put(LESSON_ID, le.getLessonId());
        values.put(EXERCISE_ID, le.getCurriculumExerciseId());
        values.put(GAME_TYPE, le.getGameType());
        values.put(EXERCISE, le.getExercise());
        values.put(ELSA_SOUND, le.getElsaSoundPath());
        values.put(SCORE_TYPE, le.getScoreType());
        values.put(STRESS_MARKERS, gson.toJson(le.getStressMarkers()));
        values.put(PHONEMES, gson.toJson(le.getPhonemes()));
        values.put(INITIAL_SCORE, le.getInitialScore());
        values.put(INITIAL_SOUND_PATH, le.getInitialSoundPath());
        values.put(BEST_SCORE, le.getBestScore());
        values.put(BEST_SOUND_PATH, le.getBestSoundPath());
        db.insert(SUMMARY_TABLE, null, values);
        db.close();
    }

    private void insertFavoriteRow(FavoriteExercise fe, String timestamp) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(TIMESTAMP, (StringUtils.isNullOrEmpty(timestamp)) ? DateUtils.getYMDTFormat(System.currentTimeMillis()) : timestamp);
        values.put(MODULE_ID, fe.getModuleId());
        values.put(LESSON_ID, fe.getLessonId());
        values.put(EXERCISE_ID, fe.getCurriculumExerciseId());
        values.put(GAME_TYPE, fe.getGameType());
        values.put(EXERCISE, fe.getExercise());
        values.put(ELSA_SOUND, fe.getElsaSoundPath());
        values.put(SCORE_TYPE, fe.getStringScore());
        values.put(STRESS_MARKERS, gson.toJson(fe.getStressMarkers()));
        values.put(PHONEMES, gson.toJson(fe.getPhonemes()));
        values.put(USER_SOUND_PATH, fe.getUserSoundPath());
        db.insert(FAVORITES_TABLE, null, values);
        db.close();
    }

    /**
     * Only score, marker, phoneme, sound and id columns change; module, lesson, game type and
     * exercise text stay as stored because they form the match key.
     */
    private void updateSummaryRow(LearnedExercise le, String timestamp, int index) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(TIMESTAMP, (StringUtils.isNullOrEmpty(timestamp)) ? DateUtils.getYMDTFormat(System.currentTimeMillis()) : timestamp);
        values.put(SCORE_TYPE, le.getScoreType());
        values.put(EXERCISE_ID, le.getCurriculumExerciseId());
        values.put(STRESS_MARKERS, gson.toJson(le.getStressMarkers()));
        values.put(PHONEMES, gson.toJson(le.getPhonemes()));
        values.put(INITIAL_SCORE, le.getInitialScore());
        values.put(INITIAL_SOUND_PATH, le.getInitialSoundPath());
        values.put(BEST_SCORE, le.getBestScore());
        values.put(BEST_SOUND_PATH, le.getBestSoundPath());
        values.put(ELSA_SOUND, le.getElsaSoundPath());
        // Same two-way match on exercise_id as the bulk update: the current curriculum id or the
        // passed index. Passing an index that equals another row's id updates that row too.
        db.update(SUMMARY_TABLE, values, EXERCISE + " = ? AND " + MODULE_ID + " = ? AND " + LESSON_ID + " = ? AND (" + EXERCISE_ID + " = ? OR " + EXERCISE_ID + " = ?)",
                new String[]{le.getExercise(), le.getModuleId(), String.valueOf(le.getLessonId()), String.valueOf(le.getCurriculumExerciseId()), String.valueOf(index)});
    }

    private void updateFavoriteRow(FavoriteExercise fe, String timestamp, int index) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(TIMESTAMP, (StringUtils.isNullOrEmpty(timestamp)) ? DateUtils.getYMDTFormat(System.currentTimeMillis()) : timestamp);
        values.put(SCORE_TYPE, fe.getStringScore());
        values.put(STRESS_MARKERS, gson.toJson(fe.getStressMarkers()));
        values.put(EXERCISE_ID, fe.getCurriculumExerciseId());
        values.put(PHONEMES, gson.toJson(fe.getPhonemes()));
        values.put(USER_SOUND_PATH, fe.getUserSoundPath());
        values.put(ELSA_SOUND, fe.getElsaSoundPath());
        db.update(FAVORITES_TABLE, values, EXERCISE + " = ? AND " + MODULE_ID + " = ? AND " + LESSON_ID + " = ? AND (" + EXERCISE_ID + " = ? OR " + EXERCISE_ID + " = ?)",
                new String[]{fe.getExercise(), fe.getModuleId(), String.valueOf(fe.getLessonId()), String.valueOf(fe.getCurriculumExerciseId()), String.valueOf(index)});
    }

    /**
     * Removes every row from both tables but keeps the schema, so later inserts need no
     * re-creation.
     */
    void clearAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(SUMMARY_TABLE, null, null);
        db.delete(FAVORITES_TABLE, null, null);
    }

}
