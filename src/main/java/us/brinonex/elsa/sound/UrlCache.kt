package us.brinonex.elsa.sound

import android.content.Context
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File

/**
 * Represents a shared cache until the cache is no longer used (unused sounds are deleted).
 */
object UrlCache {

    private var cache: SimpleCache? = null

    /**
     * Lazy creation without synchronization assumes calls from one thread; two SimpleCache
     * instances on one folder would conflict.
     */
    fun get(context: Context): SimpleCache {
        if (cache == null) {
            // The cache lives in a "media" folder under the app cache dir and evicts least
            // recently used entries beyond 100 MB.
            cache = SimpleCache(File(context.cacheDir, "media"), LeastRecentlyUsedCacheEvictor((1024 * 1024 * 100).toLong()))
        }
        return cache!!
    }
}
