/*
 * Caches a matrix produced by a caller-supplied function, and its inverse, as float arrays,
 * recomputing each only after invalidate marks it dirty. Two Matrix objects are alternated so that
 * an unchanged result skips copying into the array. getInverseMatrix derives its array from
 * calculateMatrix.
 */
package androidx.compose.ui.platform

import android.graphics.Matrix

class r1_2(getMatrix: Function2<*, *, *>) {

    // Used to calculate the matrices
    val matrixProvider = getMatrix as kotlin.jvm.internal.Lambda<*>

    /**
     * Keeps track of whether or not we need to calculate the internal matrix.
     */
    var isMatrixDirty = true

    /**
     * Keeps track of whether or not we need to recalculate the inverse matrix.
     */
    var isInverseDirty = true

    /**
     * Underlying android.graphics.Matrix used for calculations
     */
    var matrix: Matrix? = null

    /**
     * Previous value of [matrix]. Used to check whether the calculated matrix changed
     */
    var previousMatrix: Matrix? = null

    /**
     * Internal matrix values converted to a FloatArray for transformations
     */
    var matrixValues: FloatArray? = null

    /**
     * Given the current dirty invalidation flag, recalculate the matrix if required and then
     * return its values as a FloatArray
     */
    fun calculateMatrix(o: Any?): FloatArray {
        // The value array is created once and returned on every call, so all callers share it;
        // when the matrix is not dirty, the array is returned without calling the provider.
        var values = matrixValues ?: graphics.MatrixUtils.create().also { matrixValues = it }
        if (!isMatrixDirty) return values

        // Example: on the first dirty call previousMatrix is null, so values are copied, matrix
        // becomes null and previousMatrix holds m. The next dirty call allocates a new Matrix; if
        // the provider writes one equal to previousMatrix, the copy is skipped and m stays in
        // matrix for reuse.
        val m = matrix ?: Matrix().also { matrix = it }
        (matrixProvider as Function2<Any?, Matrix, Any?>)(o, m)
        val previous = previousMatrix
        if (previous == null || m != previous) {
            graphics.MatrixUtils.setFrom(values, m)
            // Swap the two matrices so the older one is reused on the next calculation.
            matrix = previous
            previousMatrix = m
        }
        isMatrixDirty = false
        return values
    }

    var inverseMatrixValues: FloatArray? = null

    var isInvertible = true

    /**
     * Given the current inverse dirty invalidation flag, recalculate the inverse matrix if required
     * and return its values as a FloatArray or null if the [Matrix] is not invertible
     */
    fun getInverseMatrix(o: Any?): FloatArray? {
        val values = inverseMatrixValues ?: graphics.MatrixUtils.create().also { inverseMatrixValues = it }
        if (isInverseDirty) {
            // calculateMatrix runs first, so a dirty forward matrix is refreshed before inverting.
            // The Boolean returned by h1_2.h decides whether the shared inverse array or null is
            // returned.
            isInvertible = h1_2.h(calculateMatrix(o), values)
            isInverseDirty = false
        }
        return if (isInvertible) {
            values
        } else {
            null
        }
    }

    /**
     * Invalidates the current matrix calculation and inverse calculation
     */
    fun invalidate() {
        // Sets both flags, so the next calculateMatrix and getInverseMatrix calls recompute, while
        // calls in between reuse the cached arrays.
        isMatrixDirty = true
        isInverseDirty = true
    }
}
