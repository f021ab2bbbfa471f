package us.brinonex.elsa.screens.level

import us.brinonex.elsa.content.holder.LocalLesson

class LocalLessonEntry(val localLesson: LocalLesson) {

    // (optional) download status
    var statusDownload: Int? = 0

}
