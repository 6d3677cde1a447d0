/*
 * Stand-in for the showcase library's ShowcaseConfig (the library is not served by Maven
 * Central): the delay before each item of a sequence, and the shape around its target.
 */
package uk.co.deanwild.materialshowcaseview;

import uk.co.deanwild.materialshowcaseview.shape.RectangleShape;

public class ShowcaseConfig {

    private long mDelay;
    private RectangleShape mShape;

    public void setDelay(long delay) {
        mDelay = delay;
    }

    public long getDelay() {
        return mDelay;
    }

    public void setShape(RectangleShape shape) {
        mShape = shape;
    }
}
