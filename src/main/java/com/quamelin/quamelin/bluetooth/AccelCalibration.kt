/*
 * Fits a linear accelerometer calibration from pose median readings so that each calibrated
 * reading has magnitude close to 1, and applies it. fromDispersedPoseMedians runs two fitters on
 * the same poses: an algebraic ellipsoid fit solved by eigen decomposition and Cholesky, and a
 * diagonal gradient descent. Each fitter rescales its result globally and is dropped by an RMS
 * check on squared magnitude minus 1. The fits that survive are compared by that same RMS, and the
 * worst-fitting pose may be duplicated for one retry. applyToReading is the single transform that
 * every fitting and scoring step goes through.
 */
package com.quamelin.quamelin.bluetooth

import kotlin.math.abs
import kotlin.math.sqrt
import org.apache.commons.math3.linear.Array2DRowRealMatrix
import org.apache.commons.math3.linear.EigenDecomposition

/**
 * Linear accelerometer calibration: the bias is subtracted, then a 3×3 matrix is applied.
 * A diagonal form is available via [fromDiagonal].
 */
data class AccelCalibration(
    val bx: Float,
    val by: Float,
    val bz: Float,
    val m00: Float,
    val m01: Float,
    val m02: Float,
    val m10: Float,
    val m11: Float,
    val m12: Float,
    val m20: Float,
    val m21: Float,
    val m22: Float,
) {
    companion object {
        /**
         * Fits a calibration from at least six pose medians (ellipsoid fit or diagonal gradient descent).
         * If the largest calibrated magnitude exceeds [WORST_FACE_MAG_RETRY], the worst pose is added
         * once more (twice above 1.22) and the fit is retried; the first fit is kept if the retry fails.
         * Returns null with fewer than six poses or when no fit passes validation.
         */
        fun fromDispersedPoseMedians(poseMedians: List<SensorReading>): AccelCalibration? {
            // The six-pose check runs before either fitter, so halfSpan's non-null assertions and
            // the divisions by n further down never see an empty list.
            if (poseMedians.size < 6) {
                return null
            }
            val primary = calibrateEllipsoidOrDiagonal(poseMedians) ?: return null

            // Finds the pose whose calibrated magnitude is largest; worstMag starts at 0, so index
            // 0 is kept if every magnitude is 0.
            var worstIndex = 0
            var worstMag = 0f
            for ((i, m) in poseMedians.withIndex()) {
                val mag = primary.applyToReading(m).magnitude()
                if (mag > worstMag) {
                    worstIndex = i
                    worstMag = mag
                }
            }

            // For example, a worst magnitude of 1.05 returns the first fit as is, 1.15 adds one
            // extra copy of that pose, and 1.30 adds two copies. Duplicates give that pose more
            // weight in both fitters' least-squares sums.
            if (worstMag <= WORST_FACE_MAG_RETRY) {
                return primary
            }

            val retryPoses = ArrayList(poseMedians)
            retryPoses.add(poseMedians[worstIndex])
            if (worstMag > 1.22f) {
                retryPoses.add(poseMedians[worstIndex])
            }
            // The retried fit is returned without being compared against the first fit; the first
            // fit is used only when the retry yields null.
            return calibrateEllipsoidOrDiagonal(retryPoses) ?: primary
        }

        /**
         * Both fitters always run. When both pass validation, the ellipsoid wins only if its RMS
         * is below 85% of the diagonal one: with a diagonal RMS of 0.10 the ellipsoid needs less
         * than 0.085, so 0.09 still picks the diagonal fit.
         */
        private fun calibrateEllipsoidOrDiagonal(poseMedians: List<SensorReading>): AccelCalibration? {
            val ell = fromEllipsoidAlgebraic(poseMedians)
            val diag = fromDiagonalGradientDescent(poseMedians)
            return when {
                ell == null -> diag
                diag == null -> ell
                else -> {
                    val e1 = rmsMag2Error(ell, poseMedians)
                    val e2 = rmsMag2Error(diag, poseMedians)
                    if (e1 < e2 * 0.85f) {
                        ell
                    } else {
                        diag
                    }
                }
            }
        }

        /**
         * Error is taken on squared magnitude, not magnitude, so no square root is needed per
         * pose. A pose that calibrates to magnitude 1.1 contributes 1.21 − 1 = 0.21 before
         * squaring.
         */
        private fun rmsMag2Error(cal: AccelCalibration, poseMedians: List<SensorReading>): Float {
            val n = poseMedians.size
            var errSq = 0f
            for (m in poseMedians) {
                val c = cal.applyToReading(m)
                val err = (c.x * c.x + c.y * c.y + c.z * c.z) - 1f
                errSq += err * err
            }
            return sqrt((errSq / n).toDouble()).toFloat()
        }

        /**
         * Rejection thresholds are on the same squared-magnitude RMS scale; the diagonal fit gets
         * the looser bound.
         */
        private const val RMS_REJECT_MATRIX = 0.22f
        private const val RMS_REJECT_DIAG = 0.28f
        /**
         * Bounds each per-axis scale in halfSpan and the gradient descent, and is the floor
         * validateDiagonal checks.
         */
        const val MIN_SCALE = 0.05f
        private const val MAX_SCALE = 8f
        /**
         * Calibrated magnitude above which fromDispersedPoseMedians duplicates the worst pose and
         * fits again.
         */
        private const val WORST_FACE_MAG_RETRY = 1.08f

        /**
         * Iteration cap for the diagonal gradient descent.
         */
        private const val MAX_ITERS = 600

        /** Median calibrated magnitude of the pose medians, clamped to 0.75..1.5. */
        fun motionMagnitudeBaselineFromPoseMedians(cal: AccelCalibration, poseMedians: List<SensorReading>): Float {
            // For an even count the two middle values are averaged: [0.9, 1.0, 1.1, 1.2] gives
            // 1.05. A median of 1.7 would be clamped to 1.5.
            val mags = poseMedians.map { cal.applyToReading(it).magnitude() }.sorted()
            val med = if (mags.size % 2 == 1) {
                mags[mags.size / 2]
            } else {
                (mags[mags.size / 2 - 1] + mags[mags.size / 2]) / 2f
            }
            return med.coerceIn(0.75f, 1.5f)
        }

        /**
         * Applies the least-squares global scale, then shrinks the matrix (up to 8 times) until no
         * calibrated pose magnitude exceeds 1.02.
         */
        private fun withOptimalGlobalScale(
            cal: AccelCalibration,
            poseMedians: List<SensorReading>,
        ): AccelCalibration {
            // Only the matrix is scaled and the bias is kept, so every calibrated vector is
            // multiplied by the same factor.
            var current = withLeastSquaresGlobalScale(cal, poseMedians)
            var worstMag = 0f
            // Each pass divides by the current worst magnitude, and the factor is always below 1,
            // so this loop only shrinks. A worst of 1.10 scales by about 0.909, and the next pass
            // sees about 1.0 and stops.
            for (iter in 0 until 8) {
                worstMag = 0f
                for (m in poseMedians) {
                    val t = current.applyToReading(m)
                    worstMag = maxOf(worstMag, t.magnitude())
                }
                if (worstMag <= 1.02f) {
                    break
                }
                current = scaleCalibrationMatrix(current, 1f / worstMag)
            }
            return current
        }

        /**
         * Minimising Σ(k·m² − 1)² over k = s², where m² is each pose's calibrated squared
         * magnitude, gives k = Σm² / Σm⁴. If every pose has m² = 4, then k = 0.25, s = 0.5, and
         * magnitude 2 becomes 1.
         */
        private fun withLeastSquaresGlobalScale(
            cal: AccelCalibration,
            poseMedians: List<SensorReading>,
        ): AccelCalibration {
            var sumMag2 = 0.0
            var sumG = 0.0
            for (m in poseMedians) {
                val t = cal.applyToReading(m)
                val mag2 = (t.x * t.x + t.y * t.y + t.z * t.z).toDouble()
                sumMag2 += mag2
                sumG += mag2 * mag2
            }
            // Near-zero sums would make the ratio meaningless, so the calibration is returned
            // unchanged.
            if (sumG <= 1e-18 || sumMag2 <= 1e-18) {
                return cal
            }
            val s = sqrt(sumMag2 / sumG).toFloat()
            if (!s.isFinite() || s <= 0f) {
                return cal
            }
            return scaleCalibrationMatrix(cal, s)
        }

        /**
         * Bias is copied as is; only the nine matrix entries are multiplied by s.
         */
        private fun scaleCalibrationMatrix(cal: AccelCalibration, s: Float): AccelCalibration {
            return AccelCalibration(
                bx = cal.bx,
                by = cal.by,
                bz = cal.bz,
                m00 = cal.m00 * s,
                m01 = cal.m01 * s,
                m02 = cal.m02 * s,
                m10 = cal.m10 * s,
                m11 = cal.m11 * s,
                m12 = cal.m12 * s,
                m20 = cal.m20 * s,
                m21 = cal.m21 * s,
                m22 = cal.m22 * s,
            )
        }

        /**
         * Algebraic ellipsoid fit: the smallest eigenvector of DᵀD gives the quadric x'Qx+2l'x+c=0.
         * Q must be definite (its sign is flipped if negative); the center is -Q⁻¹l, Q is normalized by
         * the mean quadratic form about the center and factored by Cholesky.
         */
        private fun fromEllipsoidAlgebraic(poseMedians: List<SensorReading>): AccelCalibration? {
            val n = poseMedians.size
            // Each row holds the ten monomials of one pose, with factors of 2, so that a row
            // dotted with c equals x'Qx + 2l'x + c. The coefficient order is Q00, Q11, Q22, Q01,
            // Q02, Q12, l0, l1, l2 and the constant.
            val d = Array(n) { DoubleArray(10) }
            for (i in 0 until n) {
                val v = poseMedians[i]
                val x = v.x.toDouble()
                val y = v.y.toDouble()
                val z = v.z.toDouble()
                d[i][0] = x * x
                d[i][1] = y * y
                d[i][2] = z * z
                d[i][3] = 2 * x * y
                d[i][4] = 2 * x * z
                d[i][5] = 2 * y * z
                d[i][6] = 2 * x
                d[i][7] = 2 * y
                d[i][8] = 2 * z
                d[i][9] = 1.0
            }
            val dm = Array2DRowRealMatrix(d)
            val dtd = dm.transpose().multiply(dm)
            // The eigenvector of DᵀD with the smallest eigenvalue minimises ‖Dc‖ over unit vectors
            // c, which is the algebraic least-squares quadric. The loop searches for that
            // eigenvalue explicitly instead of relying on the order of the decomposition's output.
            val eig = EigenDecomposition(dtd)
            var minI = 0
            for (i in 1 until 10) {
                if (eig.getRealEigenvalue(i) < eig.getRealEigenvalue(minI)) {
                    minI = i
                }
            }
            val rv = eig.getEigenvector(minI)
            val c = DoubleArray(10)
            for (i in 0 until 10) {
                c[i] = rv.getEntry(i)
            }
            // Rebuilds the symmetric Q from the diagonal and off-diagonal coefficients; l holds
            // the linear terms.
            val q = arrayOf(
                doubleArrayOf(c[0], c[3], c[4]),
                doubleArrayOf(c[3], c[1], c[5]),
                doubleArrayOf(c[4], c[5], c[2]),
            )
            val l = doubleArrayOf(c[6], c[7], c[8])
            val le = EigenDecomposition(Array2DRowRealMatrix(q))
            val r0 = le.getRealEigenvalue(0)
            val r1 = le.getRealEigenvalue(1)
            val r2 = le.getRealEigenvalue(2)
            // An all-negative Q is flipped to positive, with l, so the center keeps its sign; any
            // zero or mixed-sign eigenvalue means the quadric is not an ellipsoid, so the fit is
            // rejected.
            val nonPos = r0 <= 0.0 || r1 <= 0.0 || r2 <= 0.0
            val neg = r0 < 0.0 && r1 < 0.0 && r2 < 0.0
            // The neg branch must come first, because an all-negative Q also satisfies nonPos.
            // After the flip every eigenvalue is positive.
            when {
                neg -> {
                    for (i in 0 .. 2) {
                        l[i] = -l[i]
                        for (j in 0 .. 2) {
                            q[i][j] = -q[i][j]
                        }
                    }
                }
                nonPos -> return null
            }
            // Completing the square, x'Qx + 2l'x + c = (x − o)'Q(x − o) + const with center o =
            // −Q⁻¹l.
            val qinv = invert3x3(q) ?: return null
            val ox = -(qinv[0][0] * l[0] + qinv[0][1] * l[1] + qinv[0][2] * l[2])
            val oy = -(qinv[1][0] * l[0] + qinv[1][1] * l[1] + qinv[1][2] * l[2])
            val oz = -(qinv[2][0] * l[0] + qinv[2][1] * l[1] + qinv[2][2] * l[2])
            // c0 is the mean of (p − o)'Q(p − o) over the poses. Dividing Q by it makes that mean
            // 1, so the fitted constant term is never used. Because Q is positive definite, c0 is
            // near zero only when the poses sit at the center.
            var c0 = 0.0
            for (m in poseMedians) {
                val dx = m.x - ox
                val dy = m.y - oy
                val dz = m.z - oz
                val t = q[0][0] * dx + q[0][1] * dy + q[0][2] * dz
                val u = q[1][0] * dx + q[1][1] * dy + q[1][2] * dz
                val w = q[2][0] * dx + q[2][1] * dy + q[2][2] * dz
                c0 += dx * t + dy * u + dz * w
            }
            c0 /= n
            if (c0 <= 1e-9) {
                return null
            }
            for (i in 0 .. 2) {
                for (j in 0 .. 2) {
                    q[i][j] = q[i][j] / c0
                }
            }
            // With Q = L·Lᵀ, the calibrated vector Lᵀ(p − o) has squared length (p − o)'Q(p − o).
            // That is why the matrix below is Lᵀ, upper-triangular, with m01 = L10, m02 = L20 and
            // m12 = L21.
            val lower = cholesky3Lower(q) ?: return null
            return validateMatrix(
                withOptimalGlobalScale(
                    AccelCalibration(
                    bx = ox.toFloat(),
                    by = oy.toFloat(),
                    bz = oz.toFloat(),
                    m00 = lower[0][0].toFloat(),
                    m01 = lower[1][0].toFloat(),
                    m02 = lower[2][0].toFloat(),
                    m10 = 0f,
                    m11 = lower[1][1].toFloat(),
                    m12 = lower[2][1].toFloat(),
                    m20 = 0f,
                    m21 = 0f,
                    m22 = lower[2][2].toFloat(),
                ),
                    poseMedians,
                ),
                poseMedians,
                RMS_REJECT_MATRIX,
            )
        }

        private fun validateMatrix(
            cal: AccelCalibration,
            poseMedians: List<SensorReading>,
            rmsMax: Float,
        ): AccelCalibration? {
            val rms = rmsMag2Error(cal, poseMedians)
            // Written as a negated <= so that a NaN RMS, for which every comparison is false, is
            // rejected too.
            if (!(rms <= rmsMax)) {
                return null
            }
            return cal
        }

        /**
         * 3×3 inverse (adjugate / determinant). Returns null if (near-)singular.
         */
        private fun invert3x3(m: Array<DoubleArray>): Array<DoubleArray>? {
            val a = m[0][0]
            val b = m[0][1]
            val c = m[0][2]
            val d = m[1][0]
            val e = m[1][1]
            val f = m[1][2]
            val g = m[2][0]
            val h = m[2][1]
            val k = m[2][2]
            // cofA, cofB and cofC are the first-row cofactors, and det is the expansion along that
            // row. The inverse is the transposed cofactor matrix over det, so these three values
            // fill the first column.
            val cofA = e * k - f * h
            val cofB = -(d * k - f * g)
            val cofC = d * h - e * g
            val det = a * cofA + b * cofB + c * cofC
            // The singularity threshold is absolute, not relative to the size of the entries.
            if (abs(det) < 1e-18) {
                return null
            }
            val invDet = 1.0 / det
            return arrayOf(
                doubleArrayOf(cofA * invDet, (c * h - b * k) * invDet, (b * f - c * e) * invDet),
                doubleArrayOf(cofB * invDet, (a * k - c * g) * invDet, (c * d - a * f) * invDet),
                doubleArrayOf(cofC * invDet, (b * g - a * h) * invDet, (a * e - b * d) * invDet),
            )
        }

        /**
         * [a] is symmetric positive definite.
         *
         * Returns lower-triangular L with A = L L^T, or null if not positive definite.
         */
        private fun cholesky3Lower(a: Array<DoubleArray>): Array<DoubleArray>? {
            val L = arrayOf(
                DoubleArray(3),
                DoubleArray(3),
                DoubleArray(3),
            )
            for (i in 0 until 3) {
                // Fills L row by row. Off-diagonal entries divide by L[j][j] with j < i, which was
                // already computed in an earlier row.
                for (j in 0 .. i) {
                    var sum = a[i][j]
                    for (k in 0 until j) {
                        sum -= L[i][k] * L[j][k]
                    }
                    if (i == j) {
                        // A non-positive pivot means the matrix is not positive definite;
                        // returning here avoids the square root of a negative number. For example,
                        // A00 = 4 gives L00 = 2, and then A10 = 2 gives L10 = 1.
                        if (sum <= 0.0) {
                            return null
                        }
                        L[i][j] = sqrt(sum)
                    } else {
                        L[i][j] = sum / L[j][j]
                    }
                }
            }
            return L
        }

        private fun fromDiagonalGradientDescent(poseMedians: List<SensorReading>): AccelCalibration? {
            val n = poseMedians.size
            // Starts from the centroid as bias and half the range on each axis as scale. The model
            // is u = (x − cx)/s1, and the loss is Σ(u² + v² + w² − 1)².
            var cx = poseMedians.sumOf { it.x.toDouble() }.toFloat() / n
            var cy = poseMedians.sumOf { it.y.toDouble() }.toFloat() / n
            var cz = poseMedians.sumOf { it.z.toDouble() }.toFloat() / n
            var s1 = halfSpan(poseMedians) { it.x }
            var s2 = halfSpan(poseMedians) { it.y }
            var s3 = halfSpan(poseMedians) { it.z }
            var lr = 0.04f
            var prevLoss = Float.MAX_VALUE
            for (iter in 0 until MAX_ITERS) {
                var loss = 0f
                var gc0 = 0f
                var gc1 = 0f
                var gc2 = 0f
                var gs0 = 0f
                var gs1 = 0f
                var gs2 = 0f
                for (m in poseMedians) {
                    val u = (m.x - cx) / s1
                    val v = (m.y - cy) / s2
                    val w = (m.z - cz) / s3
                    val r = (u * u + v * v + w * w) - 1f
                    loss += r * r
                    // d(u²)/dcx = −2u/s1 and d(u²)/ds1 = −2u²/s1. Each is multiplied by 2r, the
                    // derivative of r² with respect to r.
                    val du0 = -2f * u / s1
                    val du1 = -2f * v / s2
                    val du2 = -2f * w / s3
                    gc0 += 2f * r * du0
                    gc1 += 2f * r * du1
                    gc2 += 2f * r * du2
                    gs0 += 2f * r * (-2f * u * u / s1)
                    gs1 += 2f * r * (-2f * v * v / s2)
                    gs2 += 2f * r * (-2f * w * w / s3)
                }
                // If the loss rose since the last iteration, the learning rate is halved, but this
                // iteration's step is still taken.
                if (loss > prevLoss) {
                    lr *= 0.5f
                }
                prevLoss = loss
                // Gradients are averaged over the poses, so the step size does not grow with the
                // number of poses.
                val invN = 1f / n
                cx -= gc0 * lr * invN
                cy -= gc1 * lr * invN
                cz -= gc2 * lr * invN
                // Scales are clamped after each step so they can never reach zero or blow up.
                s1 = (s1 - gs0 * lr * invN).coerceIn(MIN_SCALE, MAX_SCALE)
                s2 = (s2 - gs1 * lr * invN).coerceIn(MIN_SCALE, MAX_SCALE)
                s3 = (s3 - gs2 * lr * invN).coerceIn(MIN_SCALE, MAX_SCALE)
                // The loss tested here was measured before this iteration's update. The loop stops
                // once the mean squared residual falls below 1e-5.
                if (loss < 1e-5f * n) {
                    break
                }
            }
            return validateDiagonal(cx, cy, cz, s1, s2, s3, poseMedians)
        }

        /**
         * Half of the range of one axis. For x values from −1.0 to 1.2 this is 1.1, then clamped
         * to MIN_SCALE..MAX_SCALE. The non-null assertions rely on the list being non-empty.
         */
        private fun halfSpan(list: List<SensorReading>, selector: (SensorReading) -> Float): Float {
            val values = list.map(selector)
            val maxVal = values.maxOrNull()!!
            val minVal = values.minOrNull()!!
            return ((maxVal - minVal) / 2f).coerceIn(MIN_SCALE, MAX_SCALE)
        }

        private fun validateDiagonal(
            bx: Float,
            by: Float,
            bz: Float,
            v1: Float,
            v2: Float,
            v3: Float,
            poseMedians: List<SensorReading>,
        ): AccelCalibration? {
            // Any non-finite bias or scale left by the descent rejects the fit before a matrix is
            // built.
            if (
                !bx.isFinite() ||
                !by.isFinite() ||
                !bz.isFinite() ||
                !v1.isFinite() ||
                !v2.isFinite() ||
                !v3.isFinite()
            ) {
                return null
            }
            if (v1 < MIN_SCALE || v2 < MIN_SCALE || v3 < MIN_SCALE) {
                return null
            }
            // fromDiagonal turns the scales into reciprocal diagonal entries. The result then gets
            // the same global rescaling as the ellipsoid fit and is validated against the looser
            // diagonal threshold.
            return validateMatrix(
                withOptimalGlobalScale(
                    fromDiagonal(bx, by, bz, v1, v2, v3),
                    poseMedians,
                ),
                poseMedians,
                RMS_REJECT_DIAG,
            )
        }

        /**
         * Diagonal calibration: subtracts the bias and divides each axis by its scale.
         */
        fun fromDiagonal(
            bx: Float,
            by: Float,
            bz: Float,
            sx: Float,
            sy: Float,
            sz: Float,
        ): AccelCalibration =
            AccelCalibration(
                bx = bx,
                by = by,
                bz = bz,
                m00 = 1f / sx,
                m01 = 0f,
                m02 = 0f,
                m10 = 0f,
                m11 = 1f / sy,
                m12 = 0f,
                m20 = 0f,
                m21 = 0f,
                m22 = 1f / sz,
            )
    }

    /**
     * The bias is subtracted before the matrix is applied, so scaling the matrix never moves the
     * center. Entry mij sits in row i, column j. For example, fromDiagonal(0.1, 0, 0, 2, 1, 1)
     * maps x = 2.1 to (2.1 − 0.1)/2 = 1.
     */
    fun applyToReading(r: SensorReading): SensorReading {
        val x = r.x - bx
        val y = r.y - by
        val z = r.z - bz
        return SensorReading(
            x = m00 * x + m01 * y + m02 * z,
            y = m10 * x + m11 * y + m12 * z,
            z = m20 * x + m21 * y + m22 * z,
        )
    }
}
