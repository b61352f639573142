// Stand-in for the recording media host on a camera's cameraurl host: keeps each stream's recorded
// segments (<epochSec>.ts files with their durations, some marked as motion) and serves
// :8080/<app>/<stream>/<dd-MM-yyyy>.m3u8 built from that day's segments, the segments themselves, and on
// :8088 /<app>/SocialSharing?streamName&startTime&endTime and /<app>/Summary?streamName&startTime,
// which cut the segments into one file and send it.
package standin

import com.belremex.activities.utils.Constants
import com.sun.net.httpserver.HttpExchange
import java.io.File
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

class MediaHost(val dir: File, var playPort: Int = 8080, var cutPort: Int = 8088) {
    /** A recorded segment of app/stream, starting at epochSec, durationSec long. */
    class Segment(val app: String, val stream: String, val epochSec: Long, val durationSec: Int, val motion: Boolean, val file: File) {
        val endSec get() = epochSec + durationSec
    }

    private val segments = ArrayList<Segment>()
    /** Every request served, as its full URL (http://host:port/path?query). */
    val requests = CopyOnWriteArrayList<String>()
    /** Every file cut by SocialSharing and Summary, in order. */
    val cuts = CopyOnWriteArrayList<File>()

    companion object {
        /** Starts a media host over dir (segments under dir/<app>/<stream>/, cut files under dir/cuts/). */
        fun start(dir: File, playPort: Int = 8080, cutPort: Int = 8088) = MediaHost(dir, playPort, cutPort).start()

        /**
         * Runs the host on its own (java standin.MediaHost ...):
         * [--dir DIR] [--play-port N] [--cut-port N] [--host ADDRESS] [--record APP/STREAM]...
         * --record seeds, for today in the recording time zone, two runs of 10 s segments with a motion mark in each.
         */
        @JvmStatic
        fun main(args: Array<String>) {
            val opts = args.toList().chunked(2).map { it[0] to it.getOrElse(1) { "" } }
            fun opt(k: String) = opts.lastOrNull { it.first == k }?.second
            opt("--host")?.let { HttpHost.address = it }
            val media = start(File(opt("--dir") ?: "media"), opt("--play-port")?.toInt() ?: 8080, opt("--cut-port")?.toInt() ?: 8088)
            val midnight = media.dayStart(media.day(System.currentTimeMillis() / 1000))
            for ((k, v) in opts) if (k == "--record") {
                val (app, stream) = v.split("/", limit = 2)
                media.addRun(app, stream, midnight + 3600, 20 * 60, motionAt = listOf(midnight + 3600 + 300))
                media.addRun(app, stream, midnight + 5 * 3600, 30 * 60, motionAt = listOf(midnight + 5 * 3600 + 600))
            }
            println("media host: http://${HttpHost.address}:${media.playPort}/<app>/<stream>/<dd-MM-yyyy>.m3u8, " +
                    "http://${HttpHost.address}:${media.cutPort}/<app>/SocialSharing|Summary (files in ${media.dir})")
        }
    }

    /** Serves every path of the play and cut ports on HttpHost. */
    fun start(): MediaHost {
        dir.mkdirs()
        playPort = HttpHost.on(playPort).address.port
        cutPort = HttpHost.on(cutPort).address.port
        HttpHost.serve(playPort, "/") { ex -> handle(ex, playPort) }
        HttpHost.serve(cutPort, "/") { ex -> handle(ex, cutPort) }
        return this
    }

    fun stop() {
        HttpHost.remove(playPort, "/")
        HttpHost.remove(cutPort, "/")
    }

    // Seeding (tests, main)

    /** Records a segment of app/stream (its file dir/<app>/<stream>/<epochSec>.ts), replacing one at the same time. */
    @Synchronized
    fun addSegment(app: String, stream: String, epochSec: Long, durationSec: Int, motion: Boolean = false): Segment {
        val file = File(dir, "$app/$stream/$epochSec.ts")
        file.parentFile.mkdirs()
        sample(durationSec).copyTo(file, overwrite = true)
        segments.removeAll { it.app == app && it.stream == stream && it.epochSec == epochSec }
        return Segment(app, stream, epochSec, durationSec, motion, file).also { segments.add(it) }
    }

    /** Records back-to-back segments of segmentSec from startSec for totalSec; those holding a time of motionAt are marked. */
    fun addRun(app: String, stream: String, startSec: Long, totalSec: Int, segmentSec: Int = 10,
               motionAt: Collection<Long> = emptyList()): List<Segment> =
        (startSec until startSec + totalSec step segmentSec.toLong()).map { t ->
            val d = minOf(segmentSec.toLong(), startSec + totalSec - t).toInt()
            addSegment(app, stream, t, d, motionAt.any { it >= t && it < t + d })
        }

    /** The segments of app/stream in time order. */
    @Synchronized
    fun segments(app: String, stream: String) = segments.filter { it.app == app && it.stream == stream }.sortedBy { it.epochSec }

    // Days in the recording server's time zone (Constants.vodTimeZone, as the app reads them)

    private fun dayFormat() = SimpleDateFormat("dd-MM-yyyy", Locale.US).apply {
        timeZone = TimeZone.getTimeZone(Constants.vodTimeZone); isLenient = false
    }

    /** The dd-MM-yyyy day holding epochSec. */
    fun day(epochSec: Long): String = dayFormat().format(epochSec * 1000)

    /** Epoch seconds of the day's midnight. */
    fun dayStart(day: String) = dayFormat().parse(day).time / 1000

    private fun dayEnd(day: String) = Calendar.getInstance(TimeZone.getTimeZone(Constants.vodTimeZone)).run {
        timeInMillis = dayStart(day) * 1000; add(Calendar.DATE, 1); timeInMillis / 1000
    }

    /**
     * The day's playlist: the segments starting that day, runs of back-to-back segments split by
     * #EXT-X-DISCONTINUITY, a motion segment's duration followed by ,MD:<epochSec>; null when there are none.
     */
    fun playlist(app: String, stream: String, day: String): String? {
        val from = dayStart(day)
        val end = dayEnd(day)
        val list = segments(app, stream).filter { it.epochSec in from until end }
        if (list.isEmpty()) return null
        val sb = StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-PLAYLIST-TYPE:VOD\n")
        sb.append("#EXT-X-TARGETDURATION:").append(list.maxOf { it.durationSec }).append("\n#EXT-X-MEDIA-SEQUENCE:0\n")
        list.forEachIndexed { i, s ->
            if (i > 0 && s.epochSec > list[i - 1].endSec) sb.append("#EXT-X-DISCONTINUITY\n")
            sb.append("#EXTINF:").append(s.durationSec).append(".000,")
            if (s.motion) sb.append("MD:").append(s.epochSec)
            sb.append('\n').append(s.epochSec).append(".ts\n")
        }
        return sb.append("#EXT-X-ENDLIST\n").toString()
    }

    /** Cuts the segments of app/stream overlapping [fromSec, toSec) into one file; null when there are none. */
    fun clip(app: String, stream: String, fromSec: Long, toSec: Long): File? =
        cut(segments(app, stream).filter { it.epochSec < toSec && it.endSec > fromSec }, "$stream-$fromSec-$toSec.ts")

    /** Cuts the motion segments of the day holding epochSec into one file; null when there are none. */
    fun summary(app: String, stream: String, epochSec: Long): File? {
        val day = day(epochSec)
        val from = dayStart(day)
        val end = dayEnd(day)
        return cut(segments(app, stream).filter { it.motion && it.epochSec in from until end }, "$stream-summary-$day.ts")
    }

    private fun cut(list: List<Segment>, name: String): File? {
        if (list.isEmpty()) return null
        val out = File(dir, "cuts/$name")
        out.parentFile.mkdirs()
        out.outputStream().use { o -> list.forEach { s -> s.file.inputStream().use { it.copyTo(o) } } }
        cuts.add(out)
        return out
    }

    // HTTP

    private fun handle(ex: HttpExchange, port: Int) {
        val uri = ex.requestURI
        requests.add("http://${HttpHost.address}:$port${uri.rawPath}${uri.rawQuery?.let { "?$it" } ?: ""}")
        val parts = uri.path.trim('/').split("/")
        val q = (uri.rawQuery ?: "").split("&").filter { it.contains('=') }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        try {
            val file: File? = when {
                port == playPort && parts.size == 3 && parts[2].endsWith(".m3u8") ->
                    return playlist(parts[0], parts[1], parts[2].removeSuffix(".m3u8"))
                        ?.let { HttpHost.reply(ex, 200, it, "application/vnd.apple.mpegurl") }
                        ?: HttpHost.reply(ex, 404, "no recording")
                port == playPort && parts.size == 3 && parts[2].endsWith(".ts") ->
                    segments(parts[0], parts[1]).firstOrNull { "${it.epochSec}.ts" == parts[2] }?.file
                port == cutPort && parts.size == 2 && parts[1] == "SocialSharing" ->
                    clip(parts[0], q.getValue("streamName"), q.getValue("startTime").toLong(), q.getValue("endTime").toLong())
                port == cutPort && parts.size == 2 && parts[1] == "Summary" ->
                    summary(parts[0], q.getValue("streamName"), q.getValue("startTime").toLong())
                else -> null
            }
            if (file == null) HttpHost.reply(ex, 404, "not found")
            else HttpHost.reply(ex, 200, file.readBytes(), "video/mp2t")
        } catch (e: Exception) {
            HttpHost.reply(ex, 400, e.toString())
        }
    }

    /** A small MPEG-TS of durationSec made once with Debian's ffmpeg (test pattern); null packets when ffmpeg fails. */
    private fun sample(durationSec: Int): File {
        val f = File(dir, ".samples/$durationSec.ts")
        if (f.exists()) return f
        f.parentFile.mkdirs()
        try {
            val p = ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "testsrc=duration=$durationSec:size=64x48:rate=5", "-f", "mpegts", f.path).redirectErrorStream(true).start()
            p.inputStream.readBytes()
            if (p.waitFor(60, TimeUnit.SECONDS) && p.exitValue() == 0 && f.length() > 0) return f
        } catch (e: Exception) {
        }
        val packet = ByteArray(188) { 0xFF.toByte() }.also { it[0] = 0x47; it[1] = 0x1F; it[2] = 0xFF.toByte(); it[3] = 0x10 }
        f.outputStream().use { o -> repeat(8) { o.write(packet) } }
        return f
    }
}
