/*
 * Callbacks of a study-set list. Each set callback carries the set, which may be null, and its
 * position in the list.
 */
package yf

import us.brinonex.elsa.api.clubserver.server.model.community.CommunityStudySet

/**
 * Taps on a community's study-set list: the add row, a set, or a set's vote button.
 */
interface StudySetListener {
    fun onAddClick()

    fun onSetClick(studySet: CommunityStudySet?, position: Int)

    fun onVoteClick(studySet: CommunityStudySet?, isUpVote: Boolean, position: Int)
}
