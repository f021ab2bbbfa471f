package com.syvinor.shake.internal

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.Looper
import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.syvinor.shake.internal.data.db.models.DbChatMessage
import com.syvinor.shake.internal.data.db.models.DbChatParticipant
import com.syvinor.shake.internal.data.db.models.DbTicket
import com.syvinor.shake.internal.data.db.models.DbUser
import com.syvinor.shake.internal.data.db.models.activityHistory.DbActivityHistoryEvent
import com.syvinor.shake.internal.domain.models.ActivityHistoryEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ShakeDatabase(context: Context?, private val dbObservables: DbObservables) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION), ShakeDao {

    companion object {
        private const val DATABASE_VERSION = 14
        private const val DATABASE_NAME = "shake"
    }

    /**
     * Null fields are written out as JSON nulls, so the stored activity data and metadata keep
     * every key.
     */
    private val gson: Gson = GsonBuilder().serializeNulls().create()

    /**
     * This only logs when called on the main thread. It never throws and never blocks the call.
     */
    private fun checkNotMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Logger.log("Calling database on main thread!")
        }
    }

    override fun onConfigure(db: SQLiteDatabase) {
        super.onConfigure(db)
        // With write-ahead logging, readers on the Flow collectors can run while another thread is
        // writing.
        db.enableWriteAheadLogging()
    }

    /**
     * Fresh installs get the current schema directly. The legacy event tables that upgrades 2–9
     * create and that upgrade 14 drops are never created here.
     */
    override fun onCreate(db: SQLiteDatabase) {
        try {
            createTicketsTable(db)
            createUsersTable(db)
            createBrandingTable(db)
            createChatMessagesTable(db)
            createChatParticipantsTable(db)
            createActivityHistoryTable(db)
        } catch (e: Exception) {
            Logger.log("Failed to create database.", e)
        }
    }

    /**
     * Steps run in ascending order. Each step checks only oldVersion, so a database at version N
     * runs every step above N, one after another. Any exception stops the remaining steps. It is
     * logged and rethrown, so the upgrade rolls back and the version number does not advance.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        try {
            upgradeTo2(db, oldVersion)
            upgradeTo3(db, oldVersion)
            upgradeTo4(db, oldVersion)
            upgradeTo5(db, oldVersion)
            upgradeTo6(db, oldVersion)
            upgradeTo7(db, oldVersion)
            upgradeTo8(db, oldVersion)
            upgradeTo9(db, oldVersion)
            upgradeTo10(db, oldVersion)
            upgradeTo11(db, oldVersion)
            upgradeTo12(db, oldVersion)
            upgradeTo13(db, oldVersion)
            upgradeTo14(db, oldVersion)
        } catch (e: Exception) {
            Logger.log("Failed to upgrade database.", e)
            throw e
        }
    }

    private fun upgradeTo2(db: SQLiteDatabase, oldVersion: Int) {
        if (oldVersion < 2) {
            createNetworkRequestsTable(db)
        }
    }

    private fun upgradeTo3(db: SQLiteDatabase, oldVersion: Int) {
        if (oldVersion < 3) {
            createViewControllerHistoryTable(db)
        }
    }

    private fun upgradeTo4(db: SQLiteDatabase, oldVersion: Int) {
        if (oldVersion < 4) {
            recreateTouchEventsTable(db)
        }
    }

    private fun upgradeTo5(db: SQLiteDatabase, oldVersion: Int) {
        if (oldVersion < 5) {
            createSystemEventsTable(db)
        }
    }

    private fun upgradeTo6(db: SQLiteDatabase, oldVersion: Int) {
        if (oldVersion < 6) {
            createLogEventsTable(db)
        }
    }

    private fun upgradeTo7(db: SQLiteDatabase, oldVersion: Int) {
        if (oldVersion < 7) {
            createNotificationEventsTable(db)
        }
    }

    private fun upgradeTo8(db: SQLiteDatabase, oldVersion: Int) {
        if (oldVersion < 8) {
            recreateTouchEventsTable(db)
        }
    }

    private fun upgradeTo9(db: SQLiteDatabase, oldVersion: Int) {
        if (oldVersion < 9) {
            createConsoleLogEventsTable(db)
        }
    }

    private fun upgradeTo10(db: SQLiteDatabase, oldVersion: Int) {
        if (oldVersion < 10) {
            createTicketsTable(db)
            createUsersTable(db)
        }
    }

    private fun upgradeTo11(db: SQLiteDatabase, oldVersion: Int) {
        if (oldVersion < 11) {
            createBrandingTable(db)
            // The tickets table rebuilt here lacks last_activity and synced_read. Upgrade 12 drops
            // it again and creates the full schema, so 12 must stay after 11.
            recreateTicketsTable(db)
        }
    }

    private fun upgradeTo12(db: SQLiteDatabase, oldVersion: Int) {
        if (oldVersion < 12) {
            // Dropping the table discards every stored ticket. The new table comes from
            // createTicketsTable, with the last_activity and synced_read columns.
            db.execSQL("DROP TABLE tickets")

            createChatMessagesTable(db)
            createChatParticipantsTable(db)
            createTicketsTable(db)
        }
    }

    private fun upgradeTo13(db: SQLiteDatabase, oldVersion: Int) {
        // Below version 12, upgrade 12 already creates chat_messages with the read column.
        if (oldVersion == 12) {
            // Rows that already exist get read = 1, so messages stored before this version count
            // as read.
            db.execSQL("ALTER TABLE chat_messages ADD COLUMN read INTEGER DEFAULT 1")
        }
    }

    private fun upgradeTo14(db: SQLiteDatabase, oldVersion: Int) {
        if (oldVersion < 14) {
            // Plain DROP TABLE fails if a table does not exist. Every one of these tables was
            // created by upgrades 2–9, so oldVersion < 14 reaching here relies on those having
            // run.
            db.execSQL("DROP TABLE touch_events")
            db.execSQL("DROP TABLE network_requests")
            db.execSQL("DROP TABLE view_controller_history_events")
            db.execSQL("DROP TABLE system_events")
            db.execSQL("DROP TABLE log_events")
            db.execSQL("DROP TABLE console_log_events")
            db.execSQL("DROP TABLE notification_events")
            // Uses IF NOT EXISTS, so running it after onCreate already made the table does no
            // harm.
            createActivityHistoryTable(db)
        }
    }

    /**
     * Rows with an existing id are replaced whole. Columns not set here are reset to their
     * defaults. Empty input returns before opening the database and before any change signal.
     */
    override fun insertAll(tickets: List<DbTicket>) {
        if (tickets.isEmpty()) {
            return
        }

        checkNotMainThread()

        var db: SQLiteDatabase? = null
        try {
            db = this.writableDatabase
            db.beginTransaction()
            for (ticket in tickets) {
                val values = ContentValues()
                values.put("id", ticket.id)
                values.put("screenshot", ticket.screenshot)
                values.put("time", ticket.time)
                values.put("title", ticket.title)
                values.put("type", ticket.type)
                values.put("last_activity", ticket.lastActivity)
                values.put("synced_read", ticket.syncedRead)

                db.insertWithOnConflict(
                    "tickets",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE
                )
            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            Logger.log("Failed to insert tickets.", e)
            return
        } finally {
            endTransactionSafely(db)
        }
        // The change signal follows the commit, so a collector that reads right away sees it.
        ToggleUtils.toggle(dbObservables.ticketsChanged())
    }

    override fun getAllEvents(): List<DbTicket> {
        checkNotMainThread()

        val events = mutableListOf<DbTicket>()
        try {
            // The ordering sorts by string value, because last_activity is stored as TEXT.
            val db = this.writableDatabase
            val cursor =
                db.query(
                    "tickets",
                    null,
                    null,
                    null,
                    null,
                    null,
                    "last_activity DESC"
                )
            cursor.use {
                while (it != null && it.moveToNext()) {
                    val id = it.getString(it.getColumnIndex("id"))
                    val screenshot = it.getString(it.getColumnIndex("screenshot"))
                    val time = it.getString(it.getColumnIndex("time"))
                    val title = it.getString(it.getColumnIndex("title"))
                    val type = it.getString(it.getColumnIndex("type"))
                    val lastActivity = it.getString(it.getColumnIndex("last_activity"))
                    val syncedRead = it.getInt(it.getColumnIndex("synced_read"))

                    val event = DbTicket()
                    event.id = id
                    event.screenshot = screenshot
                    event.time = time
                    event.title = title
                    event.type = type
                    event.lastActivity = lastActivity
                    event.syncedRead = syncedRead

                    events.add(event)
                }
            }
        } catch (e: Exception) {
            Logger.log("Failed to get tickets.", e)
        }

        return events
    }

    /**
     * Despite the name, no ticket is deleted. Every chat message of the ticket is marked read = 1,
     * and listeners of chat messages, not of tickets, are notified.
     */
    override fun deleteTicket(ticketId: String) {
        checkNotMainThread()

        try {
            val values = ContentValues()
            values.put("read", 1)

            val db = this.writableDatabase
            db.update(
                "chat_messages",
                values,
                "ticket_id = ?",
                arrayOf(ticketId)
            )

            ToggleUtils.toggle(dbObservables.chatMessagesChanged())
        } catch (e: Exception) {
            Logger.log("Failed to update chat message read.", e)
        }
    }

    override fun updateAttribute(ticketId: String, lastActivity: String) {
        checkNotMainThread()

        try {
            val values = ContentValues()
            values.put("last_activity", lastActivity)

            val db = this.writableDatabase
            db.update(
                "tickets",
                values,
                "id = ?",
                arrayOf(ticketId)
            )

            ToggleUtils.toggle(dbObservables.ticketsChanged())
        } catch (e: Exception) {
            Logger.log("Failed to update ticket last activity.", e)
        }
    }

    override fun updateFlag(ticketId: String, syncedRead: Boolean) {
        checkNotMainThread()

        try {
            val values = ContentValues()
            // A Boolean put into ContentValues is stored by SQLite as 1 or 0. getPendingChats
            // matches on "0".
            values.put("synced_read", syncedRead)

            val db = this.writableDatabase
            db.update(
                "tickets",
                values,
                "id = ?",
                arrayOf(ticketId)
            )

            ToggleUtils.toggle(dbObservables.ticketsChanged())
        } catch (e: Exception) {
            Logger.log("Failed to update ticket read synced.", e)
        }
    }

    override fun getPendingChats(): List<DbTicket> {
        checkNotMainThread()

        val chats = mutableListOf<DbTicket>()
        try {
            val db = this.writableDatabase
            val cursor =
                db.query(
                    "tickets",
                    null,
                    "synced_read = ?",
                    arrayOf("0"),
                    null,
                    null,
                    "time DESC"
                )

            cursor.use {
                while (it != null && it.moveToNext()) {
                    val id = it.getString(it.getColumnIndex("id"))
                    val screenshot = it.getString(it.getColumnIndex("screenshot"))
                    val time = it.getString(it.getColumnIndex("time"))
                    val title = it.getString(it.getColumnIndex("title"))
                    val type = it.getString(it.getColumnIndex("type"))
                    val lastActivity = it.getString(it.getColumnIndex("last_activity"))
                    val syncedRead = it.getInt(it.getColumnIndex("synced_read"))

                    val ticket = DbTicket()
                    ticket.id = id
                    ticket.screenshot = screenshot
                    ticket.time = time
                    ticket.title = title
                    ticket.type = type
                    ticket.lastActivity = lastActivity
                    ticket.syncedRead = syncedRead

                    chats.add(ticket)
                }
            }
        } catch (e: Exception) {
            Logger.log("Failed to get unsynced tickets.", e)
        }

        return chats
    }

    /**
     * Unlike the other writers, this one runs no main-thread check.
     */
    override fun clearTickets() {
        try {
            val db = writableDatabase
            db.delete("tickets", null, null)
            ToggleUtils.toggle(dbObservables.ticketsChanged())
        } catch (e: Exception) {
            Logger.log("Failed to clear tickets.", e)
        }
    }

    override fun insertUser(user: DbUser) {
        try {
            val values = ContentValues()
            values.put("id", user.id)
            values.put("user_id", user.userId)
            values.put("end_user_id", user.endUserId)
            values.put(
                "metadata",
                com.syvinor.shake.internal.utils.DBUtils.serializeMetadata(
                    gson,
                    user.metadata
                )
            )
            // Stored as 1 or 0. getUser treats only 1 as synced.
            values.put("synced", if (user.isSynced) 1 else 0)

            val db = writableDatabase
            db.insertWithOnConflict("users", null, values, SQLiteDatabase.CONFLICT_REPLACE)

            ToggleUtils.toggle(dbObservables.userChanged())
        } catch (e: Exception) {
            Logger.log("Failed to insert user.", e)
        }
    }

    /**
     * Only the first row is read, and the query has no ordering. A table holding several users
     * returns whichever row SQLite yields first.
     */
    override fun getUser(): DbUser? {
        try {
            val db = writableDatabase
            val cursor = db.query("users", null, null, null, null, null, null)
            cursor.use {
                // Returns null both when there is no row and when a read fails.
                if (it != null && it.moveToNext()) {
                    val id = it.getInt(it.getColumnIndex("id"))
                    val userId = it.getString(it.getColumnIndex("user_id"))
                    val endUserId = it.getString(it.getColumnIndex("end_user_id"))
                    val metadata = com.syvinor.shake.internal.utils.DBUtils.parseMetadata(
                        gson,
                        it.getString(it.getColumnIndex("metadata"))
                    )
                    val synced = it.getInt(it.getColumnIndex("synced")) == 1

                    val user = com.syvinor.shake.internal.data.db.models.DbUser()
                    user.id = id
                    user.userId = userId
                    user.endUserId = endUserId
                    user.metadata = metadata
                    user.isSynced = synced

                    return user
                }
            }
        } catch (e: Exception) {
            Logger.log("Failed to get user.", e)
        }
        return null
    }

    override fun clearUser() {
        try {
            val db = writableDatabase
            db.delete("users", null, null)
            ToggleUtils.toggle(dbObservables.userChanged())
        } catch (e: Exception) {
            Logger.log("Failed to delete user.", e)
        }
    }

    /**
     * Every change signal reloads all tickets, not only unread ones. The Boolean value from the
     * source is ignored.
     */
    override fun observeUnread(): Flow<List<DbTicket>> {
        return TicketsFlow(dbObservables.ticketsChanged(), this)
    }

    override fun observeChat(ticketId: String): Flow<DbTicket?> {
        return TicketFlow(dbObservables.ticketsChanged(), this, ticketId)
    }

    override fun getTicket(ticketId: String): DbTicket? {
        try {
            val db = writableDatabase
            val cursor = db.query("tickets", null, "id = ?", arrayOf(ticketId), null, null, null)
            cursor.use {
                if (it != null && it.moveToNext()) {
                    val id = it.getString(it.getColumnIndex("id"))
                    val screenshot = it.getString(it.getColumnIndex("screenshot"))
                    val time = it.getString(it.getColumnIndex("time"))
                    val title = it.getString(it.getColumnIndex("title"))
                    val type = it.getString(it.getColumnIndex("type"))
                    val lastActivity = it.getString(it.getColumnIndex("last_activity"))
                    val syncedRead = it.getInt(it.getColumnIndex("synced_read"))

                    val event = DbTicket()
                    event.id = id
                    event.screenshot = screenshot
                    event.time = time
                    event.title = title
                    event.type = type
                    event.lastActivity = lastActivity
                    event.syncedRead = syncedRead

                    return event
                }
            }
        } catch (e: Exception) {
            Logger.log("Failed to get ticket.", e)
        }
        return null
    }

    /**
     * Despite the name, this reads the chat_participants table.
     */
    override fun getTickets(): List<DbChatParticipant> {
        checkNotMainThread()

        val participants = mutableListOf<DbChatParticipant>()
        try {
            val db = this.writableDatabase
            val cursor =
                db.query(
                    "chat_participants",
                    null,
                    null,
                    null,
                    null,
                    null,
                    null
                )
            cursor.use {
                while (it != null && it.moveToNext()) {
                    val id = it.getString(it.getColumnIndex("id"))
                    val name = it.getString(it.getColumnIndex("name"))
                    val role = it.getString(it.getColumnIndex("role"))

                    val participant = DbChatParticipant()
                    participant.id = id
                    participant.name = name
                    participant.role = role

                    participants.add(participant)
                }
            }
        } catch (e: Exception) {
            Logger.log("Failed to get chat participants.", e)
        }

        return participants
    }

    override fun observeTickets(): Flow<List<DbChatParticipant>> {
        return ChatParticipantsFlow(dbObservables.chatParticipantsChanged(), this)
    }

    /**
     * Participants are upserted by id inside one transaction. Empty input does nothing and sends
     * no signal.
     */
    override fun insertTickets(chatParticipants: List<DbChatParticipant>) {
        if (chatParticipants.isEmpty()) {
            return
        }

        checkNotMainThread()

        var db: SQLiteDatabase? = null
        try {
            db = this.writableDatabase
            db.beginTransaction()
            for (chatParticipant in chatParticipants) {
                val values = ContentValues()
                values.put("id", chatParticipant.id)
                values.put("name", chatParticipant.name)
                values.put("role", chatParticipant.role)

                db.insertWithOnConflict(
                    "chat_participants",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE
                )
            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            Logger.log("Failed to insert chat participants.", e)
            return
        } finally {
            endTransactionSafely(db)
        }
        ToggleUtils.toggle(dbObservables.chatParticipantsChanged())
    }

    override fun clearChats() {
        try {
            val db = writableDatabase
            db.delete("chat_participants", null, null)
            ToggleUtils.toggle(dbObservables.chatParticipantsChanged())
        } catch (e: Exception) {
            Logger.log("Failed to clear chat participants.", e)
        }
    }

    override fun insertChatMessage(chatMessage: DbChatMessage) {
        try {
            val values = ContentValues()
            values.put("id", chatMessage.id)
            values.put("body", chatMessage.body)
            values.put("synced", chatMessage.synced)
            values.put("failed", chatMessage.failed)
            values.put("read", chatMessage.read)
            values.put("ticket_id", chatMessage.ticketId)
            values.put("timestamp", chatMessage.timestamp)
            values.put("sender_id", chatMessage.senderId)

            val db = writableDatabase
            db.insertWithOnConflict(
                "chat_messages",
                null,
                values,
                SQLiteDatabase.CONFLICT_REPLACE
            )

            ToggleUtils.toggle(dbObservables.chatMessagesChanged())
        } catch (e: Exception) {
            Logger.log("Failed to insert chat message.", e)
        }
    }

    /**
     * Despite the name, nothing is deleted. Every message is upserted by id, in one transaction.
     */
    override fun deleteChatMessages(chatMessages: List<DbChatMessage>) {
        if (chatMessages.isEmpty()) {
            return
        }

        checkNotMainThread()

        var db: SQLiteDatabase? = null
        try {
            db = this.writableDatabase
            db.beginTransaction()

            for (chatMessage in chatMessages) {

                val values = ContentValues()
                values.put("id", chatMessage.id)
                values.put("body", chatMessage.body)
                values.put("synced", chatMessage.synced)
                values.put("failed", chatMessage.failed)
                values.put("read", chatMessage.read)
                values.put("ticket_id", chatMessage.ticketId)
                values.put("timestamp", chatMessage.timestamp)
                values.put("sender_id", chatMessage.senderId)

                db.insertWithOnConflict(
                    "chat_messages",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE
                )
            }

            db.setTransactionSuccessful()
        } catch (e: Exception) {
            Logger.log("Failed to insert chat messages.", e)
            return
        } finally {
            endTransactionSafely(db)
        }
        ToggleUtils.toggle(dbObservables.chatMessagesChanged())
    }

    /**
     * Only chat_messages is cleared. Tickets, users and participants are left as they are.
     */
    override fun clearAll() {
        try {
            val db = writableDatabase
            db.delete("chat_messages", null, null)

            ToggleUtils.toggle(dbObservables.chatMessagesChanged())
        } catch (e: Exception) {
            Logger.log("Failed to clear chat messages.", e)
        }
    }

    /**
     * The delete and the insert share one transaction, so observers never see the message missing.
     * If newMessage.id equals messageIdToDelete, the row is simply replaced.
     */
    override fun updateChatMessage(messageIdToDelete: String, newMessage: DbChatMessage) {
        checkNotMainThread()

        var db: SQLiteDatabase? = null
        try {
            db = this.writableDatabase
            db.beginTransaction()

            db.delete("chat_messages", "id = ?", arrayOf(messageIdToDelete))

            val values = ContentValues()
            values.put("id", newMessage.id)
            values.put("body", newMessage.body)
            values.put("synced", newMessage.synced)
            values.put("failed", newMessage.failed)
            values.put("read", newMessage.read)
            values.put("ticket_id", newMessage.ticketId)
            values.put("timestamp", newMessage.timestamp)
            values.put("sender_id", newMessage.senderId)

            // writableDatabase returns the same open connection as db, so this insert joins the
            // transaction started above.
            writableDatabase.insertWithOnConflict(
                "chat_messages",
                null,
                values,
                SQLiteDatabase.CONFLICT_REPLACE
            )

            db.setTransactionSuccessful()
        } catch (e: Exception) {
            Logger.log("Failed to insert console log events.", e)
            return
        } finally {
            endTransactionSafely(db)
        }
        ToggleUtils.toggle(dbObservables.chatMessagesChanged())
    }

    /**
     * Despite the name, this observes all chat messages, not the user.
     */
    override fun observeUser(): Flow<List<DbChatMessage>> {
        return ChatMessagesFlow(dbObservables.chatMessagesChanged(), this)
    }

    /**
     * Despite the name, this observes the user row.
     */
    override fun observeChats(): Flow<DbUser?> {
        return UserFlow(dbObservables.userChanged(), this)
    }

    override fun getMessages(ticketId: String): List<DbChatMessage> {
        checkNotMainThread()

        val messages = mutableListOf<DbChatMessage>()
        try {
            val db = this.writableDatabase
            // Timestamps are TEXT, so "ASC" orders them as strings.
            val cursor =
                db.query(
                    "chat_messages",
                    null,
                    "ticket_id = ?",
                    arrayOf(ticketId),
                    null,
                    null,
                    "timestamp ASC"
                )

            cursor.use {
                while (it != null && it.moveToNext()) {
                    val id = it.getString(it.getColumnIndex("id"))
                    val body = it.getString(it.getColumnIndex("body"))
                    val synced = it.getInt(it.getColumnIndex("synced"))
                    val failed = it.getInt(it.getColumnIndex("failed"))
                    val read = it.getInt(it.getColumnIndex("read"))
                    val ticketIdRes = it.getString(it.getColumnIndex("ticket_id"))
                    val timestamp = it.getString(it.getColumnIndex("timestamp"))
                    val senderId = it.getString(it.getColumnIndex("sender_id"))

                    val message = DbChatMessage()
                    message.id = id
                    message.body = body
                    message.synced = synced
                    message.failed = failed
                    message.read = read
                    message.ticketId = ticketIdRes
                    message.timestamp = timestamp
                    message.senderId = senderId

                    messages.add(message)
                }
            }
        } catch (e: Exception) {
            Logger.log("Failed to get chat messages.", e)
        }

        return messages
    }

    fun getChatMessages(): List<DbChatMessage> {
        checkNotMainThread()

        val messages = mutableListOf<DbChatMessage>()
        try {
            val db = this.writableDatabase
            val cursor =
                db.query(
                    "chat_messages",
                    null,
                    null,
                    null,
                    null,
                    null,
                    "timestamp ASC"
                )

            cursor.use {
                while (it != null && it.moveToNext()) {
                    val id = it.getString(it.getColumnIndex("id"))
                    val body = it.getString(it.getColumnIndex("body"))
                    val synced = it.getInt(it.getColumnIndex("synced"))
                    val failed = it.getInt(it.getColumnIndex("failed"))
                    val read = it.getInt(it.getColumnIndex("read"))
                    val ticketId = it.getString(it.getColumnIndex("ticket_id"))
                    val timestamp = it.getString(it.getColumnIndex("timestamp"))
                    val senderId = it.getString(it.getColumnIndex("sender_id"))

                    val message = DbChatMessage()
                    message.id = id
                    message.body = body
                    message.synced = synced
                    message.failed = failed
                    message.read = read
                    message.ticketId = ticketId
                    message.timestamp = timestamp
                    message.senderId = senderId

                    messages.add(message)
                }
            }
        } catch (e: Exception) {
            Logger.log("Failed to get chat messages.", e)
        }

        return messages
    }

    override fun getChatMessage(messageId: String): DbChatMessage? {
        try {
            val db = writableDatabase
            val cursor = db.query(
                "chat_messages",
                null,
                "id = ?",
                arrayOf(messageId),
                null,
                null,
                null
            )
            cursor.use {
                if (it != null && it.moveToNext()) {
                    val id = it.getString(it.getColumnIndex("id"))
                    val body = it.getString(it.getColumnIndex("body"))
                    val synced = it.getInt(it.getColumnIndex("synced"))
                    val failed = it.getInt(it.getColumnIndex("failed"))
                    val read = it.getInt(it.getColumnIndex("read"))
                    val ticketId = it.getString(it.getColumnIndex("ticket_id"))
                    val timestamp = it.getString(it.getColumnIndex("timestamp"))
                    val senderId = it.getString(it.getColumnIndex("sender_id"))

                    val message = DbChatMessage()
                    message.id = id
                    message.body = body
                    message.synced = synced
                    message.failed = failed
                    message.read = read
                    message.ticketId = ticketId
                    message.timestamp = timestamp
                    message.senderId = senderId

                    return message
                }
            }
        } catch (e: Exception) {
            Logger.log("Failed to get chat message.", e)
        }
        return null
    }

    /**
     * The event is serialized whole into data. The type column holds the enum's toString, so
     * renaming an enum constant changes the stored values.
     */
    override fun insertActivityEvent(activityHistoryEvent: ActivityHistoryEvent) {
        checkNotMainThread()

        // Trimming orders rows by timestamp, and the table declares timestamp NOT NULL. Events
        // without one are dropped here and are never stored.
        if (activityHistoryEvent.timestamp.isNullOrEmpty()) {
            return
        }

        try {
            val values = ContentValues()
            values.put("data", gson.toJson(activityHistoryEvent))
            values.put("timestamp", activityHistoryEvent.timestamp)
            values.put("type", activityHistoryEvent.activityHistoryEventType.toString())

            val db = writableDatabase
            // A plain insert with an AUTOINCREMENT id, so duplicate events are kept as separate
            // rows.
            db.insert("activity_history", null, values)

            // This runs after every single insert, so the table is held to at most 1000 distinct
            // timestamps and about 4 MiB of data. It also means each insert pays for two DELETE
            // statements plus size queries.
            trimActivityHistory()
        } catch (e: Exception) {
            Logger.log("Failed to insert a touch event.", e)
        }
    }

    override fun getActivityHistory(): List<DbActivityHistoryEvent> {
        checkNotMainThread()

        val events = mutableListOf<DbActivityHistoryEvent>()
        try {
            val db = writableDatabase
            // No ORDER BY is given, so rows come back in whatever order SQLite returns them.
            val cursor = db.query(
                "activity_history",
                null,
                null,
                null,
                null,
                null,
                null
            )

            cursor.use {
                while (it != null && it.moveToNext()) {
                    val event = DbActivityHistoryEvent()
                    event.id = it.getInt(it.getColumnIndex("id"))
                    event.data = it.getString(it.getColumnIndex("data"))
                    event.type = it.getString(it.getColumnIndex("type"))
                    event.timestamp = it.getString(it.getColumnIndex("timestamp"))
                    events.add(event)
                }
            }
        } catch (e: Exception) {
            Logger.log("Failed to get activity history events.", e)
        }
        return events
    }

    private fun trimActivityHistory() {
        val db = writableDatabase
        try {
            // Delete all events except the last 1000
            db.execSQL(
                """
            DELETE FROM activity_history
            WHERE timestamp NOT IN (
                SELECT timestamp
                FROM activity_history
                ORDER BY timestamp DESC
                LIMIT 1000
            )
        """
            )

            // Continue deleting the oldest events until the size is manageable
            db.beginTransaction()
            // Because trimming runs inside a transaction, the size query below sees the rows that
            // are deleted in each pass. If the transaction fails, endTransaction in the finally
            // rolls back this whole size-trimming pass, but the count-based DELETE above stays
            // committed.
            try {
                var databaseSize = getActivityHistorySize()
                // The cap is 4 MiB, that is 1024 * 1024 * 4 = 4,194,304 characters summed over
                // LENGTH(data). Each pass removes the rows with the oldest timestamp, then
                // measures again. When the table is empty, the SUM is NULL, getLong reads 0 and
                // the loop stops.
                while (databaseSize > 1024 * 1024 * 4) {
                    // The subquery picks a single timestamp, and every row that carries it is
                    // deleted. So one pass can remove several rows.
                    db.execSQL(
                        """
                DELETE FROM activity_history
                WHERE timestamp IN (
                    SELECT timestamp
                    FROM activity_history
                    ORDER BY timestamp ASC
                    LIMIT 1
                )
            """
                    )
                    databaseSize = getActivityHistorySize()
                }
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } catch (e: Exception) {
            Log.w("DB", "Failed to trim activity history", e)
        }
    }

    private fun getActivityHistorySize(): Long {
        val db = readableDatabase
        val query = """
        SELECT SUM(LENGTH(data))
        FROM activity_history
        """
        val cursor = db.rawQuery(query, null)
        // SUM over zero rows yields NULL. Cursor.getLong reads that as 0, so an empty table gives
        // a size of 0.
        val size = if (cursor.moveToFirst()) cursor.getLong(0) else 0L // Get the sum of data sizes
        cursor.close()
        return size
    }

    /**
     * Each signal from source triggers a fresh query, and its result is emitted. The signal's
     * Boolean value is never read.
     */
    class TicketsFlow(
        private val source: Flow<Boolean>, private val database: ShakeDatabase
    ) : Flow<List<DbTicket>> {
        override suspend fun collect(collector: FlowCollector<List<DbTicket>>) {
            source.collect(TicketsFlowCollector(collector, database))
        }

        class TicketsFlowCollector(
            private val collector: FlowCollector<List<DbTicket>>,
            private val database: ShakeDatabase
        ) : FlowCollector<Boolean> {
            /**
             * The query runs in the collector's coroutine context, so collectors must run off the
             * main thread to avoid the log warning.
             */
            override suspend fun emit(value: Boolean) {
                collector.emit(database.getAllEvents())
            }
        }
    }

    class TicketFlow(
        private val source: Flow<Boolean>,
        private val database: ShakeDatabase,
        private val ticketId: String
    ) : Flow<DbTicket?> {
        override suspend fun collect(collector: FlowCollector<DbTicket?>) {
            source.collect(TicketFlowCollector(collector, database, ticketId))
        }

        class TicketFlowCollector(
            private val collector: FlowCollector<DbTicket?>,
            private val database: ShakeDatabase,
            private val ticketId: String
        ) : FlowCollector<Boolean> {
            override suspend fun emit(value: Boolean) {
                collector.emit(database.getTicket(ticketId))
            }
        }
    }

    class ChatParticipantsFlow(
        private val source: Flow<Boolean>, private val database: ShakeDatabase
    ) : Flow<List<DbChatParticipant>> {
        override suspend fun collect(collector: FlowCollector<List<DbChatParticipant>>) {
            source.collect(ChatParticipantsFlowCollector(collector, database))
        }

        class ChatParticipantsFlowCollector(
            private val collector: FlowCollector<List<DbChatParticipant>>,
            private val database: ShakeDatabase
        ) : FlowCollector<Boolean> {
            override suspend fun emit(value: Boolean) {
                collector.emit(database.getTickets())
            }
        }
    }

    class ChatMessagesFlow(
        private val source: Flow<Boolean>, private val database: ShakeDatabase
    ) : Flow<List<DbChatMessage>> {
        override suspend fun collect(collector: FlowCollector<List<DbChatMessage>>) {
            source.collect(ChatMessagesFlowCollector(collector, database))
        }

        class ChatMessagesFlowCollector(
            private val collector: FlowCollector<List<DbChatMessage>>,
            private val database: ShakeDatabase
        ) : FlowCollector<Boolean> {
            override suspend fun emit(value: Boolean) {
                collector.emit(database.getChatMessages())
            }
        }
    }

    override fun observeTicket(ticketId: String): Flow<List<DbChatMessage>> {
        return ChatMessagesByTicketFlow(dbObservables.chatMessagesChanged(), this, ticketId)
    }

    class ChatMessagesByTicketFlow(
        private val source: Flow<Boolean>,
        private val database: ShakeDatabase,
        private val ticketId: String
    ) : Flow<List<DbChatMessage>> {
        override suspend fun collect(collector: FlowCollector<List<DbChatMessage>>) {
            source.collect(ChatMessagesByTicketFlowCollector(collector, database, ticketId))
        }

        class ChatMessagesByTicketFlowCollector(
            private val collector: FlowCollector<List<DbChatMessage>>,
            private val database: ShakeDatabase,
            private val ticketId: String
        ) : FlowCollector<Boolean> {
            override suspend fun emit(value: Boolean) {
                collector.emit(database.getMessages(ticketId))
            }
        }
    }

    class UserFlow(
        private val source: Flow<Boolean>, private val database: ShakeDatabase
    ) : Flow<DbUser?> {
        override suspend fun collect(collector: FlowCollector<DbUser?>) {
            source.collect(UserFlowCollector(collector, database))
        }

        class UserFlowCollector(
            private val collector: FlowCollector<DbUser?>,
            private val database: ShakeDatabase
        ) : FlowCollector<Boolean> {
            override suspend fun emit(value: Boolean) {
                collector.emit(database.getUser())
            }
        }
    }

    private fun createTicketsTable(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE tickets (id TEXT PRIMARY KEY, screenshot TEXT, time TEXT, title TEXT, type TEXT, last_activity TEXT, synced_read INTEGER)")
    }

    /**
     * The table built here has no last_activity or synced_read columns. Only upgrade 11 calls
     * this, and upgrade 12 replaces the table afterwards.
     */
    private fun recreateTicketsTable(db: SQLiteDatabase) {
        db.execSQL("DROP TABLE tickets")
        db.execSQL("CREATE TABLE tickets (id TEXT PRIMARY KEY, screenshot TEXT, time TEXT, title TEXT, type TEXT)")
    }

    private fun createUsersTable(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE users (id INTEGER PRIMARY KEY, synced INTEGER, user_id TEXT, end_user_id TEXT, metadata TEXT)")
    }

    private fun createChatParticipantsTable(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE chat_participants (id TEXT PRIMARY KEY, name TEXT, role TEXT)")
    }

    private fun createChatMessagesTable(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE chat_messages (id TEXT PRIMARY KEY, body TEXT, synced INTEGER, failed INTEGER, read INTEGER, ticket_id TEXT, timestamp TEXT, sender_id TEXT)")
    }

    private fun createNetworkRequestsTable(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE network_requests (id INTEGER PRIMARY KEY, method TEXT, status_code TEXT, url TEXT, request_body TEXT, request_headers TEXT," +
                "response_body TEXT, response_headers TEXT," +
                "timestamp TEXT, duration FLOAT)")
    }


    private fun createViewControllerHistoryTable(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE view_controller_history_events (id INTEGER PRIMARY KEY, view_controller TEXT, method TEXT, timestamp TEXT)")
    }

    /**
     * Plain DROP TABLE fails when touch_events does not exist. Upgrade 4 calls this with no
     * earlier step creating that table, and the thrown exception would stop the whole upgrade
     * chain.
     */
    private fun recreateTouchEventsTable(db: SQLiteDatabase) {
        db.execSQL("DROP TABLE touch_events")
        db.execSQL("CREATE TABLE touch_events (id INTEGER PRIMARY KEY," +
                "class_name TEXT," +
                "property TEXT," +
                "property_type TEXT," +
                "touch_type TEXT," +
                "timestamp TEXT)")
    }

    private fun createSystemEventsTable(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE system_events (id INTEGER PRIMARY KEY, state TEXT, timestamp TEXT)")
    }

    private fun createLogEventsTable(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE log_events (id INTEGER PRIMARY KEY, message TEXT, level TEXT, timestamp TEXT)")
    }

    private fun createNotificationEventsTable(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE notification_events (id INTEGER PRIMARY KEY, title TEXT, description TEXT, timestamp TEXT)")
    }

    private fun createConsoleLogEventsTable(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE console_log_events (id INTEGER PRIMARY KEY, message TEXT, timestamp TEXT)")
    }

    private fun createBrandingTable(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE branding (id TEXT PRIMARY KEY, color TEXT, slogan TEXT)")
    }

    /**
     * AUTOINCREMENT keeps ids from being reused after trimming deletes the highest rows.
     */
    private fun createActivityHistoryTable(db: SQLiteDatabase) {
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS activity_history (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                timestamp TEXT NOT NULL,
                type TEXT NOT NULL,
                data TEXT
            )
        """)
    }

    /**
     * Ends transaction on SQLiteDatabase safely.
     */
    private fun endTransactionSafely(db: SQLiteDatabase?) {
        // Passing null, when writableDatabase itself failed, is a no-op. Calling endTransaction
        // with no open transaction throws, and that exception is caught and logged.
        try {
            db?.endTransaction()
        } catch (e: Exception) {
            Logger.log("Failed to end transaction.", e)
        }
    }
}
