/*
 * Turns accelerometer packets into a motion-strength level (none, low, medium or high) by timing
 * peaks in the acceleration magnitude. processHexString decodes each hex packet, applies the
 * device calibration if one is loaded, and appends the truncated magnitude to a time-stamped
 * sliding window. At most once per calcIntervalMs it runs runCalc, which rescans the window with
 * detectPeaks, takes a rate from the gap between the two latest valid peaks, and maps that rate to
 * a level with hysteresis in mapToLevel. The window, the last peak time and the last speed are
 * shared state, and both timing changes and reset clear them. Results leave through two callbacks
 * and two listener interfaces.
 */
package com.quamelin.quamelin.bluetooth

import android.os.SystemClock
import android.util.Log
import com.quamelin.quamelin.manager.PreferencesManager
import com.quamelin.quamelin.model.BluetoothBoardModel
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.abs

/**
 * 蓝牙设备三轴加速度运动强度算法（波峰法）
 *
 * 输入：固件传来的十六进制原始数据，内部根据加速度计数据计算运动强度（none/low/medium/high）。
 *
 * 算法：
 * 1. 取每包三轴加速度（x/y/z），算模量 mag（g），检测波峰时减去基线
 * 2. 按固定间隔（如 300ms）计算一次，在滑动窗口（如 6 秒）内检测波峰
 * 3. 相邻有效波峰间隔的倒数 = 瞬时速度（次/秒），根据区间表映射为 none/low/medium/high
 * 4. 通过回调通知外部
 *
 * 使用方式：每包原始十六进制调用 processHexString()。
 */
class MotionAnalyzer {

    // ---------- 参数 ----------
    companion object {
        /**
         * Default spacing between calculations; with the multiplier below it gives a window of 300
         * × 20 = 6000 ms.
         */
        const val DEFAULT_CALC_INTERVAL_MS = 300L
        /** 历史滑动窗口 = calcInterval × N，如 300ms×20≈6 秒 */
        const val HISTORY_WINDOW_AS_CALC_MULTIPLIER = 20
        /** 模量死区：±此值内的波动强制归 0，过滤底噪小抖（g） */
        const val DEFAULT_DEAD_ZONE = 0.013f
        /** 两相邻有效波峰最小间隔（ms）：过滤过密的重复波峰 */
        const val DEFAULT_MIN_PEAK_INTERVAL_MS = 200L
        /** 空闲置零（ms）：长时间无波峰后把频率置零 */
        const val DEFAULT_IDLE_RESET_MS = 2000L
        /** 基线初始 1.0 = 正常重力（g）；设备级用 [PreferencesManager.getSensorMotionMagnitudeBaseline] */
        const val DEFAULT_BASELINE = 1.0f
    }

    // ---------- 配置 ----------
    private var baseline: Float = DEFAULT_BASELINE
    /**
     * Gap in elapsed realtime required between runCalc calls; packets arriving sooner only extend
     * the window.
     */
    private var calcIntervalMs: Long = DEFAULT_CALC_INTERVAL_MS
    /**
     * Each assignment to calcIntervalMs is followed by recomputing this value, so the two stay in
     * step.
     */
    private var historyWindowMs: Long = DEFAULT_CALC_INTERVAL_MS * HISTORY_WINDOW_AS_CALC_MULTIPLIER
    private var deadZone: Float = DEFAULT_DEAD_ZONE
    private var minPeakIntervalMs: Long = DEFAULT_MIN_PEAK_INTERVAL_MS
    private var idleResetMs: Long = DEFAULT_IDLE_RESET_MS

    /** 按当前设备应用的加速度标定；仅用于运动算法与 [tryParseMagnitudeG]，原始 [tryParseRawSensorReading] 不经过此处。 */
    private var accelCalibration: AccelCalibration? = null

    /**
     * Gets its first value in the init block below and is then replaced as a whole by
     * applySensorStrengthRanges or by accepted server ranges.
     */
    private var strengthRanges: StrengthRanges

    // ---------- 内部状态 ----------
    private val history = ArrayDeque<Pair<Long, Float>>()   // (时间戳ms, magG)
    /**
     * Holds elapsedRealtime of the last runCalc; with 0, the first packet triggers a calculation
     * once uptime reaches calcIntervalMs.
     */
    private var lastCalcTime: Long = 0L
    /**
     * Holds the level last announced to the listener; mapToLevel also reads it to keep a level
     * inside a transition band.
     */
    var currentReportedLevel: MotionStrengthLevel = MotionStrengthLevel.NONE
        private set

    // 波峰追踪
    private var lastValidPeakTimeMs: Long = 0L
    /**
     * Keeps the last computed rate until a newer valid peak replaces it or the idle reset zeroes
     * it, so a pause keeps showing the old speed for up to idleResetMs.
     */
    private var lastInstantSpeed: Float = 0f   // 上一个合法波峰产生的瞬时速度（次/秒）

    /** 回调 */
    var onCrossingsUpdated: ((crossingsPerSec: Float, level: MotionStrengthLevel) -> Unit)? = null
    /**
     * Receives each parsed packet's magnitude, truncated to four decimals, with no throttling.
     */
    var onMagnitudeGUpdated: ((magG: Float) -> Unit)? = null

    // 回调与日志节流
    private val crossingsLogThrottleMs: Long = 80L
    /**
     * This timer also gates the onCrossingsUpdated callback, which fires at most once per 80 ms of
     * elapsed realtime.
     */
    private var lastCrossingsLogTime: Long = 0L
    private val axisLogThrottleMs: Long = 80L
    private var lastAxisLogTime: Long = 0L

    // ---------- 监听器 ----------
    interface OnStrengthLevelChangeListener {
        /**
         * Called only when the newly mapped level differs from currentReportedLevel.
         */
        fun onStrengthLevelChanged(level: MotionStrengthLevel)
    }
    interface OnValidPeakListener {
        /**
         * Called after a calculation that derived a new speed; the first peak after idle only
         * starts the timer and does not trigger it.
         */
        fun onValidPeak(level: MotionStrengthLevel)
    }

    private var listener: OnStrengthLevelChangeListener? = null
    private var validPeakListener: OnValidPeakListener? = null

    fun setOnStrengthLevelChangeListener(listener: OnStrengthLevelChangeListener?) {
        this.listener = listener
    }

    fun setOnValidPeakListener(listener: OnValidPeakListener?) {
        validPeakListener = listener
    }

    /**
     * Missing keys fall back to built-in values one by one, and unlike server ranges these values
     * are not checked for order.
     */
    fun applySensorStrengthRanges(config: Map<String, Float>) {
        strengthRanges = parseStrengthRanges(config)
    }

    /**
     * 应用服务器返回的板型详情：有效则覆盖本地运动时机 + 强度区间；
     * 缺省或校验失败则恢复默认时机并应用 [defaultStrengthRanges]。
     */
    fun applyBluetoothBoardDetailFromServer(
        detail: BluetoothBoardModel?,
        defaultStrengthRanges: Map<String, Float>
    ) {
        // Timing and ranges are validated independently: a detail with good timing but
        // out-of-order ranges keeps the server timing and still uses defaultStrengthRanges.
        if (detail == null || !tryApplyServerMotionTiming(detail)) {
            resetMotionAlgorithmTimingToDefaults()
        }
        if (detail != null && tryApplyServerStrengthRanges(detail)) {
            return
        }
        applySensorStrengthRanges(defaultStrengthRanges)
    }

    /** 恢复内置默认时机参数（无服务器时机或校验失败时调用） */
    fun resetMotionAlgorithmTimingToDefaults() {
        calcIntervalMs = DEFAULT_CALC_INTERVAL_MS
        deadZone = DEFAULT_DEAD_ZONE
        minPeakIntervalMs = DEFAULT_MIN_PEAK_INTERVAL_MS
        idleResetMs = DEFAULT_IDLE_RESET_MS
        historyWindowMs = calcIntervalMs * HISTORY_WINDOW_AS_CALC_MULTIPLIER
        // Clears the window and peak tracking so that peaks timed under the old parameters cannot
        // yield a speed under the new ones; the reported level is kept.
        onMotionTimingParamsChanged()
    }

    private fun tryApplyServerMotionTiming(detail: BluetoothBoardModel): Boolean {
        // All four values are checked before any field is written, so one bad value leaves the
        // current timing untouched and returns false.
        val calc = toBoundedLong(detail.calcIntervalMs, 10.0, 10_000.0) ?: return false
        val dz = toBoundedFloat(detail.deadZone, 0.0, 1.0) ?: return false
        val minPeak = toBoundedLong(detail.minPeakIntervalMs, 10.0, 10_000.0) ?: return false
        val idleRes = toBoundedLong(detail.idleResetMs, 50.0, 120_000.0) ?: return false
        calcIntervalMs = calc
        deadZone = dz
        minPeakIntervalMs = minPeak
        idleResetMs = idleRes
        historyWindowMs = calcIntervalMs * HISTORY_WINDOW_AS_CALC_MULTIPLIER
        onMotionTimingParamsChanged()
        return true
    }

    private fun tryApplyServerStrengthRanges(detail: BluetoothBoardModel): Boolean {
        val noneMax = toBoundedFloat(detail.noneMax, 0.0, 100.0) ?: return false
        val lowMin = toBoundedFloat(detail.lowMin, 0.0, 100.0) ?: return false
        val lowMax = toBoundedFloat(detail.lowMax, 0.0, 100.0) ?: return false
        val mediumMin = toBoundedFloat(detail.mediumMin, 0.0, 100.0) ?: return false
        val mediumMax = toBoundedFloat(detail.mediumMax, 0.0, 100.0) ?: return false
        val highMin = toBoundedFloat(detail.highMin, 0.0, 100.0) ?: return false
        // The six bounds must be non-decreasing in this order; equal neighbours such as noneMax =
        // lowMin = 0.5 are allowed and leave no transition band between those levels.
        if (!(noneMax <= lowMin && lowMin <= lowMax && lowMax <= mediumMin &&
                mediumMin <= mediumMax && mediumMax <= highMin)
        ) {
            return false
        }
        strengthRanges = StrengthRanges(
            noneMax = noneMax,
            lowMin = lowMin,
            lowMax = lowMax,
            mediumMin = mediumMin,
            mediumMax = mediumMax,
            highMin = highMin
        )
        return true
    }

    private fun toBoundedLong(value: Double?, minInc: Double, maxInc: Double): Long? {
        val d = value ?: return null
        if (!d.isFinite() || d < minInc || d > maxInc) return null
        // Fractions are truncated, e.g. 250.7 becomes 250; NaN and infinities fail the finite
        // check and give null.
        return d.toLong().coerceAtLeast(1L)
    }

    private fun toBoundedFloat(value: Double?, minInc: Double, maxInc: Double): Float? {
        val d = value ?: return null
        if (!d.isFinite() || d < minInc || d > maxInc) return null
        return d.toFloat()
    }

    private fun onMotionTimingParamsChanged() {
        history.clear()
        lastCalcTime = 0L
        lastValidPeakTimeMs = 0L
        lastInstantSpeed = 0f
    }

    private data class StrengthRanges(
        val noneMax: Float,
        val lowMin: Float, val lowMax: Float,
        val mediumMin: Float, val mediumMax: Float,
        val highMin: Float
    ) {
        /**
         * These are bands between adjacent levels where mapToLevel keeps the level already held;
         * e.g. noneMax 0.4 and lowMin 0.6 make 0.4..0.6 such a band.
         */
        val noneLowTransition get() = noneMax..lowMin
        val lowMediumTransition get() = lowMax..mediumMin
        val mediumHighTransition get() = mediumMax..highMin
    }

    init {
        // Runs after the property initializers above and gives strengthRanges its first value from
        // the protocol's range table.
        strengthRanges = parseStrengthRanges(BluetoothProtocolV1.sensorStrengthRanges)
    }

    private fun parseStrengthRanges(config: Map<String, Float>): StrengthRanges {
        // Each absent key falls back on its own, so a map with only highMin set keeps the other
        // five built-in values.
        return StrengthRanges(
            noneMax = config["noneMax"] ?: 0.5f,
            lowMin = config["lowMin"] ?: 0.5f,
            lowMax = config["lowMax"] ?: 1.5f,
            mediumMin = config["mediumMin"] ?: 1.5f,
            mediumMax = config["mediumMax"] ?: 3.0f,
            highMin = config["highMin"] ?: 3.0f
        )
    }

    /**
     * 加载设备基线与标定。
     * mag = sqrt(x²+y²+z²) 静态约 1.0，基线默认 1.0。
     */
    fun reloadBaselineForDevice(deviceId: String?) {
        // A null or blank id drops any calibration and returns to the 1.0 g baseline.
        if (deviceId.isNullOrBlank()) {
            baseline = DEFAULT_BASELINE
            accelCalibration = null
            return
        }
        accelCalibration = PreferencesManager.getSensorAccelCalibration(deviceId)
        // Calibration and baseline are loaded separately, so a stored calibration can be paired
        // with the default baseline.
        baseline = PreferencesManager.getSensorMotionMagnitudeBaseline(deviceId) ?: DEFAULT_BASELINE
    }

    /**
     * 始终返回设备原始三轴（含精度系数），不叠加标定。
     * 解析失败返回 null；不调用 [onMagnitudeGUpdated]，不写入算法窗口。
     */
    fun tryParseRawSensorReading(hexString: String): SensorReading? {
        return try {
            // Any parse failure, such as a bad hex digit, an odd length or a short packet, becomes
            // null.
            parseAccelerometer(hexString)
        } catch (_: Exception) {
            null
        }
    }

    /** 仅运动算法使用：无标定时为原始三轴；有标定时为标定后的三轴。 */
    private fun readingForMotion(raw: SensorReading): SensorReading {
        val c = accelCalibration ?: return raw
        return c.applyToReading(raw)
    }

    /**
     * 供运动 UI 展示：与算法相同使用 [accelCalibration]。
     * 解析失败返回 null；不调用 [onMagnitudeGUpdated]，不写入窗口。
     */
    fun tryParseMagnitudeG(hexString: String): Float? {
        return try {
            val r = readingForMotion(parseAccelerometer(hexString))
            // The result is truncated, not rounded, to four decimals, e.g. 1.23456 becomes 1.2345,
            // the same value that processHexString stores.
            val magG = r.magnitude()
            (magG * 10_000f).toInt() / 10_000f
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 接收传感器十六进制字符串并触发算法（有标定时使用标定后幅度）。
     */
    fun processHexString(hexString: String) {
        // Parsing runs first, so a malformed packet throws before anything is added to the window,
        // and the exception is swallowed.
        try {
            val raw = parseAccelerometer(hexString)
            val r = readingForMotion(raw)
            val magG = r.magnitude()
            val magGDisplay = (magG * 10_000f).toInt() / 10_000f
            onMagnitudeGUpdated?.invoke(magGDisplay)
            // Window timestamps use wall-clock time, while the calculation and log throttles below
            // use elapsedRealtime.
            val now = System.currentTimeMillis()
            history.addLast(now to magGDisplay)
            // Entries older than historyWindowMs are dropped from the front; with the 6000 ms
            // window, a sample taken 6001 ms ago is removed.
            val cutoff = now - historyWindowMs
            while (history.isNotEmpty() && history.first().first < cutoff) {
                history.removeFirst()
            }
            // Calculation is driven by packet arrival: if packets stop, runCalc is not called, so
            // no idle reset or level change happens until the next packet.
            if (SystemClock.elapsedRealtime() - lastCalcTime >= calcIntervalMs) {
                lastCalcTime = SystemClock.elapsedRealtime()
                runCalc()
            }
            if (SystemClock.elapsedRealtime() - lastAxisLogTime >= axisLogThrottleMs) {
                lastAxisLogTime = SystemClock.elapsedRealtime()
                // Logs the last computed rate, which may come from an earlier calculation.
                val rate = String.format("%.2f", lastInstantSpeed)
                Log.d("MotionAnalyzer", "mag=$magGDisplay 三轴 x=${r.x}, y=${r.y}, z=${r.z} 晃动速度=${rate}次/秒")
            }
        } catch (e: Exception) {
            // ignore
        }
    }

    /** 重置内部状态 */
    fun reset() {
        // Unlike a timing change, this also returns the level to NONE, without notifying the
        // listener, and restarts both throttles.
        history.clear()
        lastCalcTime = 0L
        currentReportedLevel = MotionStrengthLevel.NONE
        lastValidPeakTimeMs = 0L
        lastInstantSpeed = 0f
        lastCrossingsLogTime = 0L
        lastAxisLogTime = 0L
    }

    // ---------- 核心计算 ----------
    private fun runCalc() {
        // With fewer than three samples there is no interior point to test, so speed and level
        // drop to zero and NONE, while lastValidPeakTimeMs is kept.
        if (history.size < 3) {
            lastInstantSpeed = 0f
            if (currentReportedLevel != MotionStrengthLevel.NONE) {
                currentReportedLevel = MotionStrengthLevel.NONE
                listener?.onStrengthLevelChanged(MotionStrengthLevel.NONE)
            }
            val nowElapsed = SystemClock.elapsedRealtime()
            if (nowElapsed - lastCrossingsLogTime >= crossingsLogThrottleMs) {
                lastCrossingsLogTime = nowElapsed
                onCrossingsUpdated?.invoke(0f, MotionStrengthLevel.NONE)
            }
            return
        }

        // Sorting by timestamp gives detectPeaks neighbours in time order even if the wall clock
        // stepped back between packets.
        val windowList = history.toList().sortedBy { it.first }
        // The whole window is rescanned on every call; peaks at or before lastValidPeakTimeMs have
        // a gap of zero or less, which is below minPeakIntervalMs, so they are not counted again.
        val detectedPeak = detectPeaks(windowList, mutableListOf())
        val now = System.currentTimeMillis()

        // 超时置零：超过 idleResetMs 没有新波峰 → 速度归零
        if (lastValidPeakTimeMs != 0L && (now - lastValidPeakTimeMs) > idleResetMs) {
            // E.g. with idleResetMs 2000, a last peak at T and a calculation at T + 2100 ms set
            // the speed to zero.
            lastValidPeakTimeMs = 0L
            lastInstantSpeed = 0f
            // With no last peak time, the window's older peaks would count as new on the next
            // rescan, so they go with it.
            history.clear()
        }

        val crossingsPerSec = lastInstantSpeed
        // Example with the default ranges 0.5/0.5/1.5/1.5/3.0/3.0: peaks 500 ms apart give 2.0 per
        // second, which lies in 1.5..3.0 and maps to MEDIUM.
        val level = mapToLevel(crossingsPerSec)

        val nowElapsed = SystemClock.elapsedRealtime()
        if (nowElapsed - lastCrossingsLogTime >= crossingsLogThrottleMs) {
            lastCrossingsLogTime = nowElapsed
            onCrossingsUpdated?.invoke(crossingsPerSec, level)
        }

        // 状态变化通知
        if (level != currentReportedLevel) {
            currentReportedLevel = level
            listener?.onStrengthLevelChanged(level)
        }

        // 有效波峰时立即通知
        if (detectedPeak) {
            // Fires on every calculation that produced a new speed, even when the level stayed the
            // same.
            validPeakListener?.onValidPeak(level)
        }
    }

    // ---------- 波峰检测 ----------
    /**
     * 在当前滑动窗口内检测波峰。
     * 先对每点算模量减基线，过死区过滤底噪；
     * 再找局部最大值，满足最小间隔才记入速度。
     * @return 是否因新有效波峰更新了速度
     */
    private fun detectPeaks(
        window: List<Pair<Long, Float>>,
        peaksOut: MutableList<PeakInfo>
    ): Boolean {
        if (window.size < 3) return false
        // The window stores magnitudes, so the baseline in use at calculation time is subtracted,
        // not the one in use when the sample arrived.
        val mags = window.map { (_, g) -> g - baseline }
        // 死区：接近 0 的值压平，避免底噪形成波峰
        val flat = mags.map { m -> if (abs(m) <= deadZone) 0f else m }
        var newPeak = false
        for (i in 1 until flat.size - 1) {
            val prev = flat[i - 1]
            val cur = flat[i]
            val next = flat[i + 1]
            // Needs a strict rise and fall, so flat tops of equal samples are skipped; a local
            // maximum below the baseline, e.g. −0.02 between two −0.05 values, still counts, since
            // only exact zero is excluded.
            if (cur != 0f && cur > prev && cur > next) {
                val peakTime = window[i].first
                // A zero lastValidPeakTimeMs means there is no reference peak, so the first peak
                // is accepted and only starts the timer.
                val validForSpeed = lastValidPeakTimeMs == 0L ||
                        (peakTime - lastValidPeakTimeMs) >= minPeakIntervalMs
                peaksOut.add(PeakInfo(peakTime, window[i].second, validForSpeed))
                if (validForSpeed) {
                    // 更新速度：速度 = 1 / Δtime（次/秒）
                    if (lastValidPeakTimeMs != 0L) {
                        // E.g. peaks at 1000 and 1400 ms give dt = 0.4 s and a speed of 2.5 per
                        // second.
                        val dt = (peakTime - lastValidPeakTimeMs) / 1000f
                        if (dt > 0f) {
                            lastInstantSpeed = 1f / dt
                            newPeak = true
                        }
                    }
                    // Only valid peaks move the reference, so peaks closer than minPeakIntervalMs
                    // are recorded but never shorten dt.
                    lastValidPeakTimeMs = peakTime
                }
            }
        }
        return newPeak
    }

    // ---------- 区间映射 ----------
    private fun mapToLevel(speedPerSecond: Float): MotionStrengthLevel {
        // A speed that matches no branch keeps currentReportedLevel; this is possible only with
        // unvalidated map ranges that leave gaps or are out of order.
        return when {
            // Tests run in this order, so a speed at a shared boundary such as 1.5 with the
            // defaults lands in LOW, because the low interval is tested before the medium one.
            speedPerSecond <= strengthRanges.noneMax -> MotionStrengthLevel.NONE
            speedPerSecond >= strengthRanges.highMin -> MotionStrengthLevel.HIGH
            speedPerSecond in strengthRanges.lowMin..strengthRanges.lowMax -> MotionStrengthLevel.LOW
            speedPerSecond in strengthRanges.mediumMin..strengthRanges.mediumMax -> MotionStrengthLevel.MEDIUM
            // Inside a band, moving up needs the next level's minimum, while a level already held
            // is kept until the speed leaves the band.
            speedPerSecond in strengthRanges.noneLowTransition ->
                if (currentReportedLevel == MotionStrengthLevel.LOW) MotionStrengthLevel.LOW else MotionStrengthLevel.NONE
            speedPerSecond in strengthRanges.lowMediumTransition ->
                if (currentReportedLevel == MotionStrengthLevel.MEDIUM) MotionStrengthLevel.MEDIUM else MotionStrengthLevel.LOW
            speedPerSecond in strengthRanges.mediumHighTransition ->
                if (currentReportedLevel == MotionStrengthLevel.HIGH) MotionStrengthLevel.HIGH else MotionStrengthLevel.MEDIUM
            else -> currentReportedLevel
        }
    }

    // ---------- 数据解析（三轴加速度原始值） ----------
    private fun parseAccelerometer(hexString: String): SensorReading {
        // Only spaces are stripped; any other non-hex character makes toInt(16) throw, and callers
        // turn that into null or a dropped packet.
        val sanitized = hexString.replace(" ", "")
        if (sanitized.length % 2 != 0) throw IllegalArgumentException("Invalid hex")
        val data = ByteArray(sanitized.length / 2)
        for (i in sanitized.indices step 2) {
            data[i / 2] = sanitized.substring(i, i + 2).toInt(16).toByte()
        }
        // At least 22 bytes are needed because the last axis float occupies bytes 18 to 21.
        if (data.size < 22) throw IllegalArgumentException("Insufficient data")
        val rawX = parseFloatFromLittleEndianBytes(data, 10)
        val rawY = parseFloatFromLittleEndianBytes(data, 14)
        val rawZ = parseFloatFromLittleEndianBytes(data, 18)
        return SensorReading(
            x = applySensorPrecision(rawX),
            y = applySensorPrecision(rawY),
            z = applySensorPrecision(rawZ)
        )
    }

    private fun parseFloatFromLittleEndianBytes(data: ByteArray, offset: Int): Float {
        val bytes = data.copyOfRange(offset, offset + 4)
        // Reversing the bytes and reading them big-endian is the same as a little-endian float
        // read.
        bytes.reverse()
        return ByteBuffer.wrap(bytes).order(ByteOrder.BIG_ENDIAN).float
    }

    /**
     * Raw floats are divided by 1000 before calibration or magnitude are applied.
     */
    private fun applySensorPrecision(value: Float): Float = value / 1000f

    /**
     * Holds a peak's time, its stored magnitude before baseline subtraction, and whether it
     * counted toward speed.
     */
    private data class PeakInfo(val timeMs: Long, val value: Float, val valid: Boolean)
}
