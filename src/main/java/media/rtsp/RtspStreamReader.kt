package media.rtsp

import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.util.SparseArray

import collect.Capacity
import collect.Checks
import collect.DuplicateKey
import collect.HeaderMultimap
import collect.ImmutableList
import collect.ImmutableSet
import collect.IndexedIterator
import collect.RegularImmutableMap
import collect.UnmodifiableIterator

import datasource.DataSource

import descriptors.Descriptor
import descriptors.StructureKindList

import extractor.ExtractorInput
import extractor.SearchResult
import extractor.TimestampSeeker

import formats.Format
import formats.ParserException

import headers.HeadersBuilder

import java.util.Arrays
import java.util.Collections

import jsonpath.PathTombstone

import mediautil.Assertions
import mediautil.DataReader
import mediautil.MediaUtil
import mediautil.TimestampAdjuster

import mpegts.TsUtil

import pool.BufferPool

import session.RtspClient
import session.RtspHeaders
import session.RtspMessageUtil
import session.RtspPlaybackException
import session.RtspRequest

import app.camera.support.ListenerAdapter
import support.PoolHolder
import support.SlotSource

import text.CharMatcher
import text.NoneMatcher
import text.SplittingIterator

import workers.DatabaseTask
import workers.WorkerPool

/**
 * One class serves several roles chosen by constructor; kind records which, and buffer, index and
 * holder mean different things per role.
 */
class RtspStreamReader : TimestampSeeker, WorkerPool {
    @JvmField
    val kind: Int

    @JvmField
    var buffer: Any? = null

    @JvmField
    var index: Int = 0

    @JvmField
    var holder: Any? = null

    override fun flush() {
        val dataReader = holder as DataReader
        // Resetting to an empty array drops held data without keeping a reference to the old
        // buffer.
        val bytes = MediaUtil.EMPTY_BYTE_ARRAY
        dataReader.reset(bytes, bytes.size)
    }

    override fun post(task: DatabaseTask) {
        (holder as Handler).post(task.runnable)
    }

    override fun stop() {
        val handlerThread = buffer as HandlerThread?
        if (handlerThread != null) {
            handlerThread.quit()
            // Both fields are cleared so a later post fails and start can make a new thread.
            this.buffer = null
            holder = null
        }
    }

    fun build(): RegularImmutableMap {
        // A duplicate key found while building is recorded in holder
        val duplicate = holder as DuplicateKey?
        if (duplicate != null) {
            throw duplicate.exception()
        }
        // Duplicates are checked both before and after create, since create may record one into
        // holder through this builder.
        val map = RegularImmutableMap.create(index, buffer as Array<Any?>, this)
        val repeated = holder as DuplicateKey?
        if (repeated != null) {
            throw repeated.exception()
        }
        return map
    }

    fun findSlot(i: Int): Any? {
        val sparseArray: SparseArray<*> = this.buffer as SparseArray<*>
        // index -1 marks a fresh lookup; it starts from the first slot and then walks either way.
        if (this.index == -1) {
            this.index = 0
        }
        // The index steps down, then up, to the last key not greater than i, so nearby lookups
        // cost few steps; keys below the first map to slot 0.
        while (this.index > 0 && i < sparseArray.keyAt(this.index)) {
            this.index--
        }
        while (this.index < sparseArray.size() - 1 && i >= sparseArray.keyAt(this.index + 1)) {
            this.index++
        }
        return sparseArray.valueAt(this.index)
    }

    fun path(): String {
        val sb = StringBuilder("\$")
        val count = index + 1
        for (i in 0 until count) {
            val obj = (buffer as Array<Any?>)[i]
            if (obj is Descriptor) {
                if (obj.kind() == StructureKindList.INSTANCE) {
                    // An index of -1 in a list means no element yet, so no brackets are added.
                    if ((holder as IntArray)[i] != -1) {
                        sb.append("[")
                        sb.append((holder as IntArray)[i])
                        sb.append("]")
                    }
                } else {
                    val elementIndex = (holder as IntArray)[i]
                    if (elementIndex >= 0) {
                        sb.append(".")
                        sb.append(obj.elementName(elementIndex))
                    }
                }
            } else if (obj !== PathTombstone.INSTANCE) {
                sb.append("['")
                sb.append(obj)
                sb.append("']")
            }
        }
        return sb.toString()
    }

    fun createRequest(
        method: Int,
        sessionId: String?,
        extraHeaders: Map<*, *>,
        uri: Uri,
    ): RtspRequest {
        val client = this.holder as RtspClient
        val userAgent = client.userAgent
        // Each request takes the next CSeq, so sequence numbers never repeat within this reader.
        val cSeq = index++
        val builder = HeadersBuilder(cSeq, userAgent, sessionId)
        if (client.authenticator != null) {
            Assertions.checkNotNull(client.credentials)
            try {
                builder.add("Authorization", client.authenticator.headerValue(client.credentials, uri, method))
            } catch (e: ParserException) {
                // An authorization failure is reported to the client, but the request is still
                // built without that header.
                RtspClient.dispatchError(client, RtspPlaybackException(e))
            }
        }
        for (entry in extraHeaders.entries) {
            builder.add(entry.key as String, entry.value as String)
        }
        val headers = RtspHeaders(builder)
        return RtspRequest(uri, method, headers, "")
    }

    fun put(key: Any?, value: Any?) {
        // Keys and values are stored side by side, so n entries need 2n slots; the third entry
        // needs 6.
        val required = (index + 1) * 2
        val entries = buffer as Array<Any?>
        if (required > entries.size) {
            buffer = Arrays.copyOf(entries, Capacity.expandedCapacity(entries.size, required))
        }
        Checks.checkEntryNotNull(key, value)
        val current = buffer as Array<Any?>
        val count = index
        val slot = count * 2
        current[slot] = key
        current[slot + 1] = value
        index = count + 1
    }

    override fun searchForTimestamp(input: ExtractorInput, targetTimestamp: Long): SearchResult {
        val position = input.position
        // At most 112800 bytes are peeked, exactly 600 transport packets of 188 bytes.
        val bytesToSearch = Math.min(112800L, input.length - position).toInt()
        val reader = holder as DataReader
        reader.reset(bytesToSearch)
        input.peekFully(reader.data, 0, bytesToSearch)
        val limit = reader.limit
        var lastPacketEnd = -1L
        var lastTimestampPosition = -1L
        var lastTimestamp = -9223372036854775807L
        while (reader.bytesLeft() >= 188) {
            val bytes = reader.data
            // Skip to the next transport stream sync byte
            var start = reader.position
            while (start < limit && bytes[start] != 71.toByte()) {
                start++
            }
            val end = start + 188
            if (end > limit) {
                break
            }
            val pcr = TsUtil.readPcr(reader, start, index)
            if (pcr != -9223372036854775807L) {
                val timeUs = (buffer as TimestampAdjuster).adjustTsTimestamp(pcr)
                if (timeUs > targetTimestamp) {
                    if (lastTimestamp == -9223372036854775807L) {
                        return SearchResult(-1, timeUs, position)
                    }
                    // The target lies between the previous timestamp and this one, so the search
                    // resumes at the previous packet.
                    return SearchResult(0, -9223372036854775807L, position + lastTimestampPosition)
                }
                // Within 100000 us before the target is close enough to stop at this packet.
                if (100000L + timeUs > targetTimestamp) {
                    return SearchResult(0, -9223372036854775807L, position + start)
                }
                lastTimestamp = timeUs
                lastTimestampPosition = start.toLong()
            }
            reader.setPosition(end)
            lastPacketEnd = end.toLong()
        }
        if (lastTimestamp != -9223372036854775807L) {
            // Every timestamp found is before the target; -2 tells the seeker to search further
            // ahead from the last packet end.
            return SearchResult(-2, lastTimestamp, position + lastPacketEnd)
        }
        return SearchResult.noTimestampInRange
    }

    fun putAll(iterable: Iterable<*>) {
        if (iterable is Collection<*>) {
            val count = index
            // Collections reserve room once for all entries; other iterables grow as put goes.
            val required = (iterable.size + count) * 2
            val entries = buffer as Array<Any?>
            if (required > entries.size) {
                this.buffer = Arrays.copyOf(entries, Capacity.expandedCapacity(entries.size, required))
            }
        }
        for (entry in iterable as Iterable<Map.Entry<*, *>>) {
            put(entry.key, entry.value)
        }
    }

    fun repeatLastRequest() {
        Assertions.checkNotNull(buffer as RtspRequest?)
        val headers: HeaderMultimap = (buffer as RtspRequest).headers.values
        val map = HashMap<String, String>()
        val keys: UnmodifiableIterator = (headers.map.keys as ImmutableSet).unmodifiableIterator()
        while (true) {
            val iterator = keys as IndexedIterator
            if (!iterator.hasNext()) {
                break
            }
            val name = iterator.next() as String
            // These headers are rebuilt by createRequest, so copying them would duplicate or stale
            // them.
            if (name != "CSeq" && name != "User-Agent" && name != "Session" && name != "Authorization") {
                map[name] = Checks.getLast(headers.get(name)) as String
            }
        }
        val request = buffer as RtspRequest
        storeResponse(createRequest(request.method, (holder as RtspClient).sessionId, map, request.uri))
    }

    fun storeResponse(request: RtspRequest) {
        val cSeq = request.headers.get("CSeq")!!
        val parseInt: Int = Integer.parseInt(cSeq)
        val client = this.holder as RtspClient
        val pending = client.pendingRequests
        // A CSeq must not already be pending; a clash means two requests got the same number.
        Assertions.checkState(pending.get(parseInt) == null)
        pending.append(parseInt, request)
        val lines: ImmutableList = RtspMessageUtil.serializeRequest(request)
        client.sender.send(lines)
        // The request is kept so repeatLastRequest can resend it with a new CSeq.
        this.buffer = request
    }

    fun splitToList(sequence: CharSequence): List<String> {
        val matcher = (holder as ListenerAdapter).target as CharMatcher
        val iterator = SplittingIterator(this, sequence, matcher)
        val list = ArrayList<String>()
        while (iterator.hasNext()) {
            list.add(iterator.next() as String)
        }
        return Collections.unmodifiableList(list)
    }

    override fun start() {
        // index here is the thread priority passed to HandlerThread.
        val thread: Thread = HandlerThread("Sqflite", index)
        this.buffer = thread
        thread.start()
        // The handler is built only after start, since the looper exists only once the thread
        // runs.
        this.holder = Handler((this.buffer as HandlerThread).looper)
    }

    override fun toString(): String {
        when (kind) {
            1 -> return path()
            else -> return super.toString()
        }
    }

    constructor() {
        kind = 1
        this.buffer = arrayOfNulls<Any>(0)
        this.holder = IntArray(0)
        this.index = -1
    }

    constructor(index: Int, headers: RtspHeaders, text: String) {
        kind = 4
        this.index = index
        this.buffer = headers
        this.holder = text
    }

    constructor(source: SlotSource) {
        kind = 5
        this.buffer = SparseArray<Any?>()
        this.holder = source
        this.index = -1
    }

    constructor(index: Int, adjuster: TimestampAdjuster) {
        kind = 2
        this.index = index
        this.buffer = adjuster
        this.holder = DataReader()
    }

    constructor(source: DataSource) {
        kind = 0
        val poolHolder = PoolHolder(0)
        poolHolder.pool = BufferPool(16)
        this.holder = poolHolder
        this.buffer = source
        this.index = 1
    }

    constructor(adapter: ListenerAdapter) {
        kind = 6
        this.holder = adapter
        this.buffer = NoneMatcher.INSTANCE
        // Int.MAX_VALUE means splitting has no limit on pieces.
        this.index = Int.MAX_VALUE
    }

    constructor(client: RtspClient) {
        kind = 3
        this.holder = client
    }

    constructor(size: Int, kind: Int) {
        this.kind = kind
        when (kind) {
            8 -> {
                this.index = size
            }
            else -> {
                this.buffer = arrayOfNulls<Any>(size * 2)
                this.index = 0
            }
        }
    }

    constructor(format: Format, index: Int, text: String) {
        kind = 9
        this.buffer = format
        this.index = index
        this.holder = text
    }
}
