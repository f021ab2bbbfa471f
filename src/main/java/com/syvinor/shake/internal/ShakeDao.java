package com.syvinor.shake.internal;

import com.syvinor.shake.internal.data.db.models.DbChatMessage;
import com.syvinor.shake.internal.data.db.models.DbTicket;
import com.syvinor.shake.internal.data.db.models.DbUser;
import com.syvinor.shake.internal.domain.models.ActivityHistoryEvent;

import java.util.List;

public interface ShakeDao {

    /**
     * Methods named observe return n8.e_2; the others run directly and return results.
     */
    n8.e_2 observeChats();

    n8.e_2 observeChat(String id);

    List getPendingChats();

    DbChatMessage getChatMessage(String id);

    List getMessages(String reportId);

    DbTicket getTicket(String id);

    DbUser getUser();

    List getChatMessages();

    n8.e_2 observeUnread();

    n8.e_2 observeTickets();

    n8.e_2 observeUser();

    n8.e_2 observeTicket(String id);

    void insertChatMessage(DbChatMessage message);

    void insertUser(DbUser user);

    void insertTickets(List list);

    void insertAll(List list);

    void insertActivityEvent(ActivityHistoryEvent event);

    void updateChatMessage(String id, DbChatMessage message);

    /**
     * Sets the archived state of the item with the given id.
     */
    void updateFlag(String id, boolean isArchived);

    void updateAttribute(String id, String attachment);

    void deleteChatMessages(List list);

    void clearChats();

    void clearTickets();

    void clearUser();

    List getActivityHistory();

    List getTickets();

    /**
     * Deletes by report id, not by ticket id.
     */
    void deleteTicket(String reportId);

    void clearEvents();

}
