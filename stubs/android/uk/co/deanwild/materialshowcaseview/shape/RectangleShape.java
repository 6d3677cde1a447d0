/*
 * Stand-in for the showcase library's RectangleShape (not served by Maven Central): the size of
 * the highlight around a target, -1 meaning the target's own size.
 */
package uk.co.deanwild.materialshowcaseview.shape;

public class RectangleShape {

    private final int mWidth;
    private final int mHeight;

    public RectangleShape(int width, int height) {
        mWidth = width;
        mHeight = height;
    }
}
