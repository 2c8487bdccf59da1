/*
 * Per-channel scales and an alpha factor, read by ColorUtil.fade.
 */
package math

class Matrix(val rScale: Float, val gScale: Float, val bScale: Float, val aOffset: Float)
