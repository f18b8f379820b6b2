package co.midalor.xmlscene.attr.impl;

/**
 * "animationDuration": a number kept for the builder that animates; unreadable values give 0.
 */
public class PAnimationDurationAttribute extends PAbsAttribute {

    protected float animationDuration;

    @Override
    public void setupValue(String value) {
        try {
            animationDuration = Float.parseFloat(value);
        } catch (RuntimeException e) {
            animationDuration = 0;
        }
    }
}
