package co.midalor.xmlscene.attr.autoresize_mask;

/**
 * Which dimensions of a view follow its parent's size.
 */
public enum AutoresizingMask {
    FlexibleWidth,
    FlexibleHeight
}
