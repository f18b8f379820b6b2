package co.midalor.xmlscene.attr;

import android.view.ViewGroup;

import co.midalor.xmlscene.attr.impl.PSizeAttribute;

public class AttrUtil {

    /**
     * Makes a view as wide and high as its parent. Shared: it holds no per-view state.
     */
    public static final IXMLSceneAttribute MATCH_PARENT_SIZE_ATTRIBUTE = createSize(ViewGroup.LayoutParams.MATCH_PARENT);

    private static IXMLSceneAttribute createSize(int size) {
        final IXMLSceneAttribute attribute = new PSizeAttribute();
        attribute.setupValue("{" + size + "," + size + "}");
        return attribute;
    }
}
