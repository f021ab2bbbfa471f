package us.brinonex.elsa.firebase.model

/**
 * One proficiency band of a score bar, from start to end on the 0 to 100 score scale.
 */
class SegmentInfo(val start: Float, val end: Float)
