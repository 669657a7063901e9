/*
 * Maps a raw drag distance to the displayed distance, following the drag up to the target and then
 * slowing further movement.
 */
package com.milanix.android.asukaandroid.widget.refresh;

public  class MaterialDragDistanceConverter implements IDragDistanceConverter {
    @Override
    public float convert(float dragDistance, float targetDragDistance) {
        // Example with target 100 and drag 150: ratio 1, bounded 0.5, extraMove 21.875, result
        // (int)143.75 = 143. A drag of 50 gives 50. From a drag of 300 upward, bounded caps at 2,
        // so the result caps at 200.
        float ratio = Math.min(1, Math.abs(dragDistance / targetDragDistance));
        float boundedDragPercent = Math.max(0, Math.min(Math.abs(dragDistance) - targetDragDistance, targetDragDistance * 2) / targetDragDistance);
        float slingshotDist = targetDragDistance;
        float extraMove = (float) (boundedDragPercent / 4 - Math.pow((boundedDragPercent / 4), 2)) * 2f * slingshotDist;
        return (int) (slingshotDist * ratio + extraMove * 2f);
    }
}
