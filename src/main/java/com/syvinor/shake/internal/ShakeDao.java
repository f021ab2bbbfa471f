package com.syvinor.shake.internal;

import com.syvinor.shake.internal.data.db.models.DbChatMessage;
import com.syvinor.shake.internal.data.db.models.DbChatParticipant;
import com.syvinor.shake.internal.data.db.models.DbTicket;
import com.syvinor.shake.internal.data.db.models.DbUser;
import com.syvinor.shake.internal.data.db.models.activityHistory.DbActivityHistoryEvent;
import com.syvinor.shake.internal.domain.models.ActivityHistoryEvent;

import java.util.List;

import kotlinx.coroutines.flow.Flow;

public interface ShakeDao {

    /**
     * Methods named observe return Flow; the others run directly and return results.
     */
    Flow<DbUser> observeChats();

    Flow<DbTicket> observeChat(String id);

    List<DbTicket> getPendingChats();

    DbChatMessage getChatMessage(String id);

    List<DbChatMessage> getMessages(String reportId);

    DbTicket getTicket(String id);

    DbUser getUser();

    List<DbTicket> getAllEvents();

    Flow<List<DbTicket>> observeUnread();

    Flow<List<DbChatParticipant>> observeTickets();

    Flow<List<DbChatMessage>> observeUser();

    Flow<List<DbChatMessage>> observeTicket(String id);

    void insertChatMessage(DbChatMessage message);

    void insertUser(DbUser user);

    void insertTickets(List<DbChatParticipant> list);

    void insertAll(List<DbTicket> list);

    void insertActivityEvent(ActivityHistoryEvent event);

    void updateChatMessage(String id, DbChatMessage message);

    /**
     * Sets the archived state of the item with the given id.
     */
    void updateFlag(String id, boolean isArchived);

    void updateAttribute(String id, String attachment);

    void deleteChatMessages(List<DbChatMessage> list);

    void clearChats();

    void clearTickets();

    void clearUser();

    List<DbActivityHistoryEvent> getActivityHistory();

    List<DbChatParticipant> getTickets();

    /**
     * Deletes by report id, not by ticket id.
     */
    void deleteTicket(String reportId);

    void clearAll();

}
